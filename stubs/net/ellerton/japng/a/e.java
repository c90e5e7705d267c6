package net.ellerton.japng.a;

import net.ellerton.japng.b.d;
import net.ellerton.japng.d_2;

/**
 * Stand-in for the APNG decoder's scanline processor factory.
 */
public class e {

    /** A processor decoding images of this header into the given bitmap. */
    public static f a(d header, d_2 state, a_2 bitmap) {
        return new f(header, state, bitmap);
    }
}
