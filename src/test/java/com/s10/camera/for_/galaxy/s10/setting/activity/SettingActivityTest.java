/*
 * Tests the settings page by building it with Robolectric and clicking its switches and rows. Each
 * test then checks one of three things: the AppInfo flags that photo saving reads, the Intent
 * recorded by the activity shadow, or the views after the page is opened again. Switch states
 * persist, so a second open shows what the first one set. The web page test follows each captured
 * Intent into the page it starts and checks that page's title, loaded URL and back button.
 * UiGuards is cleared before each test and again before each round of that loop.
 */
package com.s10.camera.for_.galaxy.s10.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.activity.CommonWebviewActivity;
import com.s10.camera.for_.galaxy.s10.common.activity.LicenseWebViewActivity;
import com.s10.camera.for_.galaxy.s10.common.activity.UserProtocolWebViewActivity;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.ScrollListenerWebView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.ksw.SwitchButton;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The settings page: its switches feed the photo save path, the version row text, rating, the
 * two web pages and closing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        UiGuards.clear();
    }

    private static SettingActivity open() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are in place.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static boolean checked(SettingActivity activity, int id) {
        // The switch views are CompoundButtons, so isChecked reads their stored state whatever
        // their drawing shows.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void eachSwitchIsStoredWhereTheSavePathReadsIt() {
        SettingActivity activity = open();
        // Defaults: acne removal and watermark on, mole removal and saving the original off.
        assertTrue(checked(activity, R.id.setting_beauty_acne));
        assertFalse(checked(activity, R.id.setting_beauty_nevus));
        assertTrue(checked(activity, R.id.sbtn_setting_add_water_marker));
        assertFalse(checked(activity, R.id.setting_if_save_ori));

        // Each click flips its switch away from the default checked above.
        activity.findViewById(R.id.setting_beauty_acne).performClick();
        activity.findViewById(R.id.setting_beauty_nevus).performClick();
        activity.findViewById(R.id.sbtn_setting_add_water_marker).performClick();
        activity.findViewById(R.id.setting_if_save_ori).performClick();

        // What PictureConfirmProcessor, SelfieProcessor, PictureConfirmPresenter and the video
        // page read when a photo is processed and saved.
        assertFalse(AppInfo.isAcneRemovalEnabled());
        // Both getters in each watermark pair and each original-save pair must follow the same
        // switch.
        assertTrue(AppInfo.isSpotRemovalEnabled());
        assertFalse(AppInfo.isWatermarkOn());
        assertFalse(AppInfo.isWatermarkEnabled());
        assertTrue(AppInfo.isOriginalSaveEnabled());
        assertTrue(AppInfo.isSaveOriginalEnabled());

        // A new activity reads the stored values, so the flipped states outlive the first page.
        SettingActivity reopened = open();
        assertFalse(checked(reopened, R.id.setting_beauty_acne));
        assertTrue(checked(reopened, R.id.setting_beauty_nevus));
        assertFalse(checked(reopened, R.id.sbtn_setting_add_water_marker));
        assertTrue(checked(reopened, R.id.setting_if_save_ori));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSwitchSetAtOnceDuringItsSlideIsDrawnInTheStateItWasSetTo() {
        SettingActivity activity = open();
        SwitchButton acne = (SwitchButton) activity.findViewById(R.id.setting_beauty_acne);
        // The click starts the slide to off; setting on at once during the slide must win over the
        // animation's end state.
        acne.performClick();
        acne.setCheckedImmediately(true);
        // Runs the main looper for a second so that any animation frames still queued have run
        // before drawing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The bitmap is sized to the switch so that the whole view is drawn into it.
        Bitmap drawn = Bitmap.createBitmap(acne.getWidth(), acne.getHeight(), Bitmap.Config.ARGB_8888);
        acne.draw(new Canvas(drawn));
        // The track's top middle, above the thumb, has the "on" colour.
        assertEquals(0xFF333333, drawn.getPixel(acne.getWidth() / 2, 1));
    }

    @Test
    public void versionRowShowsTheInstalledVersion() {
        SettingActivity activity = open();
        // The row shows "Version " followed by the version name.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_setting_version)).getText().toString());
    }

    @Test
    public void rateUsOpensTheStorePageOfThisApp() {
        // A store app is installed (the build is the store flavor).
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        // This makes a launcher query for the store package find an app, so the page targets the
        // store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, store);

        SettingActivity activity = open();
        activity.findViewById(R.id.setting_linke_us).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The market: URI carries this app's own package name, and the Intent is aimed at the
        // store package.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), next.getData());
        assertEquals("com.android.vending", next.getComponent().getPackageName());
    }

    @Test
    public void rateUsWithoutAStoreAppOpensTheWebPage() {
        SettingActivity activity = open();
        // With no ResolveInfo registered, the store query finds nothing, so the page falls back to
        // a web Intent.
        activity.findViewById(R.id.setting_linke_us).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()), next.getData());
    }

    @Test
    public void privacyAndLicenceRowsOpenTheirPagesWhichLoadTheirUrls() throws Exception {
        // rows, pages and titles are parallel arrays: entry i of each belongs to the same settings
        // row.
        int[] rows = {R.id.setting_privacy_rl, R.id.setting_license_rl};
        Class<?>[] pages = {UserProtocolWebViewActivity.class, LicenseWebViewActivity.class};
        String[] titles = {"Privacy policy", "Open source licenses"};
        for (int i = 0; i < rows.length; i++) {
            UiGuards.clear();
            // Each round opens fresh settings so that getNextStartedActivity returns only this
            // round's Intent.
            SettingActivity settings = open();
            settings.findViewById(rows[i]).performClick();

            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            // The page URL travels in the linkUrlKey extra, and the check asks only that it starts
            // with "http".
            String url = next.getStringExtra(CommonWebviewActivity.linkUrlKey);
            assertTrue(url, url.startsWith("http"));

            ActivityController<? extends CommonWebviewActivity> controller = Robolectric
                    .buildActivity(pages[i].asSubclass(CommonWebviewActivity.class), next).setup();
            CommonWebviewActivity page = controller.get();
            // Runs the tasks posted to the main looper, so the title and the URL load happen
            // before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            ScrollListenerWebView webView = (ScrollListenerWebView) page.findViewById(R.id.webview);
            // The real WebView is the first child of the wrapper, and its shadow records the last
            // URL loaded.
            assertEquals(url, shadowOf((WebView) webView.getChildAt(0)).getLastLoadedUrl());

            // Back with no page history closes the page.
            page.findViewById(R.id.ibtn_back).performClick();
            assertTrue(page.isFinishing());
            // Destroying the page before the next round releases it so the next page starts alone.
            controller.destroy();
        }
    }

    @Test
    public void closeButtonFinishesTheSettings() {
        SettingActivity activity = open();
        // The cancel button finishes the settings page.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
