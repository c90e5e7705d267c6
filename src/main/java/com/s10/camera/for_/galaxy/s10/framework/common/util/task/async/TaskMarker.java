/*
 * An empty interface, held by UiCallbackDispatcher and cleared in clear.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

public interface TaskMarker {
}
