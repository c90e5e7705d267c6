/*
 * Writes camera bitmaps as quality-100 JPEG files into the camera directory. saveBitmap can draw
 * the watermark overlay first, checks free space, and encodes the bitmap to the path from
 * getFilePath. It flushes the file on success, recycles the bitmap, and returns an ImageSaveInfo
 * holding the path and the outcome. save passes an ImageSession's original bitmap to saveBitmap.
 * saveAndroidBitmap and saveNativeBitmap write to the separate original-photo path, with no
 * watermark, no space check and no recycling.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;
import android.os.Environment;

import com.renvozo.core.imageloader.ImageInfo;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.FileUtil;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.helper.watermark.WatermarkManager;
import com.s10.camera.for_.galaxy.s10.selfie.helper.watermark.WatermarkRenderer;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;

import java.io.File;

public class PhotoSaver extends com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSaver {

    /**
     * Creates the camera directory if it is missing, then appends the name from
     * FilePaths.getOriginalPhotoPath.
     */
    private String getTempSavePath() {
        String dir = FilePaths.getCameraDirectory();
        com.renvozo.library.util.d.FileUtils.mkdirs(dir);
        String path = dir + File.separator + FilePaths.getOriginalPhotoPath();
        return path;
    }

    /**
     * Returns null only for an invalid bitmap; otherwise it returns an info object even when the
     * save fails. The watermark is drawn into the given bitmap itself, and the bitmap is recycled
     * before return, so the caller must not use it afterwards.
     */
    public ImageSaveInfo saveBitmap(NativeBitmap bitmap, boolean drawWatermark) {
        if (!BitmapUtil.isValid(bitmap)) {
            return null;
        }

        if (drawWatermark) {
            WatermarkRenderer.drawOverlay(bitmap, getSaveFolder());
        }

        ImageSaveInfo result = new ImageSaveInfo();
        String filepath = getFilePath();
        // 剩余空间足够时才写入
        boolean saveSuc = FileUtil.hasEnoughSpace(Environment.getExternalStorageDirectory().getAbsolutePath(), 20)
                && MteImageLoader.saveImageToDisk(bitmap, filepath, 100, ImageInfo.ImageFormat.JPEG);
        // The path is recorded even when the space check fails, because the && then skips
        // saveImageToDisk and nothing is written.
        result.setImagePath(filepath);
        if (saveSuc) {
            FileUtil.flushPhoto(filepath);
        }
        result.setSaveResult(saveSuc);
        BitmapUtil.recycleBitmap(bitmap);
        return result;
    }

    /**
     * A null session yields null; otherwise the session's original native bitmap is saved and
     * recycled by saveBitmap.
     */
    @Override
    public ImageSaveInfo save(ImageSession session, boolean drawWatermark) {
        if (session == null) {
            return null;
        }
        return saveBitmap(session.getOriginalNativeBitmap(), drawWatermark);
    }

    /**
     * Locale-specific attachment path from WatermarkManager, handed to the watermark renderer.
     */
    public String getSaveFolder() {
        return WatermarkManager.getAttachPath(WatermarkManager.getLocaleFileName());
    }

    /**
     * Returns false for a bitmap that is not available. Unlike saveBitmap, the bitmap is not
     * recycled here.
     */
    public boolean saveAndroidBitmap(Bitmap bitmap) {
        if (!com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
            return false;
        }

        String path = getTempSavePath();
        boolean result = MteImageLoader.saveImageToDisk(bitmap, path, 100, ImageInfo.ImageFormat.JPEG);
        if (result) {
            FileUtil.flushPhoto(path);
        }
        return result;
    }

    public boolean saveNativeBitmap(NativeBitmap bitmap) {
        if (!BitmapUtil.isValid(bitmap)) {
            return false;
        }

        String path = getTempSavePath();
        boolean result = MteImageLoader.saveImageToDisk(bitmap, path, 100, ImageInfo.ImageFormat.JPEG);
        if (result) {
            FileUtil.flushPhoto(path);
        }

        return result;
    }

    /**
     * Uses the same directory as getTempSavePath but the name from FilePaths.getPhotoPath; the
     * directory is created on each call.
     */
    public String getFilePath() {
        String dir = FilePaths.getCameraDirectory();
        com.renvozo.library.util.d.FileUtils.mkdirs(dir);
        String path = dir + File.separator + FilePaths.getPhotoPath();
        return path;
    }

}
