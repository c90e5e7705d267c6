// Robolectric shadow standing in for the MV core native subtitle (libmtmvcore): a
// MTMVNative.Subtitle with its text/plist source and visibility.
package com.renvozo.media.mtmvcore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MTSubtitle.class)
public class ShadowMTSubtitle {

    @RealObject
    protected MTSubtitle realSubtitle;

    /**
     * This stub ignores startPos and duration, which the native subtitle uses to place it in time.
     */
    @Implementation
    protected void native_setup(String subtitle, String plistFile, long startPos, long duration) {
        MTMVNative.setHandle(realSubtitle, "mNativeContext", MTMVNative.put(new MTMVNative.Subtitle(subtitle, plistFile)));
    }

    @Implementation
    protected void native_finalize() {
        MTMVNative.remove(realSubtitle.getNativeContext());
    }

    @Implementation
    protected void setVisible(boolean showPicture) {
        MTMVNative.Subtitle value = MTMVNative.get(realSubtitle.getNativeContext(), MTMVNative.Subtitle.class);
        if (value != null) {
            value.visible = showPicture;
        }
    }
}
