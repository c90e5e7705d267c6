/*
 * Builds the praise dialog over a real MainActivity and presses each of its two buttons. Each test
 * reads the next activity started from the host's shadow to see where the button led. It also
 * checks that the click dismissed the dialog. The shown message and the positive label are read
 * straight from the dialog's views.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.MainActivity;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.setting.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rate-us dialog: shown on creation, "rate" opens the store page, "advice" the feedback page.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketUtilTest {

    /**
     * Any message will do; the first test checks that the dialog shows it unchanged.
     */
    private static final String TEXT = "Enjoying the camera? Please rate us.";

    @Test
    public void rateButtonOpensTheStorePage() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No show() call is made here; the next assertion expects createPraiseDialog to have shown
        // the dialog already.
        CommonDialog dialog = MarketUtil.createPraiseDialog(host, TEXT);
        assertTrue(dialog.isShowing());
        assertEquals(TEXT, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(host.getString(R.string.common_give_us_praise),
                ((TextView) dialog.findViewById(R.id.btn_positive)).getText().toString());

        dialog.findViewById(R.id.btn_positive).performClick();

        // The dialog starts activities through its host, so the host's shadow records the intent.
        Intent next = shadowOf(host).getNextStartedActivity();
        // The store page URI is built from the app's own package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + host.getPackageName()), next.getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adviceButtonOpensFeedback() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonDialog dialog = MarketUtil.createPraiseDialog(host, TEXT);

        dialog.findViewById(R.id.btn_negative).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so this passes only if the extra is
        // present and set to false.
        assertFalse(next.getBooleanExtra("extral_push", true));
        assertFalse(dialog.isShowing());
    }
}
