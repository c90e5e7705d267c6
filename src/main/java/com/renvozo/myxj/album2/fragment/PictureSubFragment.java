/*
 * Shows one album media item as a zoomable picture with a countable check badge, and forwards taps
 * on the picture and the badge to the enclosing host. The item comes from the arguments bundle
 * built by newInstance, or from saved state after recreation, and onCreate restores it before
 * onCreateView builds the view. The host is taken from the parent fragment in onAttach. When the
 * parent is not an AlbumHost, the host stays null: taps do nothing, the badge visibility is left
 * alone, and the check number falls back to Integer.MIN_VALUE.
 */
package com.renvozo.myxj.album2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.adapter.AlbumPageContract;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.widget.CheckView;
import com.renvozo.widget.layeredimageview.layer.ImageMatrixLayer;
import com.s10.camera.for_.galaxy.s10.common.fragment.BaseFragment;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ImageLoader;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.layerimage.GestureImageView;

public class PictureSubFragment extends BaseFragment {
    private AlbumMediaItem mediaItem;
    private GestureImageView pictureView;
    private CheckView checkView;
    private AlbumPageContract.AlbumHost host;

    /**
     * The item is stored under KEY_MEDIA_ITEM, the same key that onCreate and onSaveInstanceState
     * use, so a new fragment and a rebuilt one find it in the same place.
     */
    public static PictureSubFragment newInstance(AlbumMediaItem item) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_MEDIA_ITEM", item);
        PictureSubFragment fragment = new PictureSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(@NonNull View rootView) {
        pictureView = rootView.findViewById(R.id.giv_picture_sub);
        checkView = rootView.findViewById(R.id.cv_picture_sub);

        pictureView.setDoubleTapAction(ImageMatrixLayer.DoubleTapAction.SCALE_MAX_OR_RESTORE);
        checkView.setAlpha(0.8f);
        checkView.setCountable(true);
        // Runs only after checkView has been found, because initOnFirstStart does nothing while
        // checkView is still null.
        initOnFirstStart();
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != host) host.onCheckClick(checkView);
            }
        });

        // A single tap on the picture notifies the host and also flips the badge between VISIBLE
        // and GONE, so the badge hides and returns on alternate taps; without a host neither
        // happens.
        pictureView.setOnClickListener2(new GestureImageView.OnImageClickListener() {
            @Override
            public void onImageClick(GestureImageView imageView) {
                if (null != host) {
                    host.onImageClick(imageView);
                    toggleCheckView(checkView);
                }
            }
        });

        // mediaItem must already be set by onCreate here, because its image path is read without a
        // null check.
        ImageLoader.getInstance().display(
                pictureView, ImageLoader.getFileUri(mediaItem.getImagePath()),
                ImageLoader.getInstance().createCircleOptions(
                        R.drawable.album_gallery_empty_photo_ic, R.drawable.album_gallery_empty_photo_ic, true));
        // Applied last, so the host's isCheckHidden decides the badge's starting visibility once
        // the view is built.
        updateCheckVisibility();
    }

    private void toggleCheckView(CheckView checkView) {
        checkView.setVisibility(checkView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void updateCheckVisibility() {
        if (null == host || null == checkView) return;
        checkView.setVisibility(host.isCheckHidden() ? View.GONE : View.VISIBLE);
    }

    public void initOnFirstStart() {
        if (null != checkView) {
            // Integer.MIN_VALUE is passed as the checked number when there is no host, the same
            // value ThumbFragment.getCheckedIndex returns when it has no callback.
            checkView.setCheckedNum(null != host ? host.getCheckedIndex(mediaItem) : Integer.MIN_VALUE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment f = getParentFragment();
        if (f instanceof AlbumPageContract.AlbumHost) {
            host = (AlbumPageContract.AlbumHost) f;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments; with neither, mediaItem stays null.
        if (null == savedInstanceState) {
            if (null == getArguments()) return;
            savedInstanceState = getArguments();
        }
        mediaItem = savedInstanceState.getParcelable("KEY_MEDIA_ITEM");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album2_picture_sub_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mediaItem) {
            outState.putParcelable("KEY_MEDIA_ITEM", mediaItem);
        }
    }
}
