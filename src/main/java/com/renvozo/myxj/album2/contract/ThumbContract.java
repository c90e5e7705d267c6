/*
 * The MVP contract of the thumbnail grid. The presenter takes a SelectionSpec, switches the
 * current bucket and reloads media. The view shows the bucket, title and media list, can clear or
 * scroll to the top, and is told when the selection changes.
 */
package com.renvozo.myxj.album2.contract;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.model.SelectionSpec;

import java.util.ArrayList;

public interface ThumbContract {

    interface ThumbView extends MvpView {

        void setBucket(AlbumBucketItem item);

        void setTitle(String title);

        void updateMedia(ArrayList<AlbumMediaItem> list);

        void requestReload();

        void clearMedia();

        void scrollToTopIfNeeded();

        void onSelectionChanged();

        /**
         * Called on the loading thread before the media list is read.
         */
        void loadMedia();
    }

    /**
     * The presenter owns the current bucket; getCurrentBucket returns whatever switchBucket last
     * set.
     */
    abstract class PresenterApi extends MvpPresenter<ThumbView> {

        public abstract void setSpec(SelectionSpec spec);

        public abstract void switchBucket(AlbumBucketItem item);

        public abstract AlbumBucketItem getCurrentBucket();

        public abstract void reloadMedia();
    }
}
