package com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.s10.camera.for_.galaxy.s10.MainActivity;
import com.s10.camera.for_.galaxy.s10.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The loading dialog spins the animated spinner decoded from its APNG asset, and can always be
 * dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsTheAnimatedSpinnerAndDismisses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        Drawable spinner = ((ImageView) dialog.findViewById(R.id.imgv_dialog)).getDrawable();
        assertTrue(spinner instanceof AnimationDrawable);
        // common_loading.png holds eight frames of 120 ms each, looping.
        assertEquals(8, ((AnimationDrawable) spinner).getNumberOfFrames());
        assertEquals(120, ((AnimationDrawable) spinner).getDuration(0));
        assertFalse(((AnimationDrawable) spinner).isOneShot());

        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
