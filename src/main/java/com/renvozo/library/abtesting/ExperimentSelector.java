package com.renvozo.library.abtesting;

/**
 * One experiment as two codes: the primary code is checked on grey (test) versions, the fallback
 * code on release versions.
 */
public interface ExperimentSelector {

    int getPrimaryCode();

    int getFallbackCode();
}
