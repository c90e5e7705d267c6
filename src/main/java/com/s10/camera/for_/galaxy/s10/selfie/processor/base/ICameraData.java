/*
 * Camera-side input a session loads from: facing, two preview bitmaps whose clear calls take a
 * force flag, device orientation and preview face data.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.base;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;

import java.io.Serializable;

public interface ICameraData extends Serializable {
	boolean isFrontCamera();

	Bitmap getPreviewOriginalBitmap();
	void clearPreviewOriginalBitmap(boolean isForced);

	Bitmap getPreviewAfterBitmap();
	void clearPreviewAfterBitmap(boolean isForced);

	int getDeviceOrientation();

	FaceData getPreviewFaceData();
}
