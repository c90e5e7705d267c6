/*
 * Shared setup for analytics clients. The constructor sets log levels and, in debug mode, reads
 * key/value overrides from an XML file in external storage. It then builds the SdkContext with
 * fixed collectors, store and uploader, lets the subclass adjust the builder and react to the
 * built context, registers the context's activity callbacks and installs a process-wide crash
 * handler. The public methods forward user info, events and properties to that context, and return
 * quietly when a needed manager is null.
 */
package com.renvozo.library.analytics;

import android.support.annotation.Nullable;
import android.util.Xml;

import com.renvozo.library.analytics.client.AnalyticsClient;
import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.content.SdkEnvironment;
import com.renvozo.library.analytics.sdk.content.Switcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

abstract class BaseAnalytics implements AnalyticsClient, SdkContext.InitListener {

    final SdkContext content;

    /**
     * configureBuilder, createIdListener and onContextCreated run from this constructor, before
     * the subclass's own field initialisers and constructor body. Overrides therefore must not
     * rely on subclass fields being set.
     */
    BaseAnalytics(AnalyticsSetup.Config config) {
        com.renvozo.library.analytics.sdk.log.SdkLog.setLevels(config.consoleLogLevel.level, config.fileLogLevel.level);

        Map<String, String> dependencies = null;
        if (config.debugMode) {
            dependencies = loadConfigXml(config);
        }

        SdkContext.Builder builder = new SdkContext.Builder(config.application)
                .setConfigMap(dependencies)
                .setOptions(config.options)
                .setInitListener(this)
                .setGidProvider(com.renvozo.library.analytics.gid.GidProvider.getInstance())
                .setIdListener(createIdListener(config.idChangedListener))
                .setEnvironmentCollector(new com.renvozo.library.analytics.sdk.collector.EnvironmentCollector())
                .setDeviceCollector(new com.renvozo.library.analytics.sdk.collector.DeviceCollector())
                .setConfigProvider(new com.renvozo.library.analytics.core.AppConfigProvider(config.extraConfig))
                .setEventStore(new com.renvozo.library.analytics.core.DefaultEventStore())
                .setUploader(new com.renvozo.library.analytics.core.DefaultUploader());
        configureBuilder(builder);
        content = builder.build();
        onContextCreated(content);

        config.application.registerActivityLifecycleCallbacks(content.getLifecycleCallbacks());

        // Replaces whatever default uncaught exception handler was installed before, for every
        // thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(new com.renvozo.library.analytics.client.CrashHandler());
    }

    abstract void configureBuilder(SdkContext.Builder builder);

    /**
     * The default returns null, so no id listener is registered unless a subclass overrides this.
     */
    com.renvozo.library.analytics.sdk.callback.IdCallback.Listener createIdListener(@Nullable IdChangedListener listener) {
        return null;
    }

    abstract void onContextCreated(SdkContext content);

    /**
     * Repeats the caller's debugMode check and, as a side effect, sets
     * SdkEnvironment.debugEnabled. Returns null when there is no external directory, when the file
     * is missing, or on any read or parse error.
     */
    private static Map<String, String> loadConfigXml(AnalyticsSetup.Config config) {
        if (config.debugMode) {
            SdkEnvironment.debugEnabled = true;
            String externalStorageDirectory = SdkEnvironment.storage.externalDir;
            if (externalStorageDirectory == null) {
                return null;
            }
            String filePath = externalStorageDirectory + File.separator + "AnalyticsConfig.xml";
            File file = new File(filePath);

            if (!file.exists()) {
                return null;
            }

            Map<String, String> map = null;
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bis, "UTF-8");
                int eventType = parser.getEventType();

                map = new HashMap<>(16);
                // Each start tag with attributes maps its first attribute's value to the tag's
                // text, so <item name="host">x</item> gives host -> x, and a later duplicate key
                // overwrites an earlier one. nextText throws on an element with child elements,
                // and that makes the whole method return null.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (parser.getAttributeCount() > 0) {
                                map.put(parser.getAttributeValue(0), parser.nextText());
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                com.renvozo.library.analytics.sdk.util.IoUtils.closeQuietly(bis);
            }
            return map;
        }
        return null;
    }

    protected abstract boolean isAutoTrack();

    @Override
    public String getInfo() {
        // Builds a new info object on every call, passing the subclass's isAutoTrack flag.
        return content.getInfoFactory().create(content, isAutoTrack()).getInfo();
    }

    @Override
    public void setUserId(String userId) {
        com.renvozo.library.analytics.sdk.callback.UserInfoManager userInfo = content.getUserInfoManager();
        if (userInfo == null) {
            return;
        }
        userInfo.setUserId(userId);
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        com.renvozo.library.analytics.sdk.callback.EventSink sink = content.getEventSink();
        if (sink == null) {
            return;
        }
        sink.post(event);
    }

    @Override
    public void setUserName(String userName) {
        com.renvozo.library.analytics.sdk.callback.UserInfoManager userInfo = content.getUserInfoManager();
        if (userInfo == null) {
            return;
        }
        userInfo.setUserName(userName);
    }

    @Override
    public void setChannel(String channel) {
        // The channel is written straight to PropertyStore under "channel", bypassing the user
        // info manager.
        com.renvozo.library.analytics.sdk.db.PropertyStore.write(content.getContext(), "channel", channel);
    }

    @Override
    @Deprecated
    public void setAbTestCode(String abTestCode) {
        com.renvozo.library.analytics.sdk.db.PropertyStore.write(content.getContext(), "ab", abTestCode);
    }

    /**
     * Does nothing here. MainAnalytics overrides this to fill ids and register observers, and
     * still calls this version.
     */
    @Override
    public void onInitialized(SdkContext content) {

    }

    /**
     * Switches are ignored by this base version. Only subclasses that override this, such as
     * MainAnalytics, forward them to the context.
     */
    @Override
    public void switchOn(Switcher... switchers) {

    }

    @Override
    public void switchOff(Switcher... switchers) {

    }
}
