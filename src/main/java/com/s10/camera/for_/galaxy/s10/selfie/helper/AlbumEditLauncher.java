/*
 * Prepares album-editing data off the main thread. launch queues one task on the shared default
 * executor, and that task loads the oxygen-suit, atmosphere and face-part sources, all for the
 * album type. It applies the launching intent between the first and second loads. When the loads
 * return, the registered callback is notified on the main looper, and a country lookup follows if
 * one is needed. The callback is a single static slot, so the latest setCallback replaces any
 * earlier one, and a callback set after the posted notification runs is not called for that
 * launch.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.s10.camera.for_.galaxy.s10.common.utils.CountryLocator;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.PushStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.Set;

public class AlbumEditLauncher {
    /**
     * Read on the main thread when the posted runnable runs, not when launch is called; null means
     * nobody is notified.
     */
    private static AlbumLaunchCallback callback;

    public static void launch(final Intent intent) {
        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("AlbumEditConfirmPresenter - launchData") {
            @Override
            public void doWork() {
                OxygenSuitModelProxy.getInstance().executeLoadDataSource(getOxygenSuitType());
                // Ordered after the oxygen-suit load, so the selection from the intent extra is
                // made once that source has been loaded.
                AlbumEditLauncher.applyIntentData(intent);
                AtmosphereModelProxy.getInstance().executeLoadDataSource(getAtmosphereType());
                FacePartModelProxy.getInstance().loadDataSource(getFacePartType());
                // The handler posts to the main looper, so onLaunchFinished runs on the UI thread
                // even though the loading ran on a worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLaunchFinished();
                        }
                    }
                });

                // Runs on the worker after the notification is posted, so the callback may fire
                // before the lookup starts or finishes.
                if (CountryLocator.needsRelocation()) {
                    CountryLocator.locate(null);
                }
            }
        });
    }

    public static void setCallback(AlbumLaunchCallback callback) {
        AlbumEditLauncher.callback = callback;
    }

    /**
     * A null intent skips both the selection and the launch report, and a missing push extra reads
     * as false.
     */
    private static void applyIntentData(Intent intent) {

        if (intent != null) {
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

    private static OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    private static AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    private static FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    public interface AlbumLaunchCallback {
        void onLaunchFinished();
    }
}
