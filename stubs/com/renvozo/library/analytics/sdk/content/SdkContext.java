package com.renvozo.library.analytics.sdk.content;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.sdk.callback.EventSink;
import com.renvozo.library.analytics.sdk.callback.IdCallback;
import com.renvozo.library.analytics.sdk.callback.UserInfoManager;
import com.renvozo.library.analytics.sdk.observer.ActivityObserver;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the analytics SDK's context: the parts a client is built from (storage, event
 * channel, user info, switches, observers). build() makes the context, tells the init listener,
 * then tells the startup observers; the lifecycle callbacks pass activity resume/pause to the
 * activity observers. Building the main client also starts the A/B library.
 */
public class SdkContext {

    public interface InitListener {
        void onInitialized(SdkContext content);
    }

    public interface Component {
    }

    private final Application application;
    private final StorageManager storage;
    private final EventSink eventSink = new EventSink();
    private final UserInfoManager userInfoManager = new UserInfoManager();
    private final ObserverRegistry registry = new ObserverRegistry();
    private final Set<Switcher> switches = EnumSet.of(Switcher.NETWORK);
    private final Map<String, String> configMap;
    private final int options;
    private final boolean mainClient;
    private final Object gidProvider;
    private final IdCallback.Listener idListener;
    private final List<Object> parts = new ArrayList<>();

    private static volatile SdkContext mainInstance;

    /** The main client's context, null before analytics has started. */
    public static SdkContext getInstance() {
        return mainInstance;
    }

    private SdkContext(Builder builder) {
        application = builder.application;
        storage = new StorageManager(builder.application);
        configMap = builder.configMap;
        options = builder.options;
        mainClient = builder.mainClient;
        gidProvider = builder.gidProvider;
        idListener = builder.idListener;
        parts.add(builder.environmentCollector);
        parts.add(builder.deviceCollector);
        parts.add(builder.configProvider);
        parts.add(builder.eventStore);
        parts.add(builder.uploader);
    }

    public Context getContext() {
        return application;
    }

    public StorageManager getStorage() {
        return storage;
    }

    public StorageManager getStorageManager() {
        return storage;
    }

    /**
     * The A/B app key (16 hex chars), AES key (32 hex chars) and key version come from the
     * application's string/integer resources "teemo_app_key", "teemo_ab_aes_key" and
     * "teemo_ab_aes_version"; empty/0 when the app has none, which keeps A/B requests off.
     */
    public String getAppKey() {
        return stringResource("teemo_app_key");
    }

    public String getEncryptKey() {
        return stringResource("teemo_ab_aes_key");
    }

    public byte getAppKeyVersion() {
        int id = application.getResources().getIdentifier("teemo_ab_aes_version", "integer", application.getPackageName());
        return id == 0 ? 0 : (byte) application.getResources().getInteger(id);
    }

    /**
     * The A/B server address, a setting in the analytics storage ("ab_testing_url"); tests and the
     * start point it at the A/B server stand-in on the loopback.
     */
    public String getAbTestingUrl() {
        return storage.get("ab_testing_url");
    }

    public void setAbTestingUrl(String url) {
        storage.put("ab_testing_url", url);
    }

    public boolean isMainProcess() {
        return mainClient;
    }

    /** Release builds only; no grey (test) channel here. */
    public boolean isGrayVersion() {
        return false;
    }

    public boolean isMigrating() {
        return false;
    }

    private String stringResource(String name) {
        int id = application.getResources().getIdentifier(name, "string", application.getPackageName());
        return id == 0 ? "" : application.getString(id);
    }

    public EventSink getEventSink() {
        return eventSink;
    }

    public UserInfoManager getUserInfoManager() {
        return userInfoManager;
    }

    public ObserverRegistry getObserverRegistry() {
        return registry;
    }

    public IdCallback.Listener getIdListener() {
        return idListener;
    }

    public int getOptions() {
        return options;
    }

    public boolean isMainClient() {
        return mainClient;
    }

    /** No privacy mode is configured here: ids are collected. */
    public boolean isPrivacyMode() {
        return false;
    }

    public void switchOn(Switcher... switchers) {
        for (Switcher s : switchers) {
            switches.add(s);
        }
    }

    public void switchOff(Switcher... switchers) {
        for (Switcher s : switchers) {
            switches.remove(s);
        }
    }

    /** NETWORK counts as on only while an A/B server address is set: there is no other server here. */
    public boolean isSwitchOn(Switcher switcher) {
        if (switcher == Switcher.NETWORK && android.text.TextUtils.isEmpty(getAbTestingUrl())) {
            return false;
        }
        return switches.contains(switcher);
    }

    public InfoFactory getInfoFactory() {
        return new InfoFactory();
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ActivityObserver o : registry.activityObservers) {
                    o.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityObserver o : registry.activityObservers) {
                    o.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    public static class ObserverRegistry {
        final List<StartupObserver> startupObservers = new ArrayList<>();
        final List<ActivityObserver> activityObservers = new ArrayList<>();
        final List<AppState.Listener> appStateListeners = new ArrayList<>();
        final List<Object> components = new ArrayList<>();

        public void addObserver(StartupObserver observer) {
            startupObservers.add(observer);
        }

        public void addObserver(ActivityObserver observer) {
            activityObservers.add(observer);
        }

        public void addObserver(AppState.Listener listener) {
            appStateListeners.add(listener);
        }

        public void addComponent(Object component) {
            components.add(component);
        }

        public List<Object> getComponents() {
            return components;
        }
    }

    /** Describes the client as text: main or light, auto-tracked or not, and its switches. */
    public static class InfoFactory {
        public Info create(SdkContext context, boolean autoTrack) {
            return new Info("main=" + context.mainClient + ", autoTrack=" + autoTrack + ", switches=" + context.switches);
        }
    }

    public static class Info {
        private final String info;

        Info(String info) {
            this.info = info;
        }

        public String getInfo() {
            return info;
        }
    }

    public static class Builder {
        private final Application application;
        private Map<String, String> configMap;
        private int options;
        private InitListener initListener;
        private Object gidProvider;
        private IdCallback.Listener idListener;
        private Object environmentCollector;
        private Object deviceCollector;
        private Object configProvider;
        private Object eventStore;
        private Object uploader;
        private boolean mainClient;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setConfigMap(Map<String, String> configMap) {
            this.configMap = configMap;
            return this;
        }

        public Builder setOptions(int options) {
            this.options = options;
            return this;
        }

        public Builder setInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public Builder setGidProvider(Object gidProvider) {
            this.gidProvider = gidProvider;
            return this;
        }

        public Builder setIdListener(IdCallback.Listener idListener) {
            this.idListener = idListener;
            return this;
        }

        public Builder setEnvironmentCollector(Object collector) {
            this.environmentCollector = collector;
            return this;
        }

        public Builder setDeviceCollector(Object collector) {
            this.deviceCollector = collector;
            return this;
        }

        public Builder setConfigProvider(Object provider) {
            this.configProvider = provider;
            return this;
        }

        public Builder setEventStore(Object store) {
            this.eventStore = store;
            return this;
        }

        public Builder setUploader(Object uploader) {
            this.uploader = uploader;
            return this;
        }

        public Builder setMainClient(boolean mainClient) {
            this.mainClient = mainClient;
            return this;
        }

        public SdkContext build() {
            SdkContext context = new SdkContext(this);
            if (mainClient) {
                mainInstance = context;
            }
            if (initListener != null) {
                initListener.onInitialized(context);
            }
            for (StartupObserver observer : context.registry.startupObservers) {
                observer.onStartup(context);
            }
            if (mainClient) {
                // The main client brings up the A/B library that rides on it (no local rules).
                ABTestingManager.initApplication(application);
                ABTestingManager.initAbTesting(null);
            }
            return context;
        }
    }
}
