// Stand-in for the flycamera EGL layer: an EGL failure.
package com.renvozo.flycamera.gles.exception;

public class MTEglRuntimeException extends RuntimeException {
    public MTEglRuntimeException(String message) {
        super(message);
    }
}
