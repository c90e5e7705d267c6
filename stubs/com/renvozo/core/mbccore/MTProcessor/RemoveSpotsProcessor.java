// Stand-in for the mbccore native spot-removal processor. No model here: the images are left as
// they are and the call reports success.
package com.renvozo.core.mbccore.MTProcessor;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class RemoveSpotsProcessor {

    public static boolean autoRemoveSpots2(NativeBitmap image, NativeBitmap editedImage, FaceData faceData,
                                           InterFacePoint interFacePoint, boolean removeSpots, boolean enableAlpha,
                                           boolean blurMode, float sigmaX, float sigmaY, boolean enableSigmaAdjust) {
        return image != null && !image.isRecycled();
    }
}
