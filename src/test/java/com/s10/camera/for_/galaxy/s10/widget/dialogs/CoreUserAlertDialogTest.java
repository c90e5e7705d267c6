/*
 * Builds the dialog on a started MainActivity, shows it, and reads the title, message and remark
 * views by id and the window width. It then clicks the positive button to check both the listener
 * and the dismissal.
 */
package com.s10.camera.for_.galaxy.s10.widget.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.MainActivity;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server message dialog: the last line of the message becomes the remark, it spans the
 * screen width and its confirm button runs the given action.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreUserAlertDialogTest {

    @Test
    public void lastLineIsTheRemarkAndConfirmRunsItsAction() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to when shown.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array because the lambda may only capture effectively final locals; the
        // listener sets its only slot.
        final boolean[] confirmed = {false};
        CommonDialog dialog = new CoreUserAlertDialog.CoreUserAlertDialogBuilder(host)
                .setTitle("Join the testers")
                .setMessage("Try new features first.\nTell us what you think.\nInvitation ends soon")
                .setPositiveButton("Join", (d, which) -> confirmed[0] = true)
                .setCancelable(false)
                .setNegativeButton("Later", null)
                .setAutoDismiss(true)
                .setShowTitle(true)
                .setShowCancelButton(true)
                .create();
        dialog.show();

        assertEquals("Join the testers", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Of the three message lines only the first two stay here, newline included; the third,
        // "Invitation ends soon", is expected in tv_remark by the next assertion.
        assertEquals("Try new features first.\nTell us what you think.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("Invitation ends soon", ((TextView) dialog.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);

        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(confirmed[0]);
        // Expects setAutoDismiss(true) to close the dialog once the positive action has run.
        assertFalse(dialog.isShowing());
    }
}
