package net.ellerton.japng.d;

/**
 * Stand-in for the APNG decoder's chunk reader: the processor whose director gets what the
 * stream holds.
 */
public class b_2 {

    final net.ellerton.japng.a.d<?> processor;

    public b_2(net.ellerton.japng.a.d<?> processor) {
        this.processor = processor;
    }
}
