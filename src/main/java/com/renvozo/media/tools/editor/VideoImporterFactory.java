/*
 * Picks the importer implementation by Android API level: on API 16 (JELLY_BEAN) and above it
 * returns a MediaCodecVideoImporter, below that a VideoFilterEdit, and a null context throws
 * InvalidParameterException.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.os.Build;

import com.renvozo.media.tools.utils.debug.Logger;

import java.security.InvalidParameterException;

public class VideoImporterFactory {
    public static VideoImporter create(Context context) {
        VideoImporter importer = null;

        if (context == null) {
            throw new InvalidParameterException("Context must not be null");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            importer = new MediaCodecVideoImporter(context);
            Logger.b("Using Android mediacodec version importer.");
        }
        // importer is still null here only on older API levels, since the constructor above never
        // yields null.
        if (importer == null) {
            importer = new VideoFilterEdit(context);
            Logger.b("Using VideoFilterEdit Version Importer.");
        }

        return importer;
    }
}
