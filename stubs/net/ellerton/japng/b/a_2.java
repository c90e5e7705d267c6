package net.ellerton.japng.b;

/**
 * Stand-in for the APNG decoder's animation control (acTL): a number of frames, b number of plays
 * (0 = forever).
 */
public class a_2 {
    public final int a;
    public final int b;

    public a_2(int numFrames, int numPlays) {
        this.a = numFrames;
        this.b = numPlays;
    }

    /** Whether the animation loops forever. */
    public boolean a() {
        return b == 0;
    }
}
