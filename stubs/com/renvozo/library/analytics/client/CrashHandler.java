package com.renvozo.library.analytics.client;

/**
 * Stand-in for the analytics SDK's crash handler: hands every uncaught exception on to the
 * handler that was installed before it (crash reports are not uploaded here).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (previous != null && !(previous instanceof CrashHandler)) {
            previous.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }
}
