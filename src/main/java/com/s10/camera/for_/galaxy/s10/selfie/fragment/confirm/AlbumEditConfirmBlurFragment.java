/*
 * Album-editing version of the blur confirm panel. It swaps in its own layout, a lazily created
 * BlurAlbumPresenter and an AlbumBlurAdapter, and uses newInstance2 to pass an initial defocus id
 * and strength through fragment arguments.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AlbumBlurAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.BlurAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.BlurContract;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.BlurAlbumPresenter;

import java.util.ArrayList;

public class AlbumEditConfirmBlurFragment extends SelfieConfirmBlurFragment {

    private BlurAlbumPresenter blurPresenter;
    public static final String TAG = "AlbumEditConfirmBlurFragment";

    /**
     * Stores the defocus id and alpha under "KEY_DEFOCUS_ID" and "KEY_DEFOCUS_ALPHA". This class
     * never reads them back itself, so any reader must use these exact keys.
     */
    public static AlbumEditConfirmBlurFragment newInstance2(String defocusId, int defocusAlpha) {
        AlbumEditConfirmBlurFragment fragment = new AlbumEditConfirmBlurFragment();
        Bundle args = new Bundle();
        args.putString("KEY_DEFOCUS_ID", defocusId);
        args.putInt("KEY_DEFOCUS_ALPHA", defocusAlpha);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_blur_fragment, container, false);
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public BlurContract.BlurPresenter newPresenter() {
        // The presenter is created once and reused by createPresenter.
        if (blurPresenter == null) {
            blurPresenter = new BlurAlbumPresenter();
        }
        return blurPresenter;
    }

    @Override
    protected BlurAdapter createAdapter() {
        // The adapter starts with an empty, mutable list tied to the current activity.
        return new AlbumBlurAdapter(getActivity(), new ArrayList<>());
    }
}
