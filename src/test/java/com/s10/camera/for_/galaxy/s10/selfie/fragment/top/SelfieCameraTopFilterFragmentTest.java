/*
 * Tests the selfie camera's filter strip through the real camera screen, driven by taps on the
 * strip or a swipe on the preview. After each action, a test waits for two things: the chosen
 * filter id must appear in the "FilterSPManager" preferences, and the renderer must report that
 * filter's configuration file as its loaded filter effect. launchWithoutStyle picks suit 2 and
 * then suit 0, waits for "0" to be stored as the suit id, and closes the panel, so two of the
 * tests start from the same no-style state. The controller field links the launch to the @After
 * hook, which backs out of the camera.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.top;

import static com.s10.camera.for_.galaxy.s10.testing.Effects.loaded;
import static com.s10.camera.for_.galaxy.s10.testing.Effects.renderer;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.MakeupRealTimeRenderer.O2CamEffectType;
import com.s10.camera.for_.galaxy.s10.R;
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
 * The filter strip (with the "no style" suit chosen): a tapped filter, or the next one on a swipe
 * across the preview, is saved and handed to the renderer; picked under a style, it turns the
 * style to "no style" and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraTopFilterFragmentTest {

    private ActivityController<SelfieCameraActivity> controller;

    @After
    public void leave() throws Exception {
        if (controller != null) {
            LeaveCamera.byBack(controller);
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the name has to match the preferences file where the app
     * keeps the applied filter id.
     */
    private static SharedPreferences filterPrefs(SelfieCameraActivity activity) {
        return activity.getSharedPreferences("FilterSPManager", 0);
    }

    private SelfieCameraActivity launchWithoutStyle() throws Exception {
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        activity.findViewById(R.id.rl_selfie_camera_bottom_suit).performClick();
        // The suit list fills in later, and getChildAt would return null before it has children,
        // so the clicks below wait for it.
        Idle.until("suit list shown", () -> {
            RecyclerView suits = activity.findViewById(R.id.rv_selfie_suit_list);
            return suits != null && suits.isShown() && suits.getChildCount() > 0;
        });
        // a style first, so that "no style" is a change even when it was chosen before
        ((RecyclerView) activity.findViewById(R.id.rv_selfie_suit_list)).getChildAt(2).performClick();
        ((RecyclerView) activity.findViewById(R.id.rv_selfie_suit_list)).getChildAt(0).performClick();
        // Suit "0" is the no-style suit; waiting on the stored id makes sure the choice is saved
        // before the panel closes.
        Idle.until("suit 0 saved", () -> "0".equals(activity.getSharedPreferences("SP_OxygenSuitSPManger", 0)
                .getString("KEY_OXYGEN_SUIT_ID", null)));
        // Closing the suit panel uncovers the filter button and the preview that the tests use
        // next.
        activity.findViewById(R.id.ifv_selfie_pannel_close).performClick();
        return activity;
    }

    @Test
    public void tappedFilterIsSavedAndHandedToTheRenderer() throws Exception {
        final SelfieCameraActivity activity = launchWithoutStyle();
        activity.findViewById(R.id.ibtn_selfie_filter).performClick();
        final RecyclerView strip = activity.findViewById(R.id.rv_selfie_top_filters);
        // The strip holds exactly two filters here; later assertions show that index 0 is F000 and
        // index 1 is F041.
        Idle.until("filter strip shown", () -> strip.isShown() && strip.getChildCount() == 2);

        strip.getChildAt(1).performClick();

        Idle.until("F041 saved", () -> "F041".equals(filterPrefs(activity).getString("CURRENT_APPLY_FILTER_ID", null)));
        final MakeupRealTimeRenderer renderer = renderer(activity);
        // loaded reports the configuration path of the renderer's current filter effect, and
        // untilDrawn waits for it to match, so the check covers what the renderer draws and not
        // only what was saved.
        Effects.untilDrawn("F041 loaded", () -> "selfie/filter/F041/configuration.plist"
                .equals(loaded(renderer, O2CamEffectType.O2CamEffectType_Filter)));
    }

    @Test
    public void swipeOnThePreviewAppliesTheNextFilterAndShowsItsName() throws Exception {
        final SelfieCameraActivity activity = launchWithoutStyle();
        // The strip is never opened in this test, so it waits on the adapter's item count instead
        // of on shown children; the swipe needs the filter list loaded to have a next filter.
        Idle.until("filters loaded", () -> ((RecyclerView) activity.findViewById(R.id.rv_selfie_top_filters))
                .getAdapter().getItemCount() == 2);

        // Starting from no style, the next filter after the swipe is F041, whose display name is
        // "Rose".
        Touch.swipe(activity.findViewById(R.id.mt_selfie_camera_layout), 0.1f, 0.9f);

        Idle.until("F041 saved", () -> "F041".equals(filterPrefs(activity).getString("CURRENT_APPLY_FILTER_ID", null)));
        // The name label is read straight after the save, so the label must already be set by the
        // time the id is stored.
        assertEquals("Rose", ((TextView) activity.findViewById(R.id.tv_selfie_filter_name)).getText().toString());
        final MakeupRealTimeRenderer renderer = renderer(activity);
        Effects.untilDrawn("F041 loaded", () -> "selfie/filter/F041/configuration.plist"
                .equals(loaded(renderer, O2CamEffectType.O2CamEffectType_Filter)));
    }

    @Test
    public void filterPickedUnderAStyleIsTheOneTheRendererHoldsAndTheStyleBecomesNone() throws Exception {
        // This test keeps the default style and so skips launchWithoutStyle; its starting filter,
        // F041, comes from that style.
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        final MakeupRealTimeRenderer renderer = renderer(activity);
        // The default style, Fresh, brings its filter Rose.
        Effects.untilDrawn("Fresh's F041 loaded", () -> "selfie/filter/F041/configuration.plist"
                .equals(loaded(renderer, O2CamEffectType.O2CamEffectType_Filter)));
        activity.findViewById(R.id.ibtn_selfie_filter).performClick();
        final RecyclerView strip = activity.findViewById(R.id.rv_selfie_top_filters);
        Idle.until("filter strip shown", () -> strip.isShown() && strip.getChildCount() == 2);

        // Tapping F000 while the style is active must set the suit to "0" and leave F000 in place,
        // not bring back the style's own filter.
        strip.getChildAt(0).performClick();

        Effects.untilDrawn("F000 loaded", () -> "selfie/filter/F000/configuration.plist"
                .equals(loaded(renderer, O2CamEffectType.O2CamEffectType_Filter)));
        // These are plain assertions, not waits, so the suit and filter ids must already be saved
        // once the renderer has drawn F000.
        assertEquals("0", activity.getSharedPreferences("SP_OxygenSuitSPManger", 0).getString("KEY_OXYGEN_SUIT_ID", null));
        assertEquals("F000", filterPrefs(activity).getString("CURRENT_APPLY_FILTER_ID", null));
    }
}
