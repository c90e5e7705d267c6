// Stand-in for the MV core GL backend's graphics holder: the view the player draws into.
package com.renvozo.mtmvcore.backend.android;

import android.view.View;

public class AndroidGraphics {
    private final View view;
    private final AndroidApplicationConfiguration config;
    private boolean enableNativeTouch;

    public AndroidGraphics(View view, AndroidApplicationConfiguration config) {
        this.view = view;
        this.config = config;
    }

    public View getView() {
        return view;
    }

    public AndroidApplicationConfiguration getConfig() {
        return config;
    }

    public void setIsEnableNativeTouch(boolean enable) {
        this.enableNativeTouch = enable;
    }

    public boolean isEnableNativeTouch() {
        return enableNativeTouch;
    }
}
