package com.renvozo.library.analytics.sdk.content;

/**
 * Stand-in for the analytics SDK's process-wide environment: the debug switch and the external
 * storage dir a debug config file is read from (none here).
 */
public class SdkEnvironment {

    public static volatile boolean debugEnabled;

    public static final Storage storage = new Storage();

    public static class Storage {
        public String externalDir;
    }
}
