/*
 * Places a watermark on media output in two ways. createSubtitle builds a subtitle sized from a
 * plist sprite size and positioned for the rotation. drawOverlayScaled blends an image file into
 * the bottom-left corner of a native bitmap. Both scale against a short side of 1080 pixels.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper.watermark;

import android.content.res.AssetManager;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.d.FileUtils;
import com.renvozo.media.mtmvcore.MTSubtitle;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;

public class WatermarkRenderer {

    public static MTSubtitle createSubtitle(String path, int outputWidth, int outputHeight, long duration, boolean visible, int rotation) {
        String templatePath = "";
        String imagePath = "";
        if (outputWidth <= 0 || outputHeight <= 0) {
            return null;
        }
        String[] dimensions = parseSpriteSize(path);
        int width = 378;
        int height = 240;
        // Each field is parsed on its own, so a part that fails keeps its fallback: parts "382"
        // and " 140" give width 382 but height 240, because the leading space makes parseInt
        // throw.
        try {
            width = Integer.parseInt(dimensions[0]);
            height = Integer.parseInt(dimensions[1]);
        } catch (Exception ignored) {
            Debug.c(ignored);
        }
        // 以1080为基准缩放, 最大不超过原尺寸
        float scale = Math.min(outputWidth, outputHeight) * 1.0f / 1080.0f;
        if (scale > 1f) {
            scale = 1f;
        }
        // Example: a 720x1280 output gives scale 0.667, so 382x140 becomes 254x93, and the center
        // starts at (127, 46.5), the top-left corner of unrotated output.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);
        float posY = scaledHeight * 0.5f;
        float posX = scaledWidth * 0.5f;

        // Rotation moves that corner box: 270 gives (46.5, outputHeight-127), 90 gives
        // (outputWidth-46.5, 127), and 180 mirrors both axes.
        if (rotation == 270) {
            float temp = posX;
            posX = posY;
            posY = outputHeight - temp;
        } else if (rotation == 90) {
            float temp = posX;
            posX = outputWidth - posY;
            posY = temp;
        } else if (rotation == 180) {
            posX = outputWidth - posX;
            posY = outputHeight - posY;
        }

        String template;
        // Because getStaticType returns 1, the path is passed as the template and imagePath stays
        // empty.
        if (WatermarkManager.getStaticType(path) != 1) {
            imagePath = WatermarkManager.resolvePath(path);
            template = templatePath;
        } else {
            template = path;
        }

        MTSubtitle subtitle = new MTSubtitle(imagePath, template, 0L, duration);
        subtitle.setTextWidthAndHeight(scaledWidth, scaledHeight);
        subtitle.setCenter(posX, posY);
        subtitle.setRotateAngle(rotation);
        subtitle.setScale(0.6944444f);
        subtitle.setVisible(visible);
        return subtitle;
    }

    public static void drawOverlay(NativeBitmap bitmap, String path) {
        drawOverlayScaled(bitmap, path, false);
    }

    public static void drawOverlayScaled(NativeBitmap bitmap, String path, boolean addDailyHints) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        NativeBitmap overlay = MteImageLoader.loadImageFromFileToNativeBitmap(path, 0);
        if (overlay == null || overlay.isRecycled()) {
            return;
        }
        // Unlike createSubtitle, this scale is not capped at 1: a 2160x3840 bitmap doubles a
        // 382x140 overlay to 764x280, centered at (382, 3700), so it sits in the bottom-left
        // corner.
        float scale = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 1.0f / 1080.0f;
        NativeBitmap scaled = overlay.scale((int) (overlay.getWidth() * scale), (int) (overlay.getHeight() * scale));
        // The loaded overlay is recycled as soon as the scaled copy is made; the scaled copy is
        // recycled after drawing.
        overlay.recycle();
        int posX = scaled.getWidth() / 2;
        int posY = bitmap.getHeight() - scaled.getHeight() / 2;
        MteDrawTextProcessor.drawTextWithMultiply(bitmap, scaled.getImage(), posX, posY, 1f, 0f, true);
        scaled.recycle();
    }

    public static String[] parseSpriteSize(String plistPath) {
        String[] defaultSize = new String[]{"382", "140"};
        MtePlistParser parser = new MtePlistParser();
        try {
            // A path that exists on disk is parsed with a null AssetManager; any other path is
            // read from the app's assets.
            AssetManager assetManager = FileUtils.exists(plistPath) ? null : OxygenApplication.getApplication().getAssets();
            MteDict root = parser.parse(plistPath, assetManager);
            if (root != null) {
                for (int i = 0; i < root.size(); ++i) {
                    MteDict sprites = ((MteDict) root.objectForIndex(i)).dictForKey("Sprites");
                    if (sprites == null) continue;
                    for (int j = 0; j < sprites.size(); ++j) {
                        MteDict sprite = (MteDict) sprites.objectForIndex(j);
                        String singleSize = (String) sprite.objectForKey("SingleSize");
                        // Drops the first and last character, then splits on commas. The first
                        // sprite that yields exactly two parts is returned. Any exception, such as
                        // a missing SingleSize, ends the search with the 382x140 default.
                        singleSize = singleSize.substring(1, singleSize.length() - 1);
                        String[] parts = singleSize.split(",");
                        if (parts != null && parts.length == 2) {
                            return parts;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            Debug.c(ignored);
        }
        return defaultSize;
    }
}
