package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

/**
 * 未重写任何方法，沿用 BlurItemLoadPresenter 的实现
 */
public class BlurAlbumPresenter extends BlurItemLoadPresenter {

}
