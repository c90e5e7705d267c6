package net.ellerton.japng.b;

/**
 * Stand-in for the APNG decoder's frame control (fcTL): b width, c height, d x offset, e y offset,
 * the delay as a fraction of a second, h dispose op (0 none, 1 background, 2 previous) and i blend
 * op (0 source, 1 over).
 */
public class b_2 {
    public final int sequence;
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final int delayNum;
    public final int delayDen;
    public final int h;
    public final int i;

    public b_2(int sequence, int width, int height, int x, int y, int delayNum, int delayDen, int dispose, int blend) {
        this.sequence = sequence;
        this.b = width;
        this.c = height;
        this.d = x;
        this.e = y;
        this.delayNum = delayNum;
        this.delayDen = delayDen;
        this.h = dispose;
        this.i = blend;
    }

    /** The frame's delay in milliseconds (a denominator of 0 means 1/100 s). */
    public int a() {
        int den = delayDen == 0 ? 100 : delayDen;
        return delayNum * 1000 / den;
    }
}
