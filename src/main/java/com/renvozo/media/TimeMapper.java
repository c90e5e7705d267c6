package com.renvozo.media;

/**
 * Maps the timestamps of recorded frames (nanoseconds from the start of recording) onto the
 * output timeline; frames it does not accept are dropped.
 */
public interface TimeMapper {
    boolean accept(long timestampNs);

    long map(long timestampNs);
}
