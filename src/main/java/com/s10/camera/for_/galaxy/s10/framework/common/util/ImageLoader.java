package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image loading through Glide: thumbnails from assets or files into views, and pictures as
 * drawables for code.
 */
public class ImageLoader {

    private static final String ASSET_URI = "file:///android_asset/";
    private static final String FILE_URI = "file://";
    private static final ImageLoader INSTANCE = new ImageLoader();

    public interface OnBitmapLoadedListener {
        void onLoaded(Drawable drawable);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** The uri of an asset path (an asset uri is returned as it is). */
    public static String getAssetUri(String path) {
        if (path == null || path.startsWith(ASSET_URI)) {
            return path;
        }
        return ASSET_URI + path;
    }

    /** The uri of a file path (a uri is returned as it is). */
    public static String getFileUri(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return FILE_URI + path;
    }

    /** Shown while loading (loadingRes) and on failure (errorRes); 0 means none. */
    public RequestOptions createOptions(int loadingRes, int errorRes) {
        RequestOptions options = new RequestOptions();
        if (loadingRes != 0) {
            options = options.placeholder(loadingRes);
        }
        if (errorRes != 0) {
            options = options.error(errorRes);
        }
        return options;
    }

    public RequestOptions getRequestOptions(int loadingRes, int errorRes) {
        return createOptions(loadingRes, errorRes);
    }

    /** Loads at most width x height pixels. */
    public RequestOptions createPlaceholderOptions(int width, int height) {
        return new RequestOptions().override(width, height);
    }

    /** Center-cropped (circle-cropped when circle) with loading and error images. */
    public RequestOptions createCircleOptions(int loadingRes, int errorRes, boolean circle) {
        RequestOptions options = createOptions(loadingRes, errorRes);
        return circle ? options.circleCrop() : options.centerCrop();
    }

    public void load(ImageView view, String uri, RequestOptions options) {
        Glide.with(view.getContext()).load(uri).apply(options).into(view);
    }

    public void loadImage(ImageView view, String uri, RequestOptions options) {
        load(view, uri, options);
    }

    public void display(ImageView view, String uri, RequestOptions options) {
        load(view, uri, options);
    }

    /** Loads uri as a drawable and hands it to the listener on the main thread. */
    public void loadDrawable(Context context, String uri, RequestOptions options, final OnBitmapLoadedListener listener) {
        Glide.with(context).load(uri).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (listener != null) {
                    listener.onLoaded(resource);
                }
            }
        });
    }

    /** Frees Glide's memory cache. */
    public static void release(Context context) {
        Glide.get(context).clearMemory();
    }
}
