package net.ellerton.japng.a;

import net.ellerton.japng.b.a_2;
import net.ellerton.japng.b.b_2;
import net.ellerton.japng.b.d;
import net.ellerton.japng.d_2;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

/**
 * Stand-in for the APNG decoder's director: the reader tells it what it reads and asks it where
 * decoded images go. i is the processor for the default image.
 */
public abstract class g<T> {

    protected f i;

    /** The header was read; state carries palette and transparency as they are read. */
    public abstract void a(d header, d_2 state) throws PngFeatureException, PngIntegrityException;

    /** Whether the default (non-animated) image is wanted. */
    public abstract boolean a();

    /** The processor the default image is decoded with. */
    public abstract f c();

    /** The decoded default image. */
    public abstract void a(net.ellerton.japng.a.a_2 image);

    /** An animation control was read (the image is animated). */
    public abstract void a(a_2 animationControl);

    /** Whether animation frames are wanted. */
    public abstract boolean b();

    /** The processor for the frame with this control, or null to skip the frame. */
    public abstract f a(b_2 frameControl);

    /** A decoded animation frame (the one of the last control handed out). */
    public abstract void b(net.ellerton.japng.a.a_2 frame);

    /** The result, asked for at the end of the stream. */
    public abstract T e();
}
