/*
 * Shows the images of one bucket. switchBucket records it, and reloadMedia loads its images on a
 * shared background thread, then posts the result to the view on the main thread. A null bucket
 * stands for the "all" bucket, which is looked up on the first load and then kept.
 */
package com.renvozo.myxj.album2.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.ThumbContract;
import com.renvozo.myxj.album2.model.AlbumLoader;
import com.renvozo.myxj.album2.model.SelectionSpec;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads the images of the current bucket ("all" until one is picked) off the main thread.
 */
public class ThumbPresenter extends ThumbContract.PresenterApi {
    /**
     * One static single-thread executor, so loads from every instance run one at a time in submit
     * order.
     */
    static final Executor LOADER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SelectionSpec spec;
    private AlbumBucketItem currentBucket;

    @Override
    public void setSpec(SelectionSpec spec) {
        this.spec = spec;
    }

    @Override
    public void switchBucket(AlbumBucketItem item) {
        currentBucket = item;
        if (isViewAttached()) {
            getView().setBucket(item);
        }
        reloadMedia();
    }

    @Override
    public AlbumBucketItem getCurrentBucket() {
        return currentBucket;
    }

    @Override
    public void reloadMedia() {
        // Snapshot used later to tell whether another switch happened in the meantime.
        final AlbumBucketItem bucket = currentBucket;
        final Context context = BaseApplication.getApplication();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the loader thread, not the main thread.
                ThumbContract.ThumbView view = getView();
                if (view != null) {
                    view.loadMedia();
                }
                AlbumBucketItem shown = bucket;
                if (shown == null) {
                    // loadBuckets always puts the "all" bucket at index 0, so this works even with
                    // no images.
                    shown = AlbumLoader.loadBuckets(context).get(0);
                }
                final AlbumBucketItem result = shown;
                final ArrayList<AlbumMediaItem> list = AlbumLoader.loadMedia(context, shown.getBucketId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the bucket was switched after this load
                        // started, so a slow older load never overwrites a newer one.
                        if (!isViewAttached() || currentBucket != bucket) {
                            return;
                        }
                        // Stores the resolved bucket so the next reload skips the bucket lookup.
                        currentBucket = result;
                        getView().setBucket(result);
                        getView().updateMedia(list);
                    }
                });
            }
        });
    }
}
