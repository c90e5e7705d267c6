package net.ellerton.japng.error;

/**
 * Stand-in for the APNG decoder's error for a damaged or malformed PNG stream.
 */
public class PngIntegrityException extends PngException {
    public PngIntegrityException(String message) {
        super(message);
    }
}
