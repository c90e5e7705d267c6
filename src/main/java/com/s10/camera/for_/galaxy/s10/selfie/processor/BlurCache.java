/*
 * Caches one blurred NativeBitmap as a temporary file under the "BlurCache" cache root, in a
 * subDir folder, with a file name built from the key. saveBitmapAsync writes the image through a
 * TaskDispatcher task and recycles it. The volatile saving flag blocks a second write and makes
 * exists report false until the write ends. loadBitmap reads the file back, and deleteCache or the
 * static clearCache remove this subDir folder or the whole root in the background.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.PathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.selfie.util.cache.Cacheable;

import java.io.File;

public class BlurCache implements Cacheable {
    /**
     * Set under the object lock when a save starts and cleared on the worker thread when it ends;
     * volatile so that exists sees the change without locking.
     */
    private volatile boolean saving;
    private String subDir;
    private String key;

    public BlurCache(String subDir, String key) {
        this.subDir = subDir;
        this.key = key;
    }

    public static String getBlurCacheDir() {
        return PathUtil.getCacheFilePath(OxygenApplication.getContext(), "BlurCache");
    }

    /**
     * Removes the cache root for every BlurCache at once, and runs on the default executor rather
     * than the TaskDispatcher.
     */
    public static void clearCache() {
        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("BlurCacheClear") {
            @Override
            public void doWork() {
                File dir = new File(getBlurCacheDir());
                com.renvozo.library.util.d.FileUtils.deleteDir(dir, true);
            }
        });
    }

    /**
     * Example: subDir "a" and key "k1" give <root>/a/blur_k1.tmp, so two caches with the same
     * subDir and key share one file.
     */
    public String getCacheFilePath() {
        return getDirPath() + "/blur_" + key + ".tmp";
    }

    /**
     * A call made while a save is pending returns at once, so that bitmap is neither written nor
     * recycled here.
     */
    public synchronized void saveBitmapAsync(final NativeBitmap bitmap) {
        if (saving) {
            return;
        }
        saving = true;
        final SyncTask task = new SyncTask("BlurCacheBitmap") {
            @Override
            public Object doInBackground() {
                // The folder is created before the validity check, so it exists even for an
                // invalid bitmap. A valid bitmap is recycled after writing and must not be used by
                // the caller afterwards. The flag is reset in both cases.
                com.renvozo.library.util.d.FileUtils.mkdirs(getDirPath());
                if (BitmapUtil.isValid(bitmap)) {
                    CacheUtil.image2cache(bitmap, getCacheFilePath());
                    BitmapUtil.recycleBitmap(bitmap);
                }
                saving = false;
                return null;
            }
        };
        TaskDispatcher.getInstance().submit(task);
    }

    public String getDirPath() {
        return getBlurCacheDir() + "/" + subDir;
    }

    public synchronized boolean isSaving() {
        return saving;
    }

    public synchronized NativeBitmap loadBitmap() {
        return CacheUtil.cache2image(getCacheFilePath());
    }

    /**
     * Returns false while a save is in progress, so a caller that checks first does not load a
     * file that is still being written.
     */
    public boolean exists() {
        return !saving && com.renvozo.library.util.d.FileUtils.exists(getCacheFilePath());
    }

    /**
     * Deletes the whole subDir folder, which removes the files of every key stored in it, not just
     * this key's file.
     */
    public synchronized void deleteCache() {
        SyncTask task = new SyncTask("BlurCacheClear") {
            @Override
            public Object doInBackground() {
                File dir = new File(getDirPath());
                com.renvozo.library.util.d.FileUtils.deleteDir(dir,true);
                return null;
            }
        };
        TaskDispatcher.getInstance().submit(task);
    }

    /**
     * Cacheable hook; hands off to the background folder deletion.
     */
    @Override
    public void clear() {
        deleteCache();
    }
}
