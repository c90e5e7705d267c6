/*
 * Drives one full start of the app in Robolectric with native graphics. A picture read from disk
 * is handed to CameraScreen.launch, which yields the SelfieCameraActivity, and FedCamera must
 * report a running preview. The test then waits until the centre pixel of the drawn window is
 * neither transparent nor black, gathers the visible texts by walking the view tree, and writes a
 * PNG of the window. screenshot serves both the wait and the final shot, and collectTexts builds
 * the printed text list.
 */
package com.s10.camera.for_.galaxy.s10;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.testing.CameraScreen;
import com.s10.camera.for_.galaxy.s10.testing.FedCamera;
import com.s10.camera.for_.galaxy.s10.testing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches the app through its launcher intent with the camera fed from a picture,
 * prints the visible texts of the screen and writes a screenshot.
 * <pre>
 * mvn -B test -Dtest=StartAppTest -Dpicture=path/to/picture.jpg -Dshot=target/start.png
 * </pre>
 * Without properties it uses stubs/start/default.jpg and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void start() throws Exception {
        // System properties let a run swap in another picture or output path; the defaults are
        // relative paths, resolved against the working directory of the test run.
        String picturePath = System.getProperty("picture", "stubs/start/default.jpg");
        String shotPath = System.getProperty("shot", "target/start.png");
        byte[] bytes = Files.readAllBytes(Paths.get(picturePath));
        // decodeByteArray returns null for bytes it cannot decode, and the assertion below turns
        // that into a failure that names the path.
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue("cannot read picture " + picturePath, picture != null);

        SelfieCameraActivity activity = CameraScreen.launch(picture).get();
        assertTrue("camera preview not running", FedCamera.previewing());

        // The decor view is the window's root, so the screenshot covers everything drawn in the
        // window, not only the content view.
        final View root = activity.getWindow().getDecorView();
        // The camera frames reach the preview view through the render thread.
        Idle.until("the preview shows the picture", () -> {
            Bitmap screen = screenshot(root);
            // The centre pixel samples the preview. It counts as shown once it is not fully
            // transparent and its RGB bits are not all zero, so a black frame keeps the wait
            // going: 0xFF000000 fails the second test, while 0xFF102030 passes both.
            int centre = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
            return Color.alpha(centre) > 0 && (centre & 0xffffff) != 0;
        });
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // Texts are printed to standard output, not asserted, so the run reports what is on screen
        // without failing on wording.
        System.out.println("screen " + activity.getClass().getName() + ":" + texts);

        Bitmap shot = screenshot(root);
        File out = new File(shotPath);
        // A bare file name has no parent directory, so mkdirs is called only when the path names
        // one.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + out.getAbsolutePath() + " " + shot.getWidth() + "x" + shot.getHeight());
    }

    private static Bitmap screenshot(View root) {
        // The bitmap takes the root's laid-out size. A root that was never laid out has width or
        // height 0, which createBitmap rejects.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, or when the view is
        // detached, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty after trimming are dropped; each kept text goes on its own
            // indented line after the screen name.
            if (text != null && text.toString().trim().length() > 0) {
                texts.append("\n  ").append(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in child-index order, which fixes the order of the
            // printed texts.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
