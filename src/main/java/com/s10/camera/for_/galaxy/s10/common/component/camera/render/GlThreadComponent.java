/*
 * Runs Runnables on the render thread through a frame renderer that does no drawing. Each render
 * call posts a hand-off on mainHandler that moves everything from queuedTasks into activeTasks. It
 * then runs and clears activeTasks while holding the owner's lock. Both lists are shared between
 * the handler thread and the render thread, and the shown code touches them only under that lock.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.render;

import android.os.Handler;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlThreadComponent extends CameraComponent {
    private GlTaskRender renderer;
    private List<Runnable> queuedTasks;
    private List<Runnable> activeTasks;
    private Handler mainHandler;

    public MTCameraPreviewManager.FrameRenderer getRenderCallback() {
        return renderer;
    }

    public class GlTaskRender implements MTCameraPreviewManager.FrameRenderer {
        /**
         * Component whose task lists and handler this renderer uses; its monitor is the lock for
         * both lists.
         */
        GlThreadComponent owner;

        @Override
        public int render(int i, int i1, int i2, int i3, int i4, int i5) {
            // Always returns 0 rather than a texture id, since this renderer only runs tasks.
            if (!this.isEnabled()) return 0;

            if (this.owner.mainHandler != null) {
                // Move queued tasks to the active list on the handler's thread
                this.owner.mainHandler.post(new Runnable() {
                    public void run() {
                        synchronized (GlTaskRender.this.owner) {
                        if (GlTaskRender.this.owner.queuedTasks != null && !GlTaskRender.this.owner.queuedTasks.isEmpty()) {
                            if (GlTaskRender.this.owner.activeTasks == null) {
                                GlTaskRender.this.owner.activeTasks = new ArrayList();
                            }
                            GlTaskRender.this.owner.activeTasks.addAll(GlTaskRender.this.owner.queuedTasks);
                            GlTaskRender.this.owner.queuedTasks.clear();
                        }
                        }

                    }
                });
            }

            boolean ran = false;
            synchronized (this.owner) {
            if (this.owner.activeTasks != null && !this.owner.activeTasks.isEmpty()) {
                Iterator iterator = this.owner.activeTasks.iterator();

                while (iterator.hasNext()) {
                    Runnable runnable = (Runnable) iterator.next();
                    if (runnable != null) {
                        runnable.run();
                        ran = true;
                    }
                }
            }

            // activeTasks is cleared only when at least one non-null task ran; a list holding only
            // nulls is kept.
            if (ran && this.owner.activeTasks != null) {
                this.owner.activeTasks.clear();
            }
            }
            return 0;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getName() {
            return getRenderName();
        }

        public String getRenderName() {
            return "GLThreadRender";
        }
    }
}
