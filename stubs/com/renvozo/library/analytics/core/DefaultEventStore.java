package com.renvozo.library.analytics.core;

/**
 * Stand-in for the analytics SDK's event database (events stay in the context's event channel).
 */
public class DefaultEventStore {
}
