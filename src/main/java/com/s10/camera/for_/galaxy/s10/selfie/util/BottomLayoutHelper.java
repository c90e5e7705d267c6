package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.view.View;
import android.view.ViewGroup;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;

/**
 * Places the views of the camera bottom bar: the shutter, the suit/beauty entries and the video
 * progress bar.
 */
public class BottomLayoutHelper {
    private static final long MOVE_DURATION = 200;

    private final View actionButton;
    private final View suitEntry;
    private final View beautyEntry;
    private final View videoBar;

    private boolean moved;
    private boolean actionVisible = true;
    private boolean layoutVisible = true;
    private boolean recording;
    private float maxDuration;

    public BottomLayoutHelper(View root) {
        actionButton = root.findViewById(R.id.cabtn_selfie_camera_action);
        suitEntry = root.findViewById(R.id.rl_selfie_camera_bottom_suit);
        beautyEntry = root.findViewById(R.id.rl_selfie_camera_bottom_beauty);
        videoBar = root.findViewById(R.id.take_video_bar);
    }

    /**
     * True while no panel has lifted the shutter and no video is being recorded.
     */
    public boolean isInDefaultState() {
        return !moved && !recording;
    }

    /**
     * Lifts the shutter by dy above an opened panel (the entries hide under the panel), or with
     * reset brings it back down and shows the entries again.
     */
    public void moveActionBar(boolean reset, int dy) {
        moved = !reset;
        if (actionButton != null) {
            actionButton.animate().translationY(reset ? 0 : -dy).setDuration(MOVE_DURATION).start();
        }
        updateEntries();
    }

    /**
     * Gives the shutter the height left below the preview for the ratio.
     */
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum ratio, int actionHeight) {
        if (actionButton == null || actionHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = actionButton.getLayoutParams();
        if (params != null && params.height != actionHeight) {
            params.height = actionHeight;
            actionButton.setLayoutParams(params);
        }
    }

    public void setMaxDuration(float maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setActionVisible(boolean visible) {
        actionVisible = visible;
        if (actionButton != null) {
            actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
        updateEntries();
    }

    /**
     * While recording only the shutter and the video progress bar show.
     */
    public void setRecordingMode(boolean recording) {
        this.recording = recording;
        if (videoBar != null) {
            videoBar.setVisibility(recording ? View.VISIBLE : View.GONE);
        }
        updateEntries();
    }

    public void reset() {
        moved = false;
        recording = false;
        if (actionButton != null) {
            actionButton.animate().cancel();
            actionButton.setTranslationY(0);
        }
        if (videoBar != null) {
            videoBar.setVisibility(View.GONE);
        }
        setActionVisible(actionVisible);
        updateEntries();
    }

    private void updateEntries() {
        int visibility = layoutVisible && !moved && !recording ? View.VISIBLE : View.INVISIBLE;
        if (suitEntry != null) {
            suitEntry.setVisibility(visibility);
        }
        if (beautyEntry != null) {
            beautyEntry.setVisibility(visibility);
        }
    }
}
