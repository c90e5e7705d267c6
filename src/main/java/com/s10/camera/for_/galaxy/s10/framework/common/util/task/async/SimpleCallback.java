/*
 * A no-argument UI-thread callback, used for start and finish notices.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

import android.support.annotation.UiThread;

public interface SimpleCallback {

    @UiThread
    void call();
}
