// Stand-in for the flycamera EGL layer: an EGL call that returned an error code.
package com.renvozo.flycamera.gles.exception;

public class MTEglCheckRuntimeException extends RuntimeException {
    private final int eglErrorCode;

    public MTEglCheckRuntimeException(String message, int eglErrorCode) {
        super(message + ": 0x" + Integer.toHexString(eglErrorCode));
        this.eglErrorCode = eglErrorCode;
    }

    public int getEglErrorCode() {
        return eglErrorCode;
    }
}
