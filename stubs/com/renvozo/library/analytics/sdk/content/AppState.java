package com.renvozo.library.analytics.sdk.content;

/**
 * Stand-in for the analytics SDK's app foreground/background state.
 */
public class AppState {

    public interface Listener {
        void onAppStateChanged(boolean foreground);
    }
}
