package com.renvozo.library.analytics;

/**
 * Told when the device's analytics id or its status changes.
 */
public interface IdChangedListener {
    void onIdChanged(String id, int status);
}
