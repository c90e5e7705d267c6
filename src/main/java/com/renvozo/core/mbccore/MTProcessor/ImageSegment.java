/*
 * Wraps a native image segmenter that builds a mask from brush strokes. The constructor creates a
 * native instance and keeps its handle in nativeImageSegment. Instance methods pass that handle to
 * native calls for image setup, brush size, stroke points, undo, redo and reset, and finalize
 * hands it to the native finalizer. The static methods need no instance and work directly on a
 * NativeBitmap handle or an Android Bitmap. A null image makes the guarded methods return false or
 * 0 without a native call, and a null points list makes addPoints return false.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

public class ImageSegment extends MBCCoreConfigJni
{
   public ImageSegment()
   {
      // The native instance is created inside a Runnable passed to trySyncRunNativeMethod from the
      // base class. The handle it returns is stored in nativeImageSegment, which every instance
      // method then passes to native code.
      trySyncRunNativeMethod(new Runnable()
      {
         @Override public void run()
         {
            nativeImageSegment = nativeCreate();
         }
      });
   }

   public static void getMaskWithFocus(NativeBitmap image, float focusX, float focusY)
   {
      // A null image is ignored silently. Otherwise the image's own native handle is passed, since
      // this static method has no segmenter handle to use.
      if (image != null) {
         nativeGetMaskWithFocus(image.nativeInstance(), focusX, focusY);
      }
   }

   public static void processMaskToAlpha(Bitmap maskBitmap)
   {
      nativeProcessMaskToAlpha(maskBitmap);
   }

   public static void processMaskToAlphaByColor(Bitmap maskBitmap, int color)
   {
      nativeProcessMaskToAlphaByColor(maskBitmap,color);
   }

   public static void processMaskToRGBA(Bitmap maskBitmap)
   {
      nativeProcessMaskToRGBA(maskBitmap);
   }

   public void setBrushRadius(int radius)
   {
      nativeSetBrushRadius(nativeImageSegment, radius);
   }

   /**
    * @param points The point list that you drawn. A null entry repeats the previous point.
    * @param isFaceM face mode flag passed to the native segmenter
    * @param enableEdgesBlur if true, enable edges blur
    * @param inMaskImg A bitmap of mask.
    * @param outMaskImg The bitmap that receives the mask.
    * @return result of the native call, false if points is null
    */
   public boolean addPoints(ArrayList<PointF> points, boolean isFaceM, boolean enableEdgesBlur, Bitmap inMaskImg, Bitmap outMaskImg) {
      boolean value = false;
      // Holds the last non-null point seen, so a null entry is filled with that point; a null
      // before any real point yields (0, 0).
      PointF behindPoint = new PointF(0,0);
      if (points != null) {
         // Points are flattened into interleaved x,y pairs, two floats per entry. An empty list
         // gives a zero-length array that is still passed to native code. Example: [(1,2), null,
         // (3,4)] becomes [1,2,1,2,3,4].
         float[] pointNor = new float[points.size() * 2];
         for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (point != null) {
               behindPoint = point;
            }
            pointNor[i * 2] = behindPoint.x;
            pointNor[i * 2 + 1] = behindPoint.y;
         }
         value = nativeAddPoints(nativeImageSegment, pointNor, isFaceM,enableEdgesBlur, inMaskImg,outMaskImg);
      }
      return value;
   }

   public boolean undo(Bitmap image, int count)
   {
      // A null bitmap returns false without a native call; redo reaches the same result through
      // short-circuit evaluation.
      if (image != null) {
         return nativeUndo(nativeImageSegment, image, count);
      }
      return false;
   }

   public boolean redo(Bitmap image, int count)
   {
      return (image != null) && nativeRedo(nativeImageSegment, image, count);
   }

   public void reset()
   {
      nativeReset(nativeImageSegment);
   }

   public double setImage(NativeBitmap image, FaceData faceData,InterFacePoint facePoint, int windowWidth, int windowHeight, int textureId, int textrueWidth, int texturetHeight, boolean enableGL, boolean enablePortrait)
   {
      // Optional face data and face points are passed as handle 0 when null; a null image skips
      // native initialization and returns 0.
      if (image != null) {
         return nativeInitWithImage(nativeImageSegment, image.nativeInstance(), faceData == null ? 0 : faceData.nativeInstance(),facePoint == null ? 0 : facePoint.nativeInstance(), windowWidth, windowHeight, textureId, textrueWidth, texturetHeight, enableGL, enablePortrait);
      }
      return 0;
   }

   private static native void nativeGetMaskWithFocus(long nativeImageSegment, float focusX, float focusY);

   private static native void nativeProcessMaskToAlpha(Bitmap maskBitmap);

   private static native void nativeProcessMaskToAlphaByColor(Bitmap maskBitmap, int color);

   private static native void nativeProcessMaskToRGBA(Bitmap maskBitmap);

   private static native void nativeSetBrushRadius(long nativeImageSegment, int radius);

   private static native boolean nativeAddPoints(long nativeImageSegment, float[] points, boolean mFaceM, boolean edgesBlur, Bitmap inMaskImg, Bitmap outMaskImg);

   private static native boolean nativeUndo(long nativeImageSegment, Bitmap maskBitmap, int count);

   private static native boolean nativeRedo(long nativeImageSegment, Bitmap maskBitmap, int count);

   private static native void nativeReset(long nativeImageSegment);

   private static native double nativeInitWithImage(long nativeImageSegment, long image, long metaData,long fc, int windowWidth, int windowHeight, int textureId, int textrueWidth, int texturetHeight, boolean enableGL, boolean enablePortrait);

   private static native long nativeCreate();

   private static native void finalizer(long paramLong);

   @Override
   protected void finalize()
      throws Throwable
   {
      try
      {
         // super.finalize runs in the finally block, so it still happens if the native finalizer
         // throws.
         finalizer(nativeImageSegment);
      }
      finally
      {
         super.finalize();
      }
   }

   /**
    * Native segmenter handle set by the constructor; it is protected and not final, so subclasses
    * can read or replace it.
    */
   protected long nativeImageSegment;

}
