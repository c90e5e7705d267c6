/*
 * Unchecked exception carrying only a message, so throwing it needs no throws clause.
 */
package com.renvozo.library.camera;

/**
 * 相机库使用错误。
 */
public class MTCameraException extends RuntimeException {
    public MTCameraException(String message) {
        super(message);
    }
}
