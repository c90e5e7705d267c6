/*
 * Robolectric tests of the selfie camera's style panel, which lists three suits. A suit is picked
 * by a tap or by a swipe across the preview. Each test then checks the suit id and strength saved
 * under SP_OxygenSuitSPManger and the effect paths and alphas that the renderer reports.
 * openSuitPanel and suitPrefs are package-visible static helpers that wait for and read that
 * state. near compares a possibly null renderer alpha within a small tolerance.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom;

import static com.s10.camera.for_.galaxy.s10.testing.Effects.loaded;
import static com.s10.camera.for_.galaxy.s10.testing.Effects.renderer;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.MakeupRealTimeRenderer.O2CamEffectType;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.Effects;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.LeaveCamera;
import com.s10.camera.for_.galaxy.s10.testing.Touch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The style panel: a suit chosen by tap or by a swipe on the preview is saved and its makeup,
 * atmosphere and filter are handed to the renderer; the strength slider is saved per suit.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraSuitFragmentTest {

    private ActivityController<SelfieCameraActivity> controller;

    @After
    public void leave() throws Exception {
        // Skipped when a test failed before launching.
        if (controller != null) {
            LeaveCamera.byBack(controller);
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file name must match the one the suit panel writes.
     */
    static SharedPreferences suitPrefs(SelfieCameraActivity activity) {
        return activity.getSharedPreferences("SP_OxygenSuitSPManger", 0);
    }

    /**
     * The wait needs exactly three rows, so a list of any other size keeps it waiting until
     * Idle.until gives up.
     */
    static RecyclerView openSuitPanel(final SelfieCameraActivity activity) throws Exception {
        activity.findViewById(R.id.rl_selfie_camera_bottom_suit).performClick();
        Idle.until("suit list shown", () -> {
            RecyclerView list = activity.findViewById(R.id.rv_selfie_suit_list);
            return list != null && list.isShown() && list.getChildCount() == 3;
        });
        return activity.findViewById(R.id.rv_selfie_suit_list);
    }

    @Test
    public void tappedSuitIsSavedAndItsEffectsAndStrengthGoToTheRenderer() throws Exception {
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        final MakeupRealTimeRenderer renderer = renderer(activity);

        // The third row is the suit with id 002, whose effects the next waits check.
        openSuitPanel(activity).getChildAt(2).performClick();

        Idle.until("suit 002 saved", () -> "002".equals(suitPrefs(activity).getString("KEY_OXYGEN_SUIT_ID", null)));
        Effects.untilDrawn("suit 002 effects loaded", () ->
                "selfie/makeup/suitItem/Blusher/1/configuration.plist".equals(loaded(renderer, O2CamEffectType.O2CamEffectType_Makeup))
                        && "selfie/atmosphere/LeakLight/1/configuration.plist".equals(loaded(renderer, O2CamEffectType.O2CamEffectType_LeakLight))
                        && "selfie/filter/F000/configuration.plist".equals(loaded(renderer, O2CamEffectType.O2CamEffectType_Filter)));
        // Suit 002 loads a leak light and no dark corner, so the dark corner slot must stay empty.
        assertEquals(null, loaded(renderer, O2CamEffectType.O2CamEffectType_DarkCorner));

        BaseBubbleSeekBar strength = activity.findViewById(R.id.tdsb_selfie_alpha);
        Touch.tapAt(strength, 0.3f);
        final int chosen = strength.getProgress();
        // Only a non-null leak light alpha is required here; the exact value is checked by the
        // strength key saved on pause.
        Effects.untilDrawn("strength handed to the renderer", () -> renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_LeakLight) != null);

        controller.pause();
        // The strength is saved under a key ending with the suit id, here 002.
        assertEquals(chosen, suitPrefs(activity).getInt("KEY_OXYGEN_SUIT_ALPHA_002", Integer.MIN_VALUE));
    }

    @Test
    public void swipeOnThePreviewSelectsTheNextSuitAndShowsItsName() throws Exception {
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        RecyclerView list = openSuitPanel(activity);
        list.getChildAt(0).performClick();
        // Picking the first row and then the second leaves suit 001 saved, a known start for the
        // swipe.
        list.getChildAt(1).performClick();
        Idle.until("suit 001 saved", () -> "001".equals(suitPrefs(activity).getString("KEY_OXYGEN_SUIT_ID", null)));
        activity.findViewById(R.id.ifv_selfie_pannel_close).performClick();

        // A swipe from 10% to 90% of the preview's width moves to the next suit, 002, which is
        // named Breeze.
        Touch.swipe(activity.findViewById(R.id.mt_selfie_camera_layout), 0.1f, 0.9f);

        Idle.until("suit 002 saved", () -> "002".equals(suitPrefs(activity).getString("KEY_OXYGEN_SUIT_ID", null)));
        assertEquals("Breeze", ((TextView) activity.findViewById(R.id.tv_selfie_filter_name)).getText().toString());
        Effects.untilDrawn("suit 002 makeup loaded", () -> "selfie/makeup/suitItem/Blusher/1/configuration.plist"
                .equals(loaded(renderer(activity), O2CamEffectType.O2CamEffectType_Makeup)));
    }

    private static boolean near(float expected, Float actual) {
        // A null alpha never counts as near; 0.001 allows float rounding in the products below.
        return actual != null && Math.abs(expected - actual) < 0.001f;
    }

    @Test
    public void eachPickedSuitHandsItsOwnStrengthsToTheRendererWithoutTheSlider() throws Exception {
        controller = CameraScreen.launch();
        final MakeupRealTimeRenderer renderer = renderer(controller.get());
        RecyclerView list = openSuitPanel(controller.get());

        // Breeze: strength 60, its leak light 50 and its filter 100.
        list.getChildAt(2).performClick();
        // Each alpha is the suit strength times the effect's own share: 0.6 × 0.5 = 0.3 for the
        // leak light and 0.6 × 1.0 = 0.6 for the filter.
        Effects.untilDrawn("Breeze's alphas", () -> near(0.3f, renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_LeakLight))
                && near(0.6f, renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_Filter)));

        // Fresh: strength 70, its dark corner 60 and its filter 80.
        list.getChildAt(1).performClick();
        // The same rule gives 0.7 × 0.6 = 0.42 for the dark corner and 0.7 × 0.8 = 0.56 for the
        // filter, with the slider never touched.
        Effects.untilDrawn("Fresh's alphas", () -> near(0.42f, renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_DarkCorner))
                && near(0.56f, renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_Filter)));
    }
}
