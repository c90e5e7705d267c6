/*
 * Sets up analytics: with(context) wraps the application in a Builder, the setters fill a Config,
 * and start builds a MainAnalytics from it and hands that client to a shared holder. The static
 * helpers read the holder on every call and do nothing while it yields null. So calls made before
 * start reach no client, and start must run first for events, channel or switch changes to take
 * effect.
 */
package com.renvozo.library.analytics;

import android.app.Application;
import android.content.Context;

import com.renvozo.library.analytics.client.AnalyticsClient;
import com.renvozo.library.analytics.gid.GidProvider;
import com.renvozo.library.analytics.sdk.content.Switcher;

import java.util.Map;

/**
 * Entry of the analytics module: with(context) ... start() builds the main client from a Config
 * and keeps it; the static members reach that client.
 */
public final class AnalyticsSetup {

    /** Log levels, as android.util.Log numbers them; OFF logs nothing. */
    public enum LogLevel {
        /**
         * The numbers match android.util.Log priorities, VERBOSE 2 through ERROR 6; OFF uses 0,
         * below every real priority.
         */
        OFF(0), VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6);

        public final int level;

        LogLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Settings collected by the Builder; both log levels start at OFF, and the other fields keep
     * Java defaults until a setter changes them.
     */
    static final class Config {
        Application application;
        boolean debugMode;
        LogLevel consoleLogLevel = LogLevel.OFF;
        LogLevel fileLogLevel = LogLevel.OFF;
        int options;
        IdChangedListener idChangedListener;
        Map<String, String> extraConfig;
    }

    private static final ConfigHolder HOLDER = new ConfigHolder.ConfigHolderImpl();

    private AnalyticsSetup() {
    }

    public static Builder with(Context context) {
        // Casts the application context to Application, so a context whose application context is
        // not an Application throws ClassCastException here.
        return new Builder((Application) context.getApplicationContext());
    }

    public static AnalyticsClient getClient() {
        return HOLDER.getContent();
    }

    /**
     * The client is looked up on each call, so an event tracked while the holder yields null is
     * skipped without any error.
     */
    public static void trackEvent(AnalyticsEvent event) {
        AnalyticsClient client = HOLDER.getContent();
        if (client != null) {
            client.trackEvent(event);
        }
    }

    public static void setChannel(String channel) {
        AnalyticsClient client = HOLDER.getContent();
        if (client != null) {
            client.setChannel(channel);
        }
    }

    public static void switchOn(Switcher... switchers) {
        AnalyticsClient client = HOLDER.getContent();
        if (client != null) {
            client.switchOn(switchers);
        }
    }

    public static void switchOff(Switcher... switchers) {
        AnalyticsClient client = HOLDER.getContent();
        if (client != null) {
            client.switchOff(switchers);
        }
    }

    /** The device's analytics id, null before start. */
    public static String getGid() {
        return GidProvider.getInstance().getGid();
    }

    public static final class Builder {
        private final Config config = new Config();

        Builder(Application application) {
            config.application = application;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public Builder setConsoleLogLevel(LogLevel level) {
            config.consoleLogLevel = level;
            return this;
        }

        public Builder setFileLogLevel(LogLevel level) {
            config.fileLogLevel = level;
            return this;
        }

        public Builder setOptions(int options) {
            config.options = options;
            return this;
        }

        /** Builds the main client and makes it the one the static members reach. */
        public AnalyticsClient start() {
            // The holder receives the client before start returns, so the static helpers reach it
            // as soon as this call ends.
            AnalyticsClient client = new MainAnalytics(config);
            HOLDER.setContent(client);
            return client;
        }
    }
}
