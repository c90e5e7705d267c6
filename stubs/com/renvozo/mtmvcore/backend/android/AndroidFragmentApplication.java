// Stand-in for the MV core GL backend's fragment host. The original runs the listener on a GL
// surface thread; here a plain View stands for the GL view, and the "GL thread" is a handler on the
// main looper: create() runs once the fragment is resumed and the view exists, render() once after
// create and after each posted runnable, pause()/resume()/dispose() follow the fragment life cycle.
package com.renvozo.mtmvcore.backend.android;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.glx.Application;
import com.renvozo.glx.ApplicationListener;

public class AndroidFragmentApplication extends Fragment implements Application {

    /**
     * Implemented by the host activity; called when the application asks to exit.
     */
    public interface Callbacks {
        void exit();
    }

    protected AndroidGraphics graphics;
    private ApplicationListener listener;
    private final Handler glHandler = new Handler(Looper.getMainLooper());
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean created;
    private boolean disposed;

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        View view = new View(getActivity());
        graphics = new AndroidGraphics(view, config);
        return view;
    }

    public void postRunnable(final Runnable runnable) {
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                render();
            }
        });
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    private void render() {
        if (created && !disposed && listener != null) {
            listener.render();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener == null || disposed) {
            return;
        }
        if (!created) {
            glHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!created && !disposed && isResumed()) {
                        created = true;
                        View view = graphics.getView();
                        listener.resize(view.getWidth(), view.getHeight());
                        listener.create();
                        render();
                    }
                }
            });
        } else {
            listener.resume();
        }
    }

    @Override
    public void onPause() {
        if (created && !disposed && listener != null) {
            listener.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (created && !disposed && listener != null) {
            disposed = true;
            listener.dispose();
        }
        disposed = true;
        glHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
