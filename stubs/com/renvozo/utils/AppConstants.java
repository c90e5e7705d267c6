package com.renvozo.utils;

/**
 * Stand-in for the media SDK's shared constants: the log tag of its logger.
 */
public class AppConstants {
    public static final String LOG_TAG = "MTMVCore";
}
