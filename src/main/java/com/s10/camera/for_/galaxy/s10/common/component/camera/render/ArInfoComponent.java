/*
 * Connects a camera component to an AR effect service: it passes lifecycle and GL resource events
 * to an ArListener and pushes text for each filter to the service. bindFilters sets the filters
 * and the service. When ready is true they are applied right away; otherwise the renderer, which
 * passes frames through, reapplies them on every frame until setReady(true). Each value sent comes
 * from DateTextFormatter.formatNow for that filter path.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.render;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.ArComponentService;
import com.s10.camera.for_.galaxy.s10.selfie.util.DateTextFormatter;

public class ArInfoComponent extends CameraComponent implements MTCameraPreviewManager.OnGLResourceListener {
    @Nullable
    private ArComponentService filterService;
    /**
     * May be null or empty; any entry equal to EMPTY_BASE is skipped when filters are applied.
     */
    private String[] filterPaths;
    private final ArInfoRender renderer = new ArInfoRender();
    public ArListener listener;

    /**
     * Decides who applies the filters: false makes the renderer apply them on each frame, and true
     * leaves it to bindFilters.
     */
    private boolean ready = false;

    public ArInfoComponent(ArListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(@NonNull CameraContext context, @Nullable Bundle bundle) {
        super.onCreate(context, bundle);
        // The listener hears onCreated before this component registers for GL resource callbacks.
        if (listener != null) listener.onCreated();
        MTCameraPreviewManager previewManager = getComponent(MTCameraPreviewManager.class);
        if (previewManager != null) previewManager.addListener(this);
    }

    public void bindFilters(@Nullable ArComponentService filterService, @Nullable String[] filterPaths) {
        this.filterService = filterService;
        this.filterPaths = filterPaths;
        // Applies the new bindings now only when ready; otherwise the next rendered frame applies
        // them.
        if (ready) applyFilters();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public MTCameraPreviewManager.FrameRenderer getRenderCallback() {
        return renderer;
    }

    public class ArInfoRender implements MTCameraPreviewManager.FrameRenderer {
        @Override
        public int render(int i, int i1, int i2, int i3, int i4, int i5) {
            if (!isEnabled()) {
                return i2;
            }

            if (ready) return i2;

            // Not ready yet: keep applying the filters on every frame
            applyFilters();
            return i2;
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
            return "ARInfoRender";
        }
    }

    public void applyFilters() {
        if (filterService == null) return;
        if (filterPaths != null && filterPaths.length > 0) {
            // A lone EMPTY_BASE entry means there is nothing to apply; {"EMPTY_BASE", "a"} still
            // applies "a" through the loop.
            if (filterPaths.length == 1 && "EMPTY_BASE".equals(filterPaths[0])) return;
            for (String filterPath : filterPaths) {
                if ("EMPTY_BASE".equals(filterPath)) continue;
                String text = DateTextFormatter.formatNow(filterPath);
                // Empty formatted text is not sent, so the service keeps whatever effect it last
                // had for that path.
                if (!TextUtils.isEmpty(text)) filterService.setArEffect(filterPath, text);
            }
        }
    }

    @Override
    public void onInitGLResource() {
        if (listener != null) listener.onStarted();
    }

    @Override
    public void onReleaseGLResource() {
        if (listener != null) listener.onStopped();
    }

    public interface ArListener {
        void onCreated();

        void onStarted();

        void onStopped();
    }
}
