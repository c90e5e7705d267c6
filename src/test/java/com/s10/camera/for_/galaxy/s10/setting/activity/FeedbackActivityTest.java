/*
 * Tests the feedback page against a local FeedbackServer that is started for each test and set as
 * the API host. Before each test the chat table is emptied and UiGuards is cleared, so every test
 * starts with no stored history. Tests open the page with open, which waits for the first refresh
 * to finish, then type a contact and a message and press send. Results are checked in three
 * places: rows renders every adapter row to read its text, the server's submitted list shows what
 * reached the network, and DBHelper shows what was stored. goOffline turns off the network through
 * Robolectric's ConnectivityManager shadow, and dialogMessage reads the showing alert's text.
 */
package com.s10.camera.for_.galaxy.s10.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.Chat;
import com.s10.camera.for_.galaxy.s10.bean.DBHelper;
import com.s10.camera.for_.galaxy.s10.common.api.FeedbackServer;
import com.s10.camera.for_.galaxy.s10.common.api.ServerHost;
import com.s10.camera.for_.galaxy.s10.event.Marker;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.pulltorefresh.PullToRefreshListView;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.testing.Idle;
import com.s10.camera.for_.galaxy.s10.testing.UiGuards;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The feedback chat: history from the database, sending to the feedback server, its error paths,
 * paging, live replies and leaving the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server and its own
     * list of submissions.
     */
    private final FeedbackServer server = new FeedbackServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
        // This must run before any activity is built so that the page's requests go to this
        // server.
        ServerHost.setApiHost(server.getBaseUrl());
        // Chats stay in the database across tests, so the table is emptied here; otherwise sends
        // from an earlier test would show up as history.
        DBHelper.deleteAllChats();
        UiGuards.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app treats a null active network as offline, both when loading and when sending.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static PullToRefreshListView list(FeedbackActivity activity) {
        // The view with this id is the pull-to-refresh wrapper; getRefreshableView gives the
        // ListView inside it.
        return (PullToRefreshListView) activity.findViewById(R.id.listview_feedback);
    }

    /** Opens the page and waits for its first load (the refresh spinner stops). */
    private static FeedbackActivity open(Intent intent) throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The first load is over once the refresh spinner stops, whether it used the server or,
        // when offline, only the database.
        Idle.until("first load", () -> !list(activity).isRefreshing());
        return activity;
    }

    /** The text of every row the chat list shows, top to bottom. */
    private static List<String> rows(FeedbackActivity activity) {
        ListView listView = list(activity).getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter inflate a new row for each position,
            // so rows that are off screen are read too, with no scrolling.
            View row = adapter.getView(i, null, listView);
            // Every row type, including the welcome and auto-reply rows, must have
            // label_chat_content, or this cast or lookup fails.
            texts.add(((TextView) row.findViewById(R.id.label_chat_content)).getText().toString());
        }
        return texts;
    }

    private static boolean failMarkShown(FeedbackActivity activity, int position) {
        ListView listView = list(activity).getRefreshableView();
        // A row with no error button counts as not failed.
        View mark = listView.getAdapter().getView(position, null, listView).findViewById(R.id.imgbtn_chat_send_error);
        return mark != null && mark.getVisibility() == View.VISIBLE;
    }

    private static void type(FeedbackActivity activity, String contact, String message) {
        ((EditText) activity.findViewById(R.id.edit_contact)).setText(contact);
        ((EditText) activity.findViewById(R.id.edit_send_message)).setText(message);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The loading dialog may be the latest one while the request runs: it has no message view.
        TextView message = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.message) : null;
        // Returns null when no dialog is showing or the showing dialog has no message view.
        return message != null ? message.getText().toString() : null;
    }

    private String welcome() {
        // The expected texts come from resources, so the assertions follow the app's own strings.
        return context.getString(R.string.setting_alert_welcome);
    }

    private String autoReply() {
        return context.getString(R.string.setting_alert_auto_reply);
    }

    @Test
    public void settingsRowOpensTheFeedbackPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_feedback_rl).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sentMessageReachesTheServerAndIsStored() throws Exception {
        // A null intent is a plain launch with no push extra.
        final FeedbackActivity activity = open(null);
        // The padding around both inputs checks that contact and message are trimmed before they
        // are sent and stored.
        type(activity, " me@example.com ", "  The preview is too dark  ");
        activity.findViewById(R.id.btn_send).performClick();

        Idle.until("sent chat shown", () -> rows(activity).contains("The preview is too dark"));

        List<Map<String, String>> submitted = server.getSubmitted();
        assertEquals(1, submitted.size());
        assertEquals("The preview is too dark", submitted.get(0).get("content"));
        assertEquals("me@example.com", submitted.get(0).get("contact"));
        // The device model must be non-blank and the OS version present in each submission.
        assertFalse(submitted.get(0).get("model").trim().isEmpty());
        assertNotNull(submitted.get(0).get("os_version"));

        List<Chat> stored = DBHelper.getAllChats();
        assertEquals(1, stored.size());
        assertEquals("The preview is too dark", stored.get(0).getContent());
        // Role 0 is the user's own message and id 1 is the first chat in the emptied table.
        assertEquals(Integer.valueOf(0), stored.get(0).getRole());
        assertEquals(Float.valueOf(1f), stored.get(0).getId());

        // A sent message gets the auto reply right after it, so the list holds three rows, and row
        // 1 has no error mark.
        assertEquals(Arrays.asList(welcome(), "The preview is too dark", autoReply()), rows(activity));
        assertFalse(failMarkShown(activity, 1));
        // The message box is emptied only after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_send_message)).getText().toString());
        // The contact is asked once and kept for the next visit.
        assertEquals("me@example.com", AppInfo.getInstance().getContact());
    }

    @Test
    public void historyComesFromTheDatabaseWithWelcomeAndAutoReplies() throws Exception {
        // One chat has role 0 and one has role 1; in the list, the auto reply follows only the
        // role 0 chat.
        DBHelper.insertChat(new Chat(1f, "u", "Videos stutter", 0, "2026-01-01 10:00:00", false));
        DBHelper.insertChat(new Chat(2f, "u", "Fixed in the next version", 1, "2026-01-02 09:00:00", false));
        // Going offline keeps the server from adding rows, so the list comes from the database
        // alone.
        goOffline();

        final FeedbackActivity activity = open(null);
        // Four rows: the welcome, the two stored chats and the one auto reply.
        Idle.until("history shown", () -> rows(activity).size() == 4);

        assertEquals(Arrays.asList(welcome(), "Videos stutter", autoReply(), "Fixed in the next version"),
                rows(activity));
    }

    @Test
    public void serverErrorShowsDialogThenFailedBubble() throws Exception {
        // Makes the server answer each submission with this error.
        server.setError("server busy", 10110);
        final FeedbackActivity activity = open(null);
        type(activity, "me@example.com", "Crash on start");
        activity.findViewById(R.id.btn_send).performClick();

        String failed = context.getString(R.string.setting_alert_send_msg_error);
        // dialogMessage skips the loading dialog, so this wait ends only when the error alert is
        // showing.
        Idle.until("error dialog", () -> failed.equals(dialogMessage()));
        // The request did reach the server once before failing.
        assertEquals(1, server.getSubmitted().size());
        // The failed bubble shows up only after the error alert is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Idle.until("failed bubble", () -> rows(activity).contains("Crash on start"));

        // A failed message gets no auto reply and is not stored.
        assertEquals(Arrays.asList(welcome(), "Crash on start"), rows(activity));
        assertTrue(failMarkShown(activity, 1));
        assertTrue(DBHelper.getAllChats().isEmpty());
    }

    @Test
    public void offlineSendGivesFailedBubbleAndToast() throws Exception {
        goOffline();
        final FeedbackActivity activity = open(null);
        // Toasts shown while opening offline are cleared here so that latestToast below comes from
        // the send.
        ShadowToast.reset();
        UiGuards.clear();
        type(activity, "me@example.com", "Hello?");
        activity.findViewById(R.id.btn_send).performClick();
        Idle.until("failed bubble", () -> rows(activity).contains("Hello?"));

        assertTrue(failMarkShown(activity, 1));
        assertEquals(context.getString(R.string.common_network_error_tip), UiGuards.latestToast());
        // When offline, the send never reaches the server.
        assertTrue(server.getSubmitted().isEmpty());
    }

    @Test
    public void resendWithoutContactKeepsTheFailedMessage() throws Exception {
        goOffline();
        final FeedbackActivity activity = open(null);
        type(activity, "me@example.com", "Hello?");
        activity.findViewById(R.id.btn_send).performClick();
        Idle.until("failed bubble", () -> rows(activity).contains("Hello?"));

        ((EditText) activity.findViewById(R.id.edit_contact)).setText("");
        ListView listView = list(activity).getRefreshableView();
        // Tapping row 1's error mark asks whether to resend, and the positive button confirms.
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.imgbtn_chat_send_error).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The resend is refused because the contact field is now empty.
        Idle.until("empty contact alert", () -> context.getString(R.string.setting_alert_empty_contact).equals(dialogMessage()));

        // The refused resend leaves the list as it was: no duplicate row, and the mark stays on.
        assertEquals(Arrays.asList(welcome(), "Hello?"), rows(activity));
        assertTrue(failMarkShown(activity, 1));
    }

    @Test
    public void emptyMessageMissingContactAndOverlongTextAreRefused() throws Exception {
        final FeedbackActivity activity = open(null);

        // A message is capped at 500 characters: the edit that goes past it is undone.
        EditText message = (EditText) activity.findViewById(R.id.edit_send_message);
        message.setText("Hello");
        // 501 characters is one over the cap.
        char[] tooLong = new char[501];
        Arrays.fill(tooLong, 'x');
        message.setText(new String(tooLong));
        assertEquals("Hello", message.getText().toString());
        // This is read with no wait, so the limit alert must show during setText itself.
        assertEquals(context.getString(R.string.setting_alert_words_limit), dialogMessage());

        // A message of only spaces and a newline is empty once trimmed, so it is refused.
        type(activity, "me@example.com", "   \n  ");
        activity.findViewById(R.id.btn_send).performClick();
        Idle.until("empty message alert", () -> context.getString(R.string.setting_alert_empty_msg).equals(dialogMessage()));

        UiGuards.clear();
        type(activity, "", "Hello");
        activity.findViewById(R.id.btn_send).performClick();
        Idle.until("empty contact alert", () -> context.getString(R.string.setting_alert_empty_contact).equals(dialogMessage()));

        // Neither refused send reached the server, and the list still holds only the welcome row.
        assertTrue(server.getSubmitted().isEmpty());
        assertEquals(Arrays.asList(welcome()), rows(activity));
    }

    @Test
    public void pullingDownLoadsTheOlderPage() throws Exception {
        // Twenty-five messages wait on the server, more than one page holds.
        for (int i = 1; i <= 25; i++) {
            server.addMessage("m" + i);
        }
        final FeedbackActivity activity = open(null);
        // Newest page: m6..m25, each followed by the auto reply, under the welcome row.
        assertEquals(41, rows(activity).size());
        // Row 1 is the oldest message on the newest page, since row 0 is the welcome.
        assertEquals("m6", rows(activity).get(1));

        PullToRefreshListView pull = list(activity);
        // The pull gesture only starts when the list is scrolled to its top.
        pull.getRefreshableView().setSelection(0);
        Idle.until("list at its top", () -> pull.getRefreshableView().getFirstVisiblePosition() == 0);
        long t = SystemClock.uptimeMillis();
        // A drag from y=5 to y=300 at x=10, over 100 ms, pulls the list down far enough to start a
        // refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));

        // 51 rows are the welcome plus 25 messages, each with its auto reply.
        Idle.until("older page", () -> rows(activity).size() == 51);
        assertEquals(Arrays.asList(welcome(), "m1", autoReply(), "m2"), rows(activity).subList(0, 4));
        // m6 moves from index 1 to index 11 because m1 to m5, each with its auto reply, add ten
        // rows before it.
        assertEquals("m6", rows(activity).get(11));
    }

    @Test
    public void markerEventFetchesNewReplies() throws Exception {
        server.addMessage("Where is the beauty slider?");
        final FeedbackActivity activity = open(null);
        assertEquals(Arrays.asList(welcome(), "Where is the beauty slider?", autoReply()), rows(activity));

        // The reply is put on the server before the event is posted, so the fetch that the event
        // starts will find it.
        server.addReply("Tap the face icon");
        // Posting a Marker on the default EventBus makes the open page fetch new replies.
        EventBus.getDefault().post(new Marker());

        Idle.until("reply shown", () -> rows(activity).contains("Tap the face icon"));
        // A reply gets no auto reply after it.
        assertEquals(Arrays.asList(welcome(), "Where is the beauty slider?", autoReply(), "Tap the face icon"),
                rows(activity));
        Idle.until("reply stored", () -> DBHelper.getAllChats().size() == 2);
        // Here getAllChats lists the new reply first.
        assertEquals("Tap the face icon", DBHelper.getAllChats().get(0).getContent());
    }

    @Test
    public void backFromPushOpenedPageGoesToTheCamera() throws Exception {
        // The "extral_push" key is spelled the way the page reads it; set to true, it marks a page
        // opened from a push.
        Intent intent = new Intent(context, FeedbackActivity.class).putExtra("extral_push", true);
        FeedbackActivity activity = open(intent);

        // Going back from a page opened by a push starts the camera and finishes this page.
        activity.onBackPressed();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfieCameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
