/*
 * Robolectric tests that drive the selfie camera's beauty panel with real clicks and slider taps,
 * then check the values the renderer reports and those saved in shared preferences. Each test
 * launches the activity into the shared controller field. The @After method leaves the camera
 * through that controller and resets the camera support checker. The static helpers open the
 * panel, wait for a child page by its tag, and find a page's type list. Waits go through
 * Idle.until, or through Effects.untilDrawn when the renderer has to draw first.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom;

import static com.s10.camera.for_.galaxy.s10.testing.Effects.loaded;
import static com.s10.camera.for_.galaxy.s10.testing.Effects.renderer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.MakeupRealTimeRenderer.FaceLiftType;
import com.renvozo.makeup.render.MakeupRealTimeRenderer.O2CamEffectType;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.SkeletonBean;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraBottomFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieAtmosphereTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieBodySlimTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieUtil;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.Effects;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.LeaveCamera;
import com.s10.camera.for_.galaxy.s10.testing.Touch;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The beauty panel: a face part's slider reaches the renderer and is saved on pause, the reset
 * dialog puts the parts back, and an atmosphere package opens its items, whose choice and alpha
 * reach the renderer; the body slim slider follows a camera switch: saved and handed to the
 * renderer on the back camera, refused on the front one.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieCameraBeautyFragmentTest {

    /**
     * Assigned by each test right after launch so that leave() can close the same activity; stays
     * null if launching fails.
     */
    private ActivityController<SelfieCameraActivity> controller;

    @After
    public void leave() throws Exception {
        // A test that failed before launching leaves nothing to close, so leaving is skipped and
        // the cache is still reset.
        if (controller != null) {
            LeaveCamera.byBack(controller);
        }
        // Runs after every test, so that whatever the checker holds after the body slim test's
        // seeded preferences is not carried into the next test.
        CameraSupportChecker.resetCache();
    }

    /** The face part list is in face_part_data.json order: skin, slim face, big eye, ... */
    private static final int SLIM_FACE = 1;
    /**
     * Also serves as the readiness bound in openBeautyPanel: a child count above 2 means at least
     * three rows, so getChildAt(BIG_EYE) is not null.
     */
    private static final int BIG_EYE = 2;

    /**
     * The bottom fragment is looked up once, but the beauty fragment is looked up again on every
     * poll, because it is only added to the child manager after the click.
     */
    private static Fragment openBeautyPanel(final SelfieCameraActivity activity) throws Exception {
        activity.findViewById(R.id.rl_selfie_camera_bottom_beauty).performClick();
        final Fragment bottom = activity.getSupportFragmentManager().findFragmentByTag(SelfieCameraBottomFragment.TAG);
        // The wait needs more than BIG_EYE rows laid out, not just a visible fragment, because the
        // tests index rows straight after this returns.
        Idle.until("face parts shown", () -> {
            Fragment beauty = bottom.getChildFragmentManager().findFragmentByTag(SelfieCameraBeautyFragment.TAG);
            return beauty != null && beauty.isVisible()
                    && list(beauty).getChildCount() > BIG_EYE;
        });
        // The fragment is looked up again because the lambda cannot hand its local back.
        return bottom.getChildFragmentManager().findFragmentByTag(SelfieCameraBeautyFragment.TAG);
    }

    /** Waits until the beauty panel shows that child page with at least that many items in its list. */
    private static Fragment shownPage(final Fragment beauty, final String tag, final int items) throws Exception {
        Idle.until(tag + " shown", () -> {
            Fragment shown = beauty.getChildFragmentManager().findFragmentByTag(tag);
            // The check is at least items, so a caller may index rows 0 to items - 1 once this
            // returns.
            return shown != null && shown.isVisible() && list(shown).getChildCount() >= items;
        });
        return beauty.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Every page uses the same list id, so the lookup is scoped to the given page's own view; each
     * page must already have its view.
     */
    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv_selfie_type_list);
    }

    @Test
    public void facePartSliderGoesToTheRendererAndIsSavedOnPause() throws Exception {
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        final MakeupRealTimeRenderer renderer = renderer(activity);
        Fragment beauty = openBeautyPanel(activity);

        list(beauty).getChildAt(BIG_EYE).performClick();
        final BaseBubbleSeekBar slider = beauty.getView().findViewById(R.id.tdsb_selfie_alpha);
        Idle.until("big eye slider shown", slider::isShown);
        // The tap lands at 80% of the slider's width, but the test reads the resulting progress
        // back rather than assuming 80, since the seek bar decides the mapping.
        Touch.tapAt(slider, 0.8f);
        final int chosen = slider.getProgress();

        // The renderer holds progress / 100, so progress 80 must read 0.80; the 0.011 margin
        // admits about one step of rounding, anything from 0.789 to 0.811.
        Effects.untilDrawn("big eye handed to the renderer", () ->
                Math.abs(renderer.getFaceLiftParam(FaceLiftType.FL_BIG_EYE) - chosen / 100f) < 0.011f);
        // The value is only persisted on pause. The big eye row is stored under the key ending in
        // 5, not its list index 2. The MIN_VALUE default makes a missing key fail instead of
        // matching.
        controller.pause();
        assertEquals(chosen, activity.getSharedPreferences("SP_FacePartSPManger", 0)
                .getInt("KEY_FACE_PART_ALPHA_5", Integer.MIN_VALUE));
    }

    @Test
    public void resetDialogPutsTheFacePartsBack() throws Exception {
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        final MakeupRealTimeRenderer renderer = renderer(activity);
        Fragment beauty = openBeautyPanel(activity);
        // The default is read before any change so the reset can be checked against it exactly.
        final float before = renderer.getFaceLiftParam(FaceLiftType.FL_BIG_EYE);
        list(beauty).getChildAt(BIG_EYE).performClick();
        final View slider = beauty.getView().findViewById(R.id.tdsb_selfie_alpha);
        Idle.until("big eye slider shown", slider::isShown);
        Touch.tapAt(slider, 0.9f);
        // Waiting for a change first makes sure the reset below has something to undo.
        Effects.untilDrawn("big eye changed", () -> renderer.getFaceLiftParam(FaceLiftType.FL_BIG_EYE) != before);

        beauty.getView().findViewById(R.id.rl_selfie_type_reset).performClick();
        // The reset button only opens a confirmation dialog; nothing is put back until its
        // positive button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_positive).performClick();

        // This is exact float equality: the reset must restore the very value read earlier, not
        // one close to it.
        Effects.untilDrawn("big eye back to its default", () -> renderer.getFaceLiftParam(FaceLiftType.FL_BIG_EYE) == before);
        // The slider shows the default scaled to 0–100, so a default of 0.3 must show progress 30.
        assertEquals(Math.round(before * 100),
                ((BaseBubbleSeekBar) beauty.getView().findViewById(R.id.tdsb_selfie_alpha)).getProgress());
    }

    @Test
    public void atmospherePackageOpensItsItemsWhoseChoiceAndAlphaReachTheRenderer() throws Exception {
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        final MakeupRealTimeRenderer renderer = renderer(activity);
        final Fragment beauty = openBeautyPanel(activity);
        beauty.getView().findViewById(R.id.tv_selfie_atmosphere).performClick();
        // At least three rows are needed because the third one, index 2, is clicked next.
        Fragment atmosphere = shownPage(beauty, SelfieAtmosphereTypeFragment.TAG, 3);

        // atmosphere_type_data.json order: DarkCorner, LeakLight, NoisyPoint, ...
        list(atmosphere).getChildAt(2).performClick();
        Fragment items = shownPage(beauty, SelfieTypeItemFragment.TAG, 2);
        // The NoisyPoint package has exactly two items; any other count fails here.
        assertEquals(2, list(items).getChildCount());
        // Clicking the second item is expected to load the package's folder 1, as the next wait
        // checks.
        list(items).getChildAt(1).performClick();

        Effects.untilDrawn("NoisyPoint 1 loaded", () -> "selfie/atmosphere/NoisyPoint/1/configuration.plist"
                .equals(loaded(renderer, O2CamEffectType.O2CamEffectType_NoisyPoint)));
        final View alpha = items.getView().findViewById(R.id.tdsb_selfie_alpha);
        Idle.until("item alpha slider shown", alpha::isShown);
        // The old alpha may be null before any slider change; it is kept as a Float so the wait
        // can compare with equals.
        final Float old = renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_NoisyPoint);
        Touch.tapAt(alpha, 0.2f);
        // The null check must come first, since equals is called on the Float that getEffectAlpha
        // returns.
        Effects.untilDrawn("NoisyPoint alpha handed over", () -> renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_NoisyPoint) != null
                && !renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_NoisyPoint).equals(old));
        assertNotEquals(old, renderer.getEffectAlpha(O2CamEffectType.O2CamEffectType_NoisyPoint));
    }

    @Test
    public void slimFaceOpensItsTemplatesWhoseChoiceIsSavedAndHandedToTheRenderer() throws Exception {
        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        final MakeupRealTimeRenderer renderer = renderer(activity);
        final Fragment beauty = openBeautyPanel(activity);

        list(beauty).getChildAt(SLIM_FACE).performClick();
        // Slim face, unlike big eye, opens an item page of three templates instead of a slider.
        Fragment items = shownPage(beauty, SelfieTypeItemFragment.TAG, 3);
        assertEquals(3, list(items).getChildCount());
        // face_part_slim_face_data.json order: 101 (weights of _ar.json: slim face and chin), 102, 103
        list(items).getChildAt(0).performClick();

        // The default of 0 keeps an absent key from matching 101.
        Idle.until("template 101 saved", () -> activity.getSharedPreferences("SP_FacePartSPManger", 0)
                .getInt("KEY_SLIM_FACE_TYPE", 0) == 101);
        // Only a non-null chin weight is required; its value is not checked.
        Effects.untilDrawn("chin weight handed to the renderer", () -> renderer.getFaceLiftParam(FaceLiftType.FL_CHIN) != null);
    }

    @Test
    public void bodySlimFollowsTheCameraSwitchWithThePanelOpen() throws Exception {
        // The device: GL3 and float textures (the answers GlSupportCache stored from its GL
        // thread), and A/B codes stored from an earlier session that put it in the final group.
        Application app = RuntimeEnvironment.getApplication();
        // These preferences are committed synchronously before launch, so the activity sees them
        // on its first read.
        app.getSharedPreferences("KEY_VIDEO_AR_UTIL_TABLE", 0).edit()
                .putBoolean("KEY_GL_3_SUPPORT_INIT", true).putBoolean("KEY_GL_3_SUPPORT", true)
                .putBoolean("KEY_TEXTURE_SUPPORT_INIT", true).putBoolean("KEY_TEXTURE_SUPPORT", true).commit();
        app.getSharedPreferences("sp_sessional_ab", 0).edit()
                .putString("sessional_data", "{\"ab_codes\":[{\"code\":3003}]}").commit();
        // The cache is reset after seeding so that the checker works from the new preferences
        // rather than an earlier answer.
        CameraSupportChecker.resetCache();
        final String refused = app.getString(R.string.selfie_body_slim_front_camera_not_support);

        controller = CameraScreen.launch();
        final SelfieCameraActivity activity = controller.get();
        final MakeupRealTimeRenderer renderer = renderer(activity);
        final Fragment beauty = openBeautyPanel(activity);
        // The guard is cleared right before each action, so latestToast can only come from that
        // action.
        UiGuards.clear();
        beauty.getView().findViewById(R.id.tv_selfie_body).performClick();
        assertEquals(refused, UiGuards.latestToast());
        // On the front camera the body tab shows the refusal and adds no body slim page.
        assertNull(beauty.getChildFragmentManager().findFragmentByTag(SelfieBodySlimTypeFragment.TAG));

        // To the back camera, the panel still open: the body tab opens its slider.
        UiGuards.clear();
        activity.findViewById(R.id.ibtn_selfie_switch_camera).performClick();
        // The wait lasts until the fed camera reports the back camera previewing, not just until
        // the click returns.
        Idle.until("back camera previewing", () -> FedCamera.previewing() && !FedCamera.front());
        UiGuards.clear();
        beauty.getView().findViewById(R.id.tv_selfie_body).performClick();
        Idle.until("body slim slider shown", () -> {
            Fragment body = beauty.getChildFragmentManager().findFragmentByTag(SelfieBodySlimTypeFragment.TAG);
            return body != null && body.isVisible() && body.getView().findViewById(R.id.tdsb_selfie_alpha).isShown();
        });
        // The body page's slider shares its id with the face slider, so it is taken from the body
        // page's own view.
        final BaseBubbleSeekBar slider = beauty.getChildFragmentManager().findFragmentByTag(SelfieBodySlimTypeFragment.TAG)
                .getView().findViewById(R.id.tdsb_selfie_alpha);
        Touch.tapAt(slider, 0.7f);

        // SkeletonBean works out the expected native value from the slider's progress, so the test
        // does not write that conversion out itself.
        final SkeletonBean chosen = new SkeletonBean();
        chosen.setAlpha(slider.getProgress());
        assertTrue(chosen.getAlpha() > 0);
        // The saved body slim level is the raw slider progress, which must be above zero after a
        // tap at 70%.
        assertEquals(chosen.getAlpha(), SelfieUtil.getBodySlimLevel());
        // The expected value is boxed so that equals can compare it with the Float that
        // getFaceLiftParam returns, which may be null until drawn.
        Effects.untilDrawn("body slim handed to the renderer", () -> Float.valueOf(chosen.getSlimBodyNativeProgress())
                .equals(renderer.getFaceLiftParam(FaceLiftType.FL_REALTIME_SLIM_BODY)));

        // Back to the front camera: the slider refuses again.
        UiGuards.clear();
        activity.findViewById(R.id.ibtn_selfie_switch_camera).performClick();
        Idle.until("front camera previewing", () -> FedCamera.previewing() && FedCamera.front());
        // Switching back to the front camera disables the slider. Waiting for that keeps the tap
        // below from racing the switch.
        Idle.until("slider disabled", () -> !slider.isEnabled());
        UiGuards.clear();
        Touch.tapAt(slider, 0.2f);
        assertEquals(refused, UiGuards.latestToast());
        // The refused tap leaves the level saved on the back camera untouched.
        assertEquals(chosen.getAlpha(), SelfieUtil.getBodySlimLevel());
    }
}
