/*
 * Shows a progress dialog with an animated image and an optional title. Width, title and
 * single-line values set before onCreate are kept in fields and replayed at the end of onCreate,
 * because the views do not exist until then; later calls go straight to the views. onCreate sets
 * an image decoded from assets. When DrawableCache already holds an animation for the same name,
 * that animation replaces the image after it attaches; otherwise the dialog registers itself with
 * the cache, and setAnimation is its callback method. show starts the current animation and
 * dismiss stops it.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.apng.ApngUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.cache.DrawableCache;

import java.io.IOException;
import java.io.InputStream;

import net.ellerton.japng.error.PngException;

public class LoadingDialog extends AlertDialog implements DrawableCache.Callback {
    private static final String TAG = "a";
    private int width;
    private TextView title;
    private ImageView image;
    private boolean singleLine = true;
    private String message;

    public LoadingDialog(Context context) {
        super(context, R.style.progressdialog);
    }

    public void setWidth(int width) {
        applyWidth(width);
    }

    /**
     * Before onCreate the value is only stored. Afterwards values of 0 or less are ignored, so the
     * default 0 keeps the layout's title width.
     */
    private void applyWidth(int width) {
        if (title != null) {
            if (width > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                layoutParams.width = width;
                title.setLayoutParams(layoutParams);
            }
        } else {
            this.width = width;
        }
    }

    /**
     * After onCreate, a null or empty title hides the view. A later non-empty title sets the text
     * but does not make the view visible again.
     */
    public void setTitleText(String title) {
        if (this.title != null) {
            if (!TextUtils.isEmpty(title)) {
                this.title.setText(title);
            } else {
                this.title.setVisibility(View.GONE);
            }
        } else {
            this.message = title;
        }
    }

    public void setSingleLine(boolean singleline) {
        if (title != null) {
            title.setSingleLine(singleline);
        } else {
            singleLine = singleline;
        }
    }

    @Override
    public void dismiss() {
        // The spinner is stopped when it has been set; the dialog is dismissed either way.
        if (isShowing()) {
            try {
                if (image.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) image.getDrawable()).stop();
                }
            } catch (Throwable t) {
                Debug.b(TAG, t);
            }
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_progress);
        title = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.imgv_dialog);
        final AnimationDrawable animationDrawable = DrawableCache.getInstance().get("common_loading.png");
        if (animationDrawable == null) {
            // No cached animation yet, so this dialog is registered under the asset name;
            // setAnimation is this class's DrawableCache.Callback method.
            DrawableCache.getInstance().put("common_loading.png", this);
        } else {
            // The cached drawable is set only after the image attaches, and then through a post,
            // so it replaces the asset image set below rather than being overwritten by it.
            image.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (image == null) return;
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            if (image == null) return;
                            image.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }

        try {
            // Decoded on every onCreate, whatever the cache holds. A failed open or decode goes to
            // Debug.a, and the image keeps whatever the layout gave it.
            InputStream gif = getContext().getAssets().open("common_loading.png");
            Drawable drawable = ApngUtils.decodeDrawable(getContext(), gif);
            image.setImageDrawable(drawable);
        } catch (IOException e) {
            Debug.a(TAG, "onCreate IOException :" + e.getMessage());
            e.printStackTrace();
        } catch (PngException e) {
            Debug.a(TAG, "onCreate PngException :" + e.getMessage());
            e.printStackTrace();
        }

        // Replays values stored before the views existed; setWidth now applies only if a positive
        // width was stored.
        setSingleLine(singleLine);
        setTitleText(message);
        setWidth(width);
    }

    @Override
    public void show() {
        try {
            if (!isShowing()) {
                // super.show() must come first, because on the first show it runs onCreate, which
                // sets image. If the drawable is not an AnimationDrawable the cast throws, and the
                // Throwable catch passes it to Debug.c, so the dialog shows without animating.
                super.show();
                AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
                animationDrawable.start();
            }
        } catch (Throwable t) {
            Debug.c(t);
        }

    }

    @Override
    public void setTitle(int titleId) {
        // Routed through setTitleText, so a title id set before onCreate is stored like a string
        // title.
        String msg = BaseApplication.a().getResources().getString(titleId);
        setTitleText(msg);
    }

    @Override
    public void setAnimation(final AnimationDrawable animationDrawable) {
        // Dropped when called before onCreate, since image is still null. Otherwise it is posted,
        // so the drawable is set and started on the view's thread.
        if (animationDrawable != null && image != null) {
            image.post(new Runnable() {
                @Override
                public void run() {
                    if (image == null) return;
                    image.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
            });
        }
    }
}
