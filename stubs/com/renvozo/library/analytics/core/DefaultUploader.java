package com.renvozo.library.analytics.core;

/**
 * Stand-in for the analytics SDK's uploader (no upload server here).
 */
public class DefaultUploader {
}
