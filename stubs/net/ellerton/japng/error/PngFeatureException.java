package net.ellerton.japng.error;

/**
 * Stand-in for the APNG decoder's error for a valid PNG using a feature this decoder lacks.
 */
public class PngFeatureException extends PngException {
    public PngFeatureException(String message) {
        super(message);
    }
}
