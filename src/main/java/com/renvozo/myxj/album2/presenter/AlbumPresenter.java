/*
 * Holds the album's selection between the view and the host: checkedItems in pick order, capped by
 * maxSelectable from the spec, and kept across recreation through a Bundle. Grid cells ask
 * getCheckedIndex and isSelectable, while check and uncheck change the list and tell the view to
 * repaint. confirm hands the view the picks plus the paths of the unpicked images of mediaList.
 */
package com.renvozo.myxj.album2.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.AlbumContract;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;

import java.util.ArrayList;

/**
 * Keeps the picked images of the album in the order they were checked.
 */
public class AlbumPresenter extends AlbumContract.Presenter {
    private static final String KEY_CHECKED = "KEY_CHECKED_ITEMS";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<AlbumMediaItem> checkedItems = new ArrayList<>();
    private ArrayList<AlbumMediaItem> mediaList = new ArrayList<>();
    /**
     * Used until init supplies a spec; a null spec keeps it.
     */
    private int maxSelectable = 1;

    @Override
    public void init(SelectionSpec spec, Bundle savedInstanceState) {
        if (spec != null) {
            maxSelectable = spec.getMaxSelectable();
        }
        if (savedInstanceState != null) {
            ArrayList<AlbumMediaItem> saved = savedInstanceState.getParcelableArrayList(KEY_CHECKED);
            if (saved != null) {
                // The restored list replaces the current one, so picks survive recreation.
                checkedItems = saved;
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putParcelableArrayList(KEY_CHECKED, checkedItems);
    }

    /**
     * 1-based position among the checked items, Integer.MIN_VALUE when not checked.
     */
    @Override
    public int getCheckedIndex(AlbumMediaItem item) {
        int index = checkedItems.indexOf(item);
        // The 1-based number is what CheckView shows, and MIN_VALUE reads as unchecked there.
        return index < 0 ? Integer.MIN_VALUE : index + 1;
    }

    @Override
    public void check(AlbumMediaItem item) {
        if (!isViewAttached()) {
            return;
        }
        // A refused pick only shows the limit tip; nothing is added.
        if (!isSelectable(item)) {
            getView().showMaxSizeTip(maxSelectable);
            return;
        }
        // Keeps the same item from being counted twice.
        if (!checkedItems.contains(item)) {
            checkedItems.add(item);
        }
        getView().updateThumbItem(checkedItems.size(), maxSelectable, item);
        getView().onMediaSelected(item);
    }

    @Override
    public void uncheck(AlbumMediaItem item) {
        // The item is removed even with no view attached, so the state is right when a view
        // returns.
        checkedItems.remove(item);
        if (isViewAttached()) {
            // the numbers of the remaining items shift, so the whole grid is repainted
            getView().updateThumbItem(checkedItems.size(), maxSelectable, null);
        }
    }

    @Override
    public boolean isSelectable(AlbumMediaItem item) {
        // With a max of 3 and three checked, a new item is refused, but an already checked one
        // stays selectable.
        return checkedItems.contains(item) || checkedItems.size() < maxSelectable;
    }

    @Override
    public boolean isChecked(AlbumMediaItem item) {
        return checkedItems.contains(item);
    }

    @Override
    public void setMediaList(ArrayList<AlbumMediaItem> items) {
        mediaList = items == null ? new ArrayList<AlbumMediaItem>() : items;
    }

    /**
     * Runs on the loading thread; the bucket list is refreshed on the main thread.
     */
    @Override
    public void loadAlbum() {
        // View calls must run on the UI thread, so this is posted to the main looper; the attach
        // check runs when the post runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    getView().refreshBuckets();
                }
            }
        });
    }

    @Override
    public void confirm() {
        if (!isViewAttached() || checkedItems.isEmpty()) {
            return;
        }
        ArrayList<String> unselected = new ArrayList<>();
        // Only images of the last list given to setMediaList count as unselected.
        for (AlbumMediaItem item : mediaList) {
            if (!checkedItems.contains(item)) {
                unselected.add(item.getImagePath());
            }
        }
        // A copy is passed, so later checks do not change the host's list.
        getView().onAlbumConfirm(new ArrayList<>(checkedItems), unselected, AlbumCallBack.AlbumOriginEnum.ALBUM);
    }
}
