package net.ellerton.japng.error;

/**
 * Stand-in for the APNG decoder's base decoding error.
 */
public class PngException extends Exception {
    public PngException(String message) {
        super(message);
    }
}
