/*
 * Starts the app's shared libraries when the process launches. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate then checks for updates, sets log levels and initialises config,
 * core and analytics on the main thread. It queues two background tasks, one for native config,
 * web view, crash handler and push, and one for the face detector. It then carries on with
 * database, makeup, core native and permission setup without waiting for them.
 */
package com.s10.camera.for_.galaxy.s10;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.renvozo.core.JNIConfig;
import com.renvozo.core.MTRtEffectConfigJNI;
import com.renvozo.core.MteApplication;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.makeup.core.Makeup3XJNIConfig;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.nativecrashreport.NativeCrashHandler;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.webcore.MTWebConst;
import com.renvozo.webcore.WebCoreInitializer;
import com.renvozo.webview.core.CommonWebView;
import com.s10.camera.for_.galaxy.s10.bean.DBHelper;
import com.s10.camera.for_.galaxy.s10.common.utils.AbSpManager;
import com.s10.camera.for_.galaxy.s10.common.utils.AnalyticsHelper;
import com.s10.camera.for_.galaxy.s10.common.utils.CountryLocator;
import com.s10.camera.for_.galaxy.s10.common.utils.NoOpHelper;
import com.s10.camera.for_.galaxy.s10.common.utils.OxygenUpdateTool;
import com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil2;
import com.s10.camera.for_.galaxy.s10.framework.common.util.PathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.setting.util.UpdateController;

import java.util.Map;

public class OxygenApplication extends BaseApplication {

    /**
     * Casts BaseApplication.a(), so it throws ClassCastException if that object is not an
     * OxygenApplication.
     */
    public static OxygenApplication getInstance() {
        return (OxygenApplication) BaseApplication.a();
    }

    public static Context getContext() {
        return BaseApplication.a();
    }

    /**
     * The steps run in order on one pool thread, and an uncaught exception in one step skips all
     * later ones. initCrashHandler catches its own failures, so they do not stop initPush.
     */
    private void initNativeLibs() {
        ExecutorManager.getBestPool().getExecutor().execute(new NamedRunnable("initCommonWebView") {
            @Override
            public void doWork() {
                JNIConfig.instance().ndkInit(OxygenApplication.this, PathUtil.getCacheFilePath(OxygenApplication.this, "JNIConfig"));
                initWebView();
                checkGoogleFlavor();
                initNoop();
                initCrashHandler();
                initPush();
            }
        });
    }

    /**
     * Runs on the caller's thread, which is the main thread when called from onCreate, with a
     * makeup3x cache path.
     */
    private void initMakeupNative() {
        Makeup3XJNIConfig.instance().ndkInit(this, PathUtil.getCacheFilePath(this, "makeup3x"));
    }

    /**
     * Queued as its own task, separate from the initNativeLibs task.
     */
    private void initFaceLib() {
        ExecutorManager.getBestPool().getExecutor().execute(new NamedRunnable("Init_FaceLib") {
            @Override
            public void doWork() {
                FaceDetectorHelper.getInstance().initDetector();
            }
        });
    }

    private void initPush() {
        MeituPush.initContextAndSmallIcon(this, R.drawable.common_notification_small_ic);
        boolean debug = AppConfig.isDebug();
        InitOptions options = new InitOptions();
        options.setFlavor(AppConfig.getFlavor());
        options.setCountry(CountryLocator.getCountryCode());
        options.setShowLog(debug);
        options.setAppLang(LanguageUtil2.getServerLanguageCode());
        options.setGID(EventLogger.getGid());
        // Before API 23 READ_PHONE_STATE is granted at install, so the IMEI is read with no check.
        // From API 23 it is read only if the runtime permission is held; otherwise the options go
        // without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || MTPermission.hasPermission(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
            options.setImei(DeviceUtils.getImei());
        }
        // Debug builds turn on the push SDK's log; a single push channel is registered.
        MeituPush.initAsync(options, debug, new PushChannel[]{PushChannel.MT_PUSH});
    }

    private void initCrashHandler() {
        // Catching Throwable also covers errors such as UnsatisfiedLinkError, so a failed native
        // registration is only logged.
        try {
            NativeCrashHandler.registerForNativeCrash(this);
        } catch (Throwable e) {
            Debug.logThrowable(e);
        }
    }

    private void initWebView() {
        // Uses the system WebView; the test, log and developer switches follow AppConfig.
        WebCoreInitializer.init(this, MTWebConst.WebType.SYSTEM);
        CommonWebView.setSoftId(58);
        CommonWebView.setIsForTest(AppConfig.isDebug());
        CommonWebView.setWriteLog(AppConfig.isDebug());
        CommonWebView.setIsForDeveloper(AppConfig.isDeveloperMode());
    }

    private void initNoop() {
    }

    private void checkGoogleFlavor() {
        if ("google".equals(AppConfig.getFlavor())) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context, so it follows super. It runs before onCreate so
        // classes from secondary dex files can load there.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When checkForUpdate returns 1, the session is marked checked and a first launch is
        // recorded; any other result marks the session unchecked.
        int result = OxygenUpdateTool.checkForUpdate(this, true);
        UpdateController.setSessionChecked(result == 1);
        if (result == 1) {
            AbSpManager.markFirstLaunch();
        }
        Debug.setDebugLevel(Debug.DebugLevel.ERROR);
        MTRtEffectConfigJNI.setLogLevel(MTRtEffectConfigJNI.MTRtEffectLogLevel.MTRTEFFECT_LOG_LEVEL_WARN);
        // AppConfig is initialised before initNativeLibs because the background task reads its
        // debug and flavor values.
        AppConfig.getInstance().init(this);
        MteApplication.getInstance().init(this);
        AnalyticsHelper.initAnalytics();
        // These two calls only queue work, so the setup below can run while the background tasks
        // are still going.
        initNativeLibs();
        initFaceLib();
        DBHelper.init(getApplicationContext());
        initMakeupNative();
        MBCCoreConfigJni.ndkInit(this);
        MTPermission.init(this);
        NoOpHelper.doNothing();
    }

    private static class EventReporter {
        public void reportEvent(String eventCode) {
        }

        public void reportEventParams(Map<String, String> params) {
        }

        public void reportError(String eventCode) {
        }

        public void reportErrorParams(Map<String, String> params) {
        }
    }
}
