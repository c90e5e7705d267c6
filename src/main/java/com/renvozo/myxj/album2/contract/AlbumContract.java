/*
 * The MVP contract of the album screen. The Presenter declares the selection operations (check,
 * uncheck, isChecked, isSelectable, getCheckedIndex), loading, confirming, and state keeping.
 * State comes in through init's savedInstanceState and goes out through saveState's outState. View
 * receives the results: loading and error display, bucket switching, thumbnail updates, the
 * size-limit tip, check changes and the final confirmation.
 */
package com.renvozo.myxj.album2.contract;

import android.os.Bundle;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;

import java.util.ArrayList;

public interface AlbumContract {

    interface View extends MvpView {

        void switchToBucket(boolean show);

        void showBucketList();

        void showMaxSizeTip(int maxSize);

        /**
         * The type argument tells the view which kind of thumbnail update is meant.
         */
        void updateThumbItem(int position, int type, AlbumMediaItem item);

        void onLoadError();

        void showLoading();

        /**
         * Hides the loading dialog.
         */
        void disableMotionSplittingOnce();

        void refreshBuckets();

        void onMediaListLoaded(ArrayList<AlbumMediaItem> items);

        void loadMedia();

        void onAlbumEnter();

        boolean isMediaChecked(AlbumMediaItem item);

        void onMediaChecked(AlbumMediaItem mediaItem);

        void onMediaUnchecked(AlbumMediaItem mediaItem);

        void onMediaSelected(AlbumMediaItem item);

        /**
         * Selected items arrive as AlbumMediaItem objects, unselected ones only as strings,
         * together with the album origin.
         */
        void onAlbumConfirm(ArrayList<AlbumMediaItem> selectedAlbumItems, ArrayList<String> unSelectedImages,
                            AlbumCallBack.AlbumOriginEnum albumOriginType);

        void showErrorTip(String error);
    }

    abstract class Presenter extends MvpPresenter<View> {

        /**
         * Bundle-based state pairs with saveState: what saveState writes to outState is expected
         * back here.
         */
        public abstract void init(SelectionSpec spec, Bundle savedInstanceState);

        public abstract void saveState(Bundle outState);

        public abstract int getCheckedIndex(AlbumMediaItem item);

        public abstract void check(AlbumMediaItem item);

        public abstract void uncheck(AlbumMediaItem item);

        public abstract boolean isSelectable(AlbumMediaItem item);

        public abstract boolean isChecked(AlbumMediaItem item);

        public abstract void setMediaList(ArrayList<AlbumMediaItem> items);

        public abstract void loadAlbum();

        public abstract void confirm();
    }
}
