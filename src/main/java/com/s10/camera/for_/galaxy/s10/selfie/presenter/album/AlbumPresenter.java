package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import com.s10.camera.for_.galaxy.s10.selfie.contract.image.EmptyContract;

/**
 * EmptyPresenter - Empty implementation
 */
public class AlbumPresenter extends EmptyContract.EmptyPresenter {
}
