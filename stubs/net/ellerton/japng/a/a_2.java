package net.ellerton.japng.a;

/**
 * Stand-in for the APNG decoder's ARGB bitmap: b width, c height, a() the packed pixels (one int
 * per pixel, rows without padding).
 */
public class a_2 {
    public final int b;
    public final int c;
    private final int[] pixels;

    public a_2(int width, int height) {
        this.b = width;
        this.c = height;
        this.pixels = new int[width * height];
    }

    public int[] a() {
        return pixels;
    }
}
