/*
 * Drives saving of a recorded video from the confirm screen. onSaveResult picks a target directory
 * and a first-frame thumbnail path, stores them in a VideoRecordSaveModel, records stats labels,
 * and asks the view to start saving. The view reports back through onSaveFinished, which records
 * the outcome, reports stats, has the media scanner pick up the file, and shows the result. The
 * save model survives recreation through the instance-state methods.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.framework.common.util.FileUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.PathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ITakeModeVideoConfirmContract;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordSaveModel;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieStatsReporter;

import java.io.File;

public class VideoConfirmPresenter extends ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter {

    /**
     * The last requested destination (preview or share), kept so onSaveFinished can pass it on to
     * the view.
     */
    private ITakeModeVideoConfirmContract.SaveResultTypeEnum saveResultType;
    /**
     * Created on the first save request and reused afterwards; it decides whether a repeat request
     * saves again.
     */
    private VideoRecordSaveModel saveModel;
    //视频拍摄的结果
    public VideoRecordBean videoRecord;

    public VideoConfirmPresenter(VideoRecordBean videoRecord) {
        this.videoRecord = videoRecord;
    }


    @Override
    public void onSaveResult(ITakeModeVideoConfirmContract.SaveResultTypeEnum saveResultTypeEnum, boolean isOriginalAudio, String bgMusicPath) {
        if (!isViewAttached()) {
            return;
        }

        saveResultType = saveResultTypeEnum;

        final ITakeModeVideoConfirmContract.TakeModeVideoConfirmView view = getView();

        if (saveModel == null) {
            saveModel = new VideoRecordSaveModel();
        } else {
            // On a repeat request, if the model needs no new save, the earlier outcome is reported
            // at once and no new save starts.
            if (!saveModel.isNeedSaveVideo()) {
                onSaveFinished(false, saveModel.isHasSaveVideo());
                return;
            }
        }

        // Only TO_PREVIEW and TO_SHARE set a save-mode label; any other type leaves the previous
        // label in place.
        if (saveResultTypeEnum == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_PREVIEW) {  //跳转预览页确认保存
            SelfieStatsReporter.getStats().saveMode = "确认保存";
        } else if (saveResultTypeEnum == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_SHARE) {  //分享并保存
            SelfieStatsReporter.getStats().saveMode = "分享并保存";
        }

        if (null != videoRecord) {
            SelfieStatsReporter.getStats().watermark = SelfieStatsReporter.getWatermarkLabel(videoRecord.mIsAtmosphereWithTime);
        }

        // Audio choice and background music are stored before the path is built, so the model
        // carries all save options to the view.
        saveModel.setOrignalVolumStatus(isOriginalAudio);
        saveModel.setBgMusicPath(bgMusicPath);

        String videoDir;
        // Writable external storage uses the video directory, mounted but unwritable storage uses
        // the camera directory, and otherwise the app's camera directory plus a separator is used.
        if (ScreenUtil.isExternalWritable()) {
            videoDir = PathUtil.getVideoDirectory();
        } else if (ScreenUtil.isExternalMounted()) {
            videoDir = PathUtil.getCameraDirectory();
        } else {
            videoDir = FilePaths.getCameraDirectory() + File.separator;
        }

        saveModel.setVideoSavePath(videoDir + FilePaths.getVideoPath());
        // The first-frame path is generated only once, using the current millisecond time, and
        // kept in the model.
        boolean exists = !TextUtils.isEmpty(saveModel.getVideoFirstFrameSavePath());
        if (!exists) {
            saveModel.setVideoFirstFrameSavePath(FilePaths.VideoPaths.getFrameThumbDirectory() + File.separator + System.currentTimeMillis() + "_FIRST_FRAME_FILE_NAME.thumb");
        }
        // When a frame path already existed, an empty string is passed, so the view is given no
        // frame path on repeat saves.
        String framePath = exists ? "" : saveModel.getVideoFirstFrameSavePath();

        view.startSaving(saveModel.getVideoSavePath(), framePath);
    }


    @Override
    public void onSaveFinished(boolean resave, boolean hasSaveVideo) {
        if (!isViewAttached()) {
            return;
        }
        final ITakeModeVideoConfirmContract.TakeModeVideoConfirmView view = getView();
        if (null != saveModel) {
            // The outcome is recorded only when resave is true; with false, the model's earlier
            // result is shown as it is.
            saveModel.setResaveVideo(resave);
            if (saveModel.isResaveVideo()) {
                saveModel.setHasSaveVideo(hasSaveVideo);
                if (hasSaveVideo) {
                    SelfieStatsReporter.reportSavePhoto("savevideo_action");
                    SelfieStatsReporter.reportSaveRecord("savevideo_effect_value");
                    // The media scan runs on the main thread and only if the saved file exists.
                    com.renvozo.webview.utils.MainThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (com.renvozo.library.util.d.FileUtils.exists(saveModel.getVideoSavePath())) {
                                FileUtil.scanFile(saveModel.getVideoSavePath());
                            }
                        }
                    });
                } else {
                    view.showToast(OxygenApplication.getInstance().getResources().getString(R.string.selfie_camera_confirm_save_fail));
                }
            }

            // The result is shown whenever a save model exists, whether or not a save just took
            // place.
            view.showSaveResult(saveModel, saveResultType);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != saveModel) {
            // Stored under KEY_SAVE_RESULT; onRestoreInstanceState reads the same key and ignores
            // values of any other type.
            outState.putSerializable("KEY_SAVE_RESULT", saveModel);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Object object = savedInstanceState.getSerializable("KEY_SAVE_RESULT");
        if (object instanceof VideoRecordSaveModel) {
            saveModel = (VideoRecordSaveModel) object;
        }
    }

    @Override
    public boolean isWithoutAtmosphere() {
        if (null == videoRecord) {
            return false;
        } else {
            return !videoRecord.mIsAtmosphereWithTime;
        }
    }

    @Override
    public int[] getOutputSize() {
        // Unlike isWithoutAtmosphere, this method does not check for null, so videoRecord must be
        // set before it is called.
        return new int[]{videoRecord.mOutputWidth, videoRecord.mOutputHeight};
    }
}
