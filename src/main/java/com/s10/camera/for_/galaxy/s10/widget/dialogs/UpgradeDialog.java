/*
 * Builds an upgrade dialog on the common dialog builder, keeping its layout and content and
 * adjusting the result after creation. create() replaces the title background with a rounded copy
 * of a bitmap resource when the layout has that view. It then moves the window's vertical offset
 * by a dp-scaled amount.
 */
package com.s10.camera.for_.galaxy.s10.widget.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapValidator;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;

public class UpgradeDialog extends CommonDialog {
    public static class UpgradeDialogBuilder extends CommonDialog.Builder {

        public UpgradeDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public CommonDialog create() {
            CommonDialog dialog = super.create();


            ImageView add_btn = dialog.findViewById(R.id.iv_upgrade_title_bg);
                // The title image is optional; a layout without R.id.iv_upgrade_title_bg skips the
                // bitmap work entirely.
                if (add_btn != null) {
                    Bitmap titleBitmap = ((BitmapDrawable)com.renvozo.library.util.a.ResUtils.getDrawable(R.drawable.dialog_update_title_bg)).getBitmap();
                    Bitmap bitmap = BitmapValidator.getRoundedBitmap(547120, titleBitmap, com.renvozo.library.util.c.DeviceHelper.dpToPx(4.0F));
                    // Falls back to the unprocessed resource when the rounded bitmap fails the
                    // availability check, so the view always gets an image.
                    if (com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
                        add_btn.setImageBitmap(bitmap);
                    } else {
                        add_btn.setImageResource(R.drawable.dialog_update_title_bg);
                    }
                }

            if(dialog.getWindow()!=null ){
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // The amount is subtracted from the current offset: if y is 0 and dpToPx(12.0F)
                // returns 36, y becomes -36. setAttributes is what applies the edited params to
                // the window.
                params.y -= com.renvozo.library.util.c.DeviceHelper.dpToPx(12.0F);
                dialog.getWindow().setAttributes(params);
            }
            return dialog;

        }
    }

    protected UpgradeDialog() {
        super(null, 0);
    }
}
