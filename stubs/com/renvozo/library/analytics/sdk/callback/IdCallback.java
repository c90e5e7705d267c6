package com.renvozo.library.analytics.sdk.callback;

/**
 * Stand-in for the analytics SDK's device-id callback.
 */
public class IdCallback {

    public interface Listener {
        void onIdUpdated(Info result);
    }

    public static class Info {
        private final String id;
        private final int status;

        public Info(String id, int status) {
            this.id = id;
            this.status = status;
        }

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }
    }
}
