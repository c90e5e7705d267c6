/*
 * Builds an alert dialog whose message is split into a body and a trailing remark, shown in two
 * text views of a fixed layout. The builder constructor picks that layout and a full width.
 * onViewCreated then fills both text views from the message. create() swaps in a rounded title
 * background bitmap and sizes the window to full width with content height.
 */
package com.s10.camera.for_.galaxy.s10.widget.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapValidator;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;

public class CoreUserAlertDialog extends CommonDialog {
    public static class CoreUserAlertDialogBuilder extends Builder {
        public CoreUserAlertDialogBuilder(Context context) {
            super(context);
            // The layout must contain R.id.message and R.id.tv_remark, which onViewCreated uses
            // without null checks, and R.id.iv_title_left_bg, which create() checks before use.
            layoutRes = R.layout.coreuser_dialog_alert;
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }


        @Override
        protected void onViewCreated(View view) {
            super.onViewCreated(view);
            //最后一行作为备注，其余行作为正文
            String[] contents = message.split("\n");
            // String.split drops trailing empty strings, so "A\nB\n" becomes ["A","B"]. "A\nB\nC"
            // puts "A\nB" in the body and "C" in the remark, while a one-line message leaves both
            // views as the parent builder set them.
            if(contents.length >= 2){
                StringBuilder builder = new StringBuilder();
                for(int i = 0; i < contents.length -1; ++i) {
                    builder.append(contents[i]);
                    //换行
                    if(i != contents.length - 2){
                        // The newline is skipped after index length - 2, the last body line, so
                        // the body never ends in a line break.
                        builder.append("\n");
                    }
                }
                TextView messageTv =   view.findViewById(R.id.message);
                messageTv.setText(builder);

                TextView remarkTv =   view.findViewById(R.id.tv_remark);
                remarkTv.setText(contents[contents.length - 1]);
            }
        }

        @Override
        public CommonDialog create() {
            CommonDialog dialog = super.create();
            ImageView bgImage = dialog.findViewById(R.id.iv_title_left_bg);
            if (bgImage != null) {
                // The cast assumes the resource is a BitmapDrawable; any other drawable type
                // throws ClassCastException here.
                Bitmap bgBitmap =((BitmapDrawable) com.renvozo.library.util.a.ResUtils.getDrawable(R.drawable.dialog_coreuser_left_bg)).getBitmap();
                Bitmap bitmap = BitmapValidator.getRoundedBitmap(347120, bgBitmap, com.renvozo.library.util.c.DeviceHelper.dpToPx(6.0F));
                // Both branches set an image, so when the processed bitmap fails the isAvailable
                // check the plain resource is shown rather than an empty view.
                if (com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
                    bgImage.setImageBitmap(bitmap);
                } else {
                    bgImage.setImageResource(R.drawable.dialog_coreuser_left_bg);
                }
            }

            Window window = dialog.getWindow();
            if(window != null){
                // The window exists only after super.create(), so the size is applied here and not
                // in the builder constructor.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            return dialog;
        }
    }

    protected CoreUserAlertDialog() {
        super(null, 0);
    }
}
