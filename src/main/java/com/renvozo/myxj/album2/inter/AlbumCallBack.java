package com.renvozo.myxj.album2.inter;

import android.widget.ImageView;

import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;

import java.util.ArrayList;

/**
 * Implemented by the activity that hosts AlbumFragment.
 */
public interface AlbumCallBack {

    /**
     * The bucket list came up.
     */
    void onAlbumOpened();

    /**
     * The bucket list went away.
     */
    void onAlbumLoaded(boolean show);

    void closeAlbum();

    void onBucketSelected(AlbumBucketItem bucketItem);

    void onMediaItemClick(AlbumMediaItem item, ImageView view);

    void onMediaSelected(AlbumMediaItem item);

    void onAlbumConfirm(ArrayList<AlbumMediaItem> items, ArrayList<String> unselectedPaths, AlbumOriginEnum origin);

    enum AlbumOriginEnum {
        ALBUM
    }
}
