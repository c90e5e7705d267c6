/*
 * Decodes APNG assets into AnimationDrawables and keeps them in one shared map keyed by asset
 * path. put and its aliases send each request to an executor, where a cached entry is reused or
 * the asset is decoded and stored. The result is then handed to the callback through a main-looper
 * handler. The map is guarded by the instance's monitor, which synchronized get, release and clear
 * also take, so callers on any thread see one consistent cache.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.cache;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.apng.ApngUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Animations decoded from APNG assets, kept by asset path. Decoding runs on a background thread;
 * the callback, if any, gets the animation on the main thread. A still PNG becomes a one-frame
 * animation.
 */
public class DrawableCache {

    /** Told when an animation asked for has been decoded; implement the one you use. */
    public interface Callback {
        /**
         * Called first, on the main thread, with the decoded or cached animation.
         */
        default void setAnimation(AnimationDrawable animationDrawable) {
        }

        /**
         * Called right after setAnimation with the same animation object.
         */
        default void onAnimationReady(AnimationDrawable animationDrawable) {
        }
    }

    /**
     * Created when the class loads; every caller of getInstance shares this cache.
     */
    private static final DrawableCache INSTANCE = new DrawableCache();

    private final Map<String, AnimationDrawable> cache = new HashMap<>();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread called
     * put.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DrawableCache getInstance() {
        return INSTANCE;
    }

    /** The cached animation, or null when it has not been decoded (yet). */
    public synchronized AnimationDrawable get(String assetPath) {
        return cache.get(assetPath);
    }

    public AnimationDrawable getDrawable(String assetPath) {
        return get(assetPath);
    }

    /** Decodes the asset into the cache; the callback (may be null) gets it when ready. */
    public void put(final String assetPath, final Callback callback) {
        // Returns at once; lookup, decoding and storing all happen on the executor's thread.
        ExecutorManager.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A path that is already cached is not decoded again, and its callback gets the
                // stored instance.
                AnimationDrawable drawable = get(assetPath);
                if (drawable == null) {
                    drawable = decode(assetPath);
                    if (drawable != null) {
                        // Same monitor as the synchronized methods, so writes do not overlap get,
                        // release or clear.
                        synchronized (DrawableCache.this) {
                            cache.put(assetPath, drawable);
                        }
                    }
                }
                final AnimationDrawable result = drawable;
                // When decoding fails, nothing is cached and the callback is never called, so
                // callers get no failure signal.
                if (callback != null && result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.setAnimation(result);
                            callback.onAnimationReady(result);
                        }
                    });
                }
            }
        });
    }

    public void preload(String assetPath, Callback callback) {
        put(assetPath, callback);
    }

    public void loadDrawable(String assetPath, Callback callback) {
        put(assetPath, callback);
    }

    /**
     * Only drops the map's reference; the animation and its frames are left to whoever still holds
     * them.
     */
    public synchronized void release(String assetPath) {
        cache.remove(assetPath);
    }

    public synchronized void clear() {
        cache.clear();
    }

    private static AnimationDrawable decode(String assetPath) {
        InputStream in = null;
        try {
            in = BaseApplication.a().getAssets().open(assetPath);
            Drawable drawable = ApngUtils.decodeDrawable(BaseApplication.a(), in);
            if (drawable instanceof AnimationDrawable) {
                return (AnimationDrawable) drawable;
            }
            if (drawable instanceof BitmapDrawable) {
                AnimationDrawable single = new AnimationDrawable();
                // A duration of Integer.MAX_VALUE keeps the single frame showing. With setOneShot
                // the animation then stops rather than looping.
                single.addFrame(drawable, Integer.MAX_VALUE);
                single.setOneShot(true);
                return single;
            }
            // Any other drawable type yields null and is not cached.
            return null;
        } catch (Exception e) {
            Debug.c("DrawableCache", e);
            return null;
        } finally {
            // The stream is closed whether decoding returned, failed or threw.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
