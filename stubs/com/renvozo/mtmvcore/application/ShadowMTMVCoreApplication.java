// Robolectric shadow standing in for the MV core native application (libmtmvcore): its handle
// points at a MTMVNative.Output holding the output size and background colour the player composes
// on; rendering itself draws nothing (no GL here).
package com.renvozo.mtmvcore.application;

import com.renvozo.media.mtmvcore.MTMVNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MTMVCoreApplication.class)
public class ShadowMTMVCoreApplication {

    @RealObject
    protected MTMVCoreApplication realApplication;

    private MTMVNative.Output output() {
        long handle = MTMVNative.getHandle(realApplication, "mNativeApplication");
        MTMVNative.Output output = MTMVNative.get(handle, MTMVNative.Output.class);
        return output != null ? output : new MTMVNative.Output();
    }

    @Implementation
    protected void nativeCreate() {
        MTMVNative.setHandle(realApplication, "mNativeApplication", MTMVNative.put(new MTMVNative.Output()));
    }

    @Implementation
    protected void nativeMVConfigOutputSize(int width, int height) {
        output().width = width;
        output().height = height;
    }

    @Implementation
    protected void setBackgroundColor(int red, int green, int blue) {
        output().background = 0xff000000 | (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
    }

    @Implementation
    protected void nativeDelete() {
        long handle = MTMVNative.getHandle(realApplication, "mNativeApplication");
        MTMVNative.remove(handle);
    }
}
