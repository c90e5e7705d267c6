/*
 * Lazily created singleton that prepares files for skeleton detection. On a background task it
 * copies a configuration file, a resource folder and three model files from app assets into the
 * app's external files directory, skips anything already present, and hands back their absolute
 * paths through callbacks. requestSupport wraps CameraSupportChecker: it runs the first check on a
 * background task and posts the result to the main thread. getConfigPath gives the config path
 * without copying, so callers that need the file to exist go through requestSkeletonConfig first.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.skeleton;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.d.FileUtils;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.async.BackgroundTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.async.TaskBuilder;

import java.io.File;
import java.io.IOException;

public class SkeletonModelHelper {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile SkeletonModelHelper instance;

    /**
     * Bound to the main looper. Only requestSupport uses it, to deliver its result on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SkeletonModelHelper() {
    }

    public static SkeletonModelHelper getInstance() {
        if (instance == null) {
            synchronized (SkeletonModelHelper.class) {
                if (instance == null) {
                    instance = new SkeletonModelHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The callback runs from the background task itself, not through the handler. It is never
     * called when the external files directory is unavailable, when the target folder cannot be
     * made, or when listing the asset folder throws.
     */
    public void requestSkeletonConfig(final ConfigPathCallback callback) {
        TaskBuilder.create(new BackgroundTask("SkeletonModelHelper - requestSkeletonConfig") {
            @Override
            protected void doInBackground() {
                Application app = BaseApplication.a();
                File extRootDir = app.getExternalFilesDir(null);
                if (extRootDir == null)
                    return;

                File configFile = new File(extRootDir, "selfie/skeleton/configuration.plist");
                // The shortcut below tests only that the config file and the res folder exist, not
                // what the folder holds, so an existing res folder counts as fully copied.
                File resDir = new File(extRootDir, "selfie/skeleton/res");

                //如果文件已存在： 直接回调
                if (configFile.exists() && resDir.exists()) {
                    if (callback != null) callback.onConfigReady(configFile.getAbsolutePath());
                    return;
                }

                //否则创建空目录
                File destDir = new File(extRootDir, "selfie/skeleton");
                // Any exception from mkdirs is swallowed and treated as failure, which ends the
                // task with no callback.
                boolean destDirExist = false;
                try {
                    destDirExist = destDir.exists() || destDir.mkdirs();
                } catch (Exception e) {
                }
                if (!destDirExist) return;

                //复制配置文件
                if (!configFile.exists()) {
                    // Each piece is copied only if missing, so an existing config file is kept
                    // when only the res folder needs copying.
                    com.renvozo.library.util.d.FileUtils.copyAsset(app, "selfie/skeleton/configuration.plist"
                            , configFile.getAbsolutePath()
                    );
                }

                //复制res目录下的资源
                if (!resDir.exists()) {
                    AssetManager assetManager = app.getAssets();
                    try {
                        String[] files = assetManager.list("selfie/skeleton/res");
                        // If list returns null, the copy loop is skipped but the callback below
                        // still fires.
                        if (files != null) {
                            FileUtils.mkdirs(resDir.getAbsolutePath());
                            for (String fromFileName : files) {
                                FileUtils.copyAsset(app, String.format(""
                                                , "selfie/skeleton/res", fromFileName)
                                        , String.format(""
                                                , resDir.getAbsolutePath(), fromFileName)
                                );
                            }
                        }
                    } catch (IOException e) {
                        Debug.c(e);
                        // Returns after logging, so the callback is not called when the asset
                        // folder cannot be listed.
                        return;
                    }
                }

                //回调
                if (callback != null) callback.onConfigReady(configFile.getAbsolutePath());
            }

        }).execute();
    }

    /**
     * Follows the same flow as requestSkeletonConfig, but for the three model files. The callback
     * receives the pose, rcnn and rpn paths in that order, from the background task.
     */
    public void requestModel(final ModelPathsCallback callback) {
        TaskBuilder.create(new BackgroundTask("SkeletonModelHelper - requestModel") {
            @Override
            protected void doInBackground() {
                Application app = BaseApplication.a();
                File extRootDir = app.getExternalFilesDir(null);
                if (extRootDir == null)
                    return;
                File destPoseFile = new File(extRootDir, "HumanPostureModels/v0.4.19_pose_compress_99af.bin");
                File destRcnnFile = new File(extRootDir, "HumanPostureModels/v0.4.19_rcnn_compressed_2ec7.bin");
                File destRpnFile = new File(extRootDir, "HumanPostureModels/v0.4.19_rpn_compressed_8691.bin");

                //如果文件已存在： 直接回调
                if (destPoseFile.exists() && destRcnnFile.exists() && destRpnFile.exists()) {
                    // The shortcut applies only when all three files exist. Otherwise only the
                    // missing files are copied, and existing ones stay untouched.
                    if (callback != null) callback.onModelReady(destPoseFile.getAbsolutePath(),
                            destRcnnFile.getAbsolutePath(), destRpnFile.getAbsolutePath());
                    return;
                }

                //否则创建空目录
                File destDir = new File(extRootDir, "HumanPostureModels");
                boolean destDirExist = false;
                try {
                    destDirExist = destDir.exists() || destDir.mkdirs();
                } catch (Exception e) {
                }
                if (!destDirExist) return;

                //复制模型文件
                if (!destPoseFile.exists()) {
                    com.renvozo.library.util.d.FileUtils.copyAsset(app, "HumanPostureModels/v0.4.19_pose_compress_99af.bin"
                            , destPoseFile.getAbsolutePath()
                    );
                }
                if (!destRcnnFile.exists()) {
                    com.renvozo.library.util.d.FileUtils.copyAsset(app, "HumanPostureModels/v0.4.19_rcnn_compressed_2ec7.bin"
                            , destRcnnFile.getAbsolutePath()
                    );
                }
                if (!destRpnFile.exists()) {
                    com.renvozo.library.util.d.FileUtils.copyAsset(app, "HumanPostureModels/v0.4.19_rpn_compressed_8691.bin"
                            , destRpnFile.getAbsolutePath()
                    );
                }

                //回调
                if (callback != null) callback.onModelReady(destPoseFile.getAbsolutePath(),
                        destRcnnFile.getAbsolutePath(), destRpnFile.getAbsolutePath());

            }
        }).execute();
    }

    public void requestSupport(final SupportCallback callback) {
        // When no result is cached, isSupported (which then runs the GL checks) is called on a
        // background task, and the answer is posted to the main thread. Otherwise isSupported
        // answers from the cache or from the failed gate, and the callback runs synchronously on
        // the caller's thread.
        if (CameraSupportChecker.isUnchecked()) {
            TaskBuilder.create(new BackgroundTask("SkeletonModelHelper - requestSupport") {
                @Override
                protected void doInBackground() {
                    final boolean result = CameraSupportChecker.isSupported();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onSupportResult(result);
                        }
                    });
                }
            }).execute();
        } else {
            if (callback != null) callback.onSupportResult(CameraSupportChecker.isSupported());
        }
    }


    public String getConfigPath() {
        Application app = BaseApplication.a();
        File extRootDir = app.getExternalFilesDir(null);
        // Returns null when the external files directory is unavailable. Otherwise it returns the
        // path whether or not the file has been copied.
        if (extRootDir == null) return null;

        File configFile = new File(extRootDir, "selfie/skeleton/configuration.plist");
        return configFile.getAbsolutePath();
    }

    public interface SupportCallback {
        void onSupportResult(boolean support);
    }

    public interface ConfigPathCallback {
        void onConfigReady(String configPath);
    }

    public interface ModelPathsCallback {
        void onModelReady(String posePath, String rcnnPath, String rpnPath);
    }

}
