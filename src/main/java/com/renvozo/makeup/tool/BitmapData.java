package com.renvozo.makeup.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapData {

	private float[] mFaceResPoint;
	private float[] mPointMask;

	/**
	 * Writes the bitmap at quality 100 to fileName. Returns false for a null or recycled bitmap,
	 * when compression fails, or when creating, opening, flushing or closing the file throws.
	 */
	public static boolean saveBitmap2SD(Bitmap mBitmap, String fileName, Bitmap.CompressFormat format) {
		File file = new File(fileName);

		if (mBitmap != null && !mBitmap.isRecycled()) {
			try {
				// An existing file is kept here, and the stream opened below overwrites its
				// contents.
				file.createNewFile();
			} catch (IOException e) {
				return false;
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				return false;
			}

			boolean compressed = mBitmap.compress(format, 100, out);
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				return false;
			}

			return compressed;
		}

		return false;
	}

	public float[] getFaceResPoint() {
		return mFaceResPoint;
	}

	public float[] getPointMask() {
		return mPointMask;
	}

	public void setFaceResPoint(float[] mFaceResPoint) {
		this.mFaceResPoint = mFaceResPoint;
	}

	public void setPointMask(float[] mPointMask) {
		this.mPointMask = mPointMask;
	}

}
