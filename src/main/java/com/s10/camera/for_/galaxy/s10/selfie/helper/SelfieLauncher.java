/*
 * Loads the selfie camera's filter data on a worker and tells the registered callback on the main
 * thread when it is ready. The first launch loads the oxygen-suit source, applies the intent and
 * reads the selected suit. It passes that suit to the makeup and atmosphere models after each one
 * loads, then loads face parts and sets launched. Once launched is set, later launches skip
 * loading and only apply the intent on the calling thread. reset clears both the callback and the
 * flag, so the next launch loads again.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.utils.CountryLocator;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.PushStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.Set;

public class SelfieLauncher {
    private static SelfieLaunchCallback callback;
    /**
     * Set only after every load in the worker task has returned, so a launch made while the first
     * is still running queues another full load.
     */
    private static boolean launched = false;

    public static void launch(final Intent intent) {
        if (isLaunched()) {
            applyIntentData(intent);
            return;
        }

        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("SelfieCameraPresenter - launchData") {
            @Override
            public void doWork() {
                OxygenSuitModelProxy.getInstance().executeLoadDataSource(getOxygenSuitType());
                SelfieLauncher.applyIntentData(intent);
                // Read after applyIntentData, so the suit chosen by the intent extra is the one
                // passed to makeup and atmosphere.
                OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
                MakeupModel.getInstance().executeLoadDataSource();
                // Each model loads its own source before it receives the selected suit.
                MakeupModel.getInstance().onUserChangeOxygenSuit(oxygenSuitBean);
                AtmosphereModelProxy.getInstance().executeLoadDataSource(getAtmosphereType());
                AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(oxygenSuitBean, getAtmosphereType());
                FacePartModelProxy.getInstance().loadDataSource(getFacePartType());
                // Set before the callback is posted, so onReady sees isLaunched return true.
                launched = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onReady();
                        }

                    }
                });

                if (CountryLocator.needsRelocation()) {
                    CountryLocator.locate(null);
                }
            }
        });
    }

    public static void setCallback(SelfieLaunchCallback callback) {
        SelfieLauncher.callback = callback;
    }

    public static boolean isLaunched() {
        return launched;
    }

    /**
     * Does not cancel a launch already running; that task still sets launched to true when it
     * ends.
     */
    public static void reset() {
        callback = null;
        launched = false;
    }

    protected static OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    private static void applyIntentData(Intent intent) {

        if (intent != null) {
            // A null intent does nothing here; otherwise the selection is set even when the extra
            // is absent, with null as the id.
            String oxygenSuitId = intent.getStringExtra("EXTRA_KEY_OXYGEN_SUIT_ID");
            OxygenSuitModelProxy.getInstance().setSelectOxygen(oxygenSuitId, getOxygenSuitType());
            String category = "";
            String action = intent.getAction();
            Set<String> set = intent.getCategories();
            if (Intent.ACTION_MAIN.equals(action) && set != null) {
                for (String categoryName : set) {
                    if (Intent.CATEGORY_LAUNCHER.equals(categoryName)) {
                        category = "";
                        break;
                    }
                }
            }

            PushStatistics.reportAppLaunch(intent.getBooleanExtra("EXTRA_KEY_FROM_PUSH", false) ? "" : category);
        }
    }

    protected static AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    private static FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    public interface SelfieLaunchCallback {
        void onReady();
    }
}
