/*
 * Wraps a native segmentation instance reached through JNI. A constructor hands the model settings
 * to nativeCreate and keeps the returned handle, the Run overloads and FiltFaceMask pass that
 * handle to native code, and release frees it once and zeroes it. The two native libraries are
 * loaded in a static block and loaded again if creation hits a link error. Static helpers set up
 * or tear down a native EGL display and probe GL3 support without needing an instance.
 */
package com.renvozo.core.photosegment;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MTPhotoSegment {
    /**
     * Sends ReLinker's load messages to NDebug under the "relinker" tag; passed to each ReLinker
     * call in loadSegmentLibrary.
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String msg) {
            NDebug.d("relinker", msg);
        }
    };
    /**
     * Handle from nativeCreate; zero means not created or already released. Run and FiltFaceMask
     * pass it to native code as is.
     */
    public long mNativeInstance = 0;

    static {
        loadSegmentLibrary();
    }

    /**
     * The id goes to nativeCreate as its type argument; constructors without a precision pass 0,
     * the same id as GL_SHADER_MEDIUM_PRECISION.
     */
    public enum ShaderPrecisionType {
        GL_SHADER_MEDIUM_PRECISION(0),
        GL_SHADER_HIGH_PRECISION(1);

        public final int id;

        ShaderPrecisionType(int id) {
            this.id = id;
        }
    }

    private static native void finalizer(long nativeTask);

    private native static boolean nativegl3stubInit();

    private native static boolean nativeCheckGLSupport();

    private native static long nativeCreate(String modelPath, int maskType, AssetManager assetManager, int type, String lutPath);

    private native static Bitmap nativeRun(long nativeTask, Bitmap bitmap, int srcTexture, boolean isSrcTexture);

    private native static boolean nativeEglInitDisplay();

    private native static void nativeEglTermDisplay();

    private native static void nativeRun_GpuSp(long nativeTask, int srcTexture_width, int srcTexture_height, int dstTexture_width, int dstTexture_height, float fov);

    private native static boolean nativeRun_NativeBitmap(long nativeTask, long src_NativeBitmap, long dst_NativeBitmap, int srcTexture, boolean isSrcTexture);

    private native static Bitmap nativeFiltFaceMask(long nativeTask, Bitmap mask, int kernel_size);

    public MTPhotoSegment(String modelPath, int maskType) {
        // On UnsatisfiedLinkError the libraries are loaded again and creation is retried once; a
        // second failure propagates to the caller.
        try {
            mNativeInstance = nativeCreate(modelPath, maskType, null, 0, null);
        } catch (UnsatisfiedLinkError e) {
            loadSegmentLibrary();
            mNativeInstance = nativeCreate(modelPath, maskType, null, 0, null);
        }
    }

    public MTPhotoSegment(String modelPath, int maskType, AssetManager assetManager) {
        try {
            // Same retry as above, but the assetManager is passed to nativeCreate instead of null.
            mNativeInstance = nativeCreate(modelPath, maskType, assetManager, 0, null);
        } catch (UnsatisfiedLinkError e) {
            loadSegmentLibrary();
            mNativeInstance = nativeCreate(modelPath, maskType, assetManager, 0, null);
        }
    }

    public MTPhotoSegment(String modelPath, int maskType, ShaderPrecisionType type, String lutPath) {
        try {
            // type must be non-null, since type.id is read before the native call.
            mNativeInstance = nativeCreate(modelPath, maskType, null, type.id, lutPath);
        } catch (UnsatisfiedLinkError e) {
            loadSegmentLibrary();
            mNativeInstance = nativeCreate(modelPath, maskType, null, type.id, lutPath);
        }
    }

    public MTPhotoSegment(String modelPath, int maskType, AssetManager assetManager, ShaderPrecisionType type, String lutPath) {
        try {
            mNativeInstance = nativeCreate(modelPath, maskType, assetManager, type.id, lutPath);
        } catch (UnsatisfiedLinkError e) {
            loadSegmentLibrary();
            mNativeInstance = nativeCreate(modelPath, maskType, assetManager, type.id, lutPath);
        }
    }

    public Bitmap Run(Bitmap bitmap, int srcTexture, boolean isSrcTexture) {
        return nativeRun(mNativeInstance, bitmap, srcTexture, isSrcTexture);
    }

    public boolean Run(NativeBitmap src_NativeBitmap, NativeBitmap dst_NativeBitmap, int srcTexture, boolean isSrcTexture) {
        // A null NativeBitmap reaches native code as handle 0 instead of being dereferenced here.
        long src_nativeInstance = src_NativeBitmap != null ? src_NativeBitmap.nativeInstance() : 0;
        long dst_nativeInstance = dst_NativeBitmap != null ? dst_NativeBitmap.nativeInstance() : 0;
        return nativeRun_NativeBitmap(mNativeInstance, src_nativeInstance, dst_nativeInstance, srcTexture, isSrcTexture);
    }

    public void Run(int srcTexture_width, int srcTexture_height, int dstTexture_width, int dstTexture_height, float fov) {
        // Returns nothing; the sizes and fov go straight to native code with the stored handle.
        nativeRun_GpuSp(mNativeInstance, srcTexture_width, srcTexture_height, dstTexture_width, dstTexture_height, fov);
    }

    public Bitmap FiltFaceMask(Bitmap mask, int kernel_size) {
        return nativeFiltFaceMask(mNativeInstance, mask, kernel_size);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public void release() {
        // The zero check and reset mean repeated calls, such as finalize after an explicit
        // release, free the handle only once.
        if (mNativeInstance != 0) {
            finalizer(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    public static AssetManager getAssetManager() {
        return MteApplication.getInstance().getContext().getAssets();
    }

    /**
     * Static and not tied to any instance handle.
     */
    public static boolean EglInit() {
        return nativeEglInitDisplay();
    }

    public static void EglUninit() {
        nativeEglTermDisplay();
    }

    public static boolean checkGL3Support() {
        boolean code1 = nativegl3stubInit();

        // The stub init must succeed before nativeCheckGLSupport is called; if it fails, false is
        // returned without the second check.
        if (!code1)
            return false;

        boolean code2 = nativeCheckGLSupport();

        return code2;
    }

    private static void loadSegmentLibrary() {
        // With an application context the libraries load through ReLinker; without one the code
        // falls back to System.loadLibrary. In both branches mtnn is loaded before mtphotosegment.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtnn");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtphotosegment");
        } else {
            System.loadLibrary("mtnn");
            System.loadLibrary("mtphotosegment");
        }
    }
}
