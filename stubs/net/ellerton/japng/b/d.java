package net.ellerton.japng.b;

/**
 * Stand-in for the APNG decoder's image header (IHDR): a width, b height, plus bit depth, colour
 * type and interlace method. a(frameControl) is the same format at a frame's size.
 */
public class d {
    public final int a;
    public final int b;
    public final int bitDepth;
    public final int colourType;
    public final int interlace;

    public d(int width, int height, int bitDepth, int colourType, int interlace) {
        this.a = width;
        this.b = height;
        this.bitDepth = bitDepth;
        this.colourType = colourType;
        this.interlace = interlace;
    }

    public d a(b_2 frameControl) {
        return new d(frameControl.b, frameControl.c, bitDepth, colourType, interlace);
    }
}
