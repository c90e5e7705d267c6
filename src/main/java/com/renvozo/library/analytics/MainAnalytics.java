/*
 * The main analytics client. It marks its context as the main client and wraps any
 * IdChangedListener so that it hears only real id changes. Once the SdkContext reports
 * initialisation, it stores any missing device identifiers and registers observers and components
 * for migration, gid, sessions, uploads, activities, app state, launches and pages. Upload results
 * go to a RequestListener when one is set. switchOn and switchOff forward to the context, and
 * getInfo reports auto-tracking on.
 */
package com.renvozo.library.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.analytics.client.LaunchObserver;
import com.renvozo.library.analytics.client.PageObserver;
import com.renvozo.library.analytics.core.UploadScheduler;
import com.renvozo.library.analytics.gid.GidObserver;
import com.renvozo.library.analytics.migrate.MigrateInitializer;
import com.renvozo.library.analytics.migrate.MigrateObserver;
import com.renvozo.library.analytics.sdk.callback.IdCallback;
import com.renvozo.library.analytics.sdk.collector.ActivityCollector;
import com.renvozo.library.analytics.sdk.collector.AppStateCollector;
import com.renvozo.library.analytics.sdk.collector.SessionCollector;
import com.renvozo.library.analytics.sdk.content.AppState;
import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.http.HttpClient;
import com.renvozo.library.analytics.sdk.log.SdkLog;
import com.renvozo.library.analytics.sdk.observer.ActivityObserver;
import com.renvozo.library.analytics.sdk.observer.StartupObserver;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;
import com.renvozo.library.analytics.sdk.storage.StorageManager;
import com.renvozo.library.analytics.sdk.util.StringUtils;
import com.renvozo.library.analytics.sdk.util.device.DeviceIds;
import com.renvozo.library.analytics.sdk.util.device.SimInfo;
import com.renvozo.library.analytics.upload.UploadObserver;
import com.renvozo.library.analytics.upload.UploadResultListener;

final class MainAnalytics extends BaseAnalytics implements UploadResultListener {

    private RequestListener listener;

    MainAnalytics(AnalyticsSetup.Config config) {
        super(config);
    }

    @Override
    IdCallback.Listener createIdListener(@Nullable IdChangedListener listener) {
        // This runs from the base constructor. A null listener means no id callback is installed.
        return listener == null ? null : new ResultCallback(listener);
    }

    @Override
    void configureBuilder(SdkContext.Builder builder) {
        builder.setMainClient(true);
    }

    @Override
    void onContextCreated(SdkContext content) {
    }

    @Override
    public void onInitialized(SdkContext content) {
        // Identifiers are stored before any observer or component is registered.
        fillDefaults(content);
        super.onInitialized(content);
        Context context = content.getContext();

        SdkContext.ObserverRegistry registry = content.getObserverRegistry();

        registry.addObserver(new MigrateInitializer());

        GidObserver gid = new GidObserver();
        // The same GidObserver is registered twice, once as a StartupObserver and once as an
        // ActivityObserver. The launch, page and app-state objects below follow the same pattern.
        registry.addObserver((StartupObserver) gid);
        registry.addObserver((ActivityObserver) gid);

        registry.addObserver(new MigrateObserver());
        registry.addObserver(new SessionCollector());
        registry.addObserver(new UploadObserver(this));

        registry.addObserver(new ActivityCollector());

        // The scheduler is registered both as a component and through the observer it provides.
        UploadScheduler core = new UploadScheduler(content.getContext());
        registry.addComponent(core);
        registry.addObserver(core.getObserver());

        registry.addComponent(content.getEventSink()); // 设置日志信道
        registry.addComponent(content.getUserInfoManager()); // 设置USER INFO

        AppStateCollector sdkCollector = new AppStateCollector(context);
        registry.addObserver((StartupObserver) sdkCollector);
        registry.addObserver((AppState.Listener) sdkCollector);

        LaunchObserver launchObserver = new LaunchObserver();
        registry.addObserver((StartupObserver) launchObserver);
        registry.addObserver((ActivityObserver) launchObserver);

        PageObserver pageObserver = new PageObserver();
        registry.addObserver((StartupObserver) pageObserver);
        registry.addObserver((ActivityObserver) pageObserver);

        SdkLog.info("SetupMainClient", "On initialized done!");
    }

    @Override
    public void switchOn(Switcher... switchers) {
        content.switchOn(switchers);
    }

    @Override
    public void switchOff(Switcher... switchers) {
        content.switchOff(switchers);
    }

    @Override
    public void onUploadResult(long duration, @NonNull HttpClient.Response result) {
        if (listener != null) {
            // A null body is passed on as null. Otherwise the bytes are decoded with the platform
            // default charset through new String(byte[]).
            listener.onRequestResult(result.getUrl(), result.getBody() == null ? null : new String(result.getBody()), duration, result.getHttpCode(), result.getException());
        }
    }

    @Override
    protected boolean isAutoTrack() {
        return true;
    }

    /**
     * Remembers the last id and status it forwarded, so it can drop repeated updates.
     */
    private static class ResultCallback implements IdCallback.Listener {

        @NonNull
        private final IdChangedListener sink;

        private String lastId;
        private int lastType;

        ResultCallback(@NonNull IdChangedListener sink) {
            this.sink = sink;
        }

        @Override
        public void onIdUpdated(IdCallback.Info result) {
            // A null result is treated as id null with type 0. Because the initial state is also
            // null and 0, such a result is not forwarded until a real id has been seen. The
            // updates (a,1), (a,1), (a,2) notify twice.
            String id = result == null ? null : result.getId();
            int type = result == null ? 0 : result.getStatus();
            // 仅在 id 或类型变化时通知
            if (!StringUtils.equals(lastId, id) || lastType != type) {
                lastId = id;
                lastType = type;
                sink.onIdChanged(id, type);
            }
        }
    }

    /**
     * Does nothing in privacy mode. Each identifier is filled only when its stored value is empty,
     * so existing ids are never overwritten, and "" is passed to each getter as its default.
     */
    private void fillDefaults(SdkContext content) {
        StorageManager props = content.getStorage();
        Context context = content.getContext();
        if (content.isPrivacyMode()) {
            return;
        }
        if (TextUtils.isEmpty((String) props.get(StorageKeys.DEVICE_ID))) {
            props.put(StorageKeys.DEVICE_ID, DeviceIds.getDeviceId(context, ""));
        }
        if (TextUtils.isEmpty((String) props.get(StorageKeys.ANDROID_ID))) {
            props.put(StorageKeys.ANDROID_ID, DeviceIds.getAndroidId(context, ""));
        }
        if (TextUtils.isEmpty((String) props.get(StorageKeys.HARDWARE_ID))) {
            props.put(StorageKeys.HARDWARE_ID, DeviceIds.getHardwareId(context, ""));
        }
        if (TextUtils.isEmpty((String) props.get(StorageKeys.SIM_ID))) {
            props.put(StorageKeys.SIM_ID, SimInfo.getSimId(context, ""));
        }
    }
}
