/*
 * Runs a chat-style feedback screen: saved chats are read from the local database on a background
 * task, sorted by id, given auto-reply rows and shown under a fixed welcome row, while
 * pull-to-refresh asks the presenter for older pages. Sending checks the contact and message text
 * and hands them to the presenter. Results come back through the FeedbackView callbacks and
 * through a main-looper handler, whose message 1 delivers loaded chats and message 23 turns paging
 * on or off. The chats list object is shared by the adapter and the presenter, so adapter code
 * changes it in place rather than replacing it. A global layout listener infers the soft keyboard
 * from the window height and slides the contact bar in or out, and EventBus Marker events start a
 * reply sync that waits while a send is in flight.
 */
package com.s10.camera.for_.galaxy.s10.setting.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.Chat;
import com.s10.camera.for_.galaxy.s10.bean.DBHelper;
import com.s10.camera.for_.galaxy.s10.common.api.PagedAdapter;
import com.s10.camera.for_.galaxy.s10.common.api.RequestHandler;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.event.Marker;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.TextUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ViewUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.pulltorefresh.PullToRefreshBase;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.pulltorefresh.PullToRefreshListView;
import com.s10.camera.for_.galaxy.s10.selfie.util.ActivityUtil;
import com.s10.camera.for_.galaxy.s10.setting.contract.FeedbackContract;
import com.s10.camera.for_.galaxy.s10.setting.presenter.FeedbackPresenterImpl;
import com.s10.camera.for_.galaxy.s10.setting.util.ChatTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends AbsOxygenMvpBaseActivity implements View.OnClickListener, FeedbackContract.FeedbackView {

    private static final String TAG = "com.s10.camera.for.galaxy.s10.setting.activity.FeedbackActivity";
    /**
     * Backing list for the adapter, ordered by ascending id after sorting. The same instance is
     * passed to the presenter in buildPresenter, so setChats clears and refills it instead of
     * assigning a new list.
     */
    private List<Chat> chats = new ArrayList<Chat>();
    private Button sendButton;
    private EditText messageEdit;
    private PullToRefreshListView chatList;
    private ChatAdapter chatAdapter;
    private InputMethodManager inputMethodManager = null;
    private RelativeLayout contactBar;
    /**
     * Despite its name, this is the maximum trimmed length of the message field: the message
     * watcher rejects any edit that takes it past 500 characters.
     */
    private final int scrollThreshold = 500;
    /**
     * Set by the layout listener from the window height comparison; true while the soft keyboard
     * appears to be open.
     */
    private boolean keyboardVisible = false;
    /**
     * True until the first batch of chats arrives through the handler. While true, requestChats
     * sends -1 instead of an id and onChatsLoaded replaces the rows instead of prepending them;
     * onNewIntent sets it again.
     */
    private boolean firstLoad = true;
    /**
     * Holds the bar's target state so the layout listener, which runs on every layout pass, starts
     * each slide animation only once per keyboard change.
     */
    private boolean contactBarShown = false;
    private ObjectAnimator showAnimator, hideAnimator;
    private EditText contactEdit;
    /**
     * True when no contact is stored at start; a send then needs a non-empty typed contact.
     * Cleared by onContactSaved.
     */
    private boolean noContact = false;
    /**
     * Overlay that is visible only while the keyboard is open; a touch on it hides the keyboard.
     */
    private View touchMask;
    private LoadingDialog progressDialog;
    private final int animDuration = 800;
    private View rootView;
    /**
     * Set by any edit of the contact field. While true, sendFeedback uses the typed contact
     * instead of the stored one and passes the flag on to the presenter.
     */
    private boolean contactEdited = false;
    /**
     * True between showLoading and hideLoading. An EventBus event that arrives meanwhile only sets
     * pendingEvent, and hideLoading replays it once the send ends.
     */
    private boolean sending = false;
    private boolean pendingEvent = false;
    /**
     * Read from the launching intent; when set, leaving the screen also navigates to the main
     * screen.
     */
    private boolean pushFlag = false;

    @Override
    protected void initWindow() {
        ViewUtils.setStatusBar(this,false);
        ViewUtils.setStatusBar(getWindow());
        // Paired with the unregister call in onDestroy; onEvent can be delivered as soon as this
        // line runs.
        EventBus.getDefault().register(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        firstLoad = true;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.setting_feed_back_activity);
    }

    @Override
    protected void initData2() {

        touchMask = findViewById(R.id.view_transet);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.setting_feedback));
        contactBar = (RelativeLayout) findViewById(R.id.rlayout_contact_bar);
        contactEdit = (EditText) findViewById(R.id.edit_contact);
        // showAnimator moves the bar down by the contact-bar height from its laid-out position,
        // and hideAnimator brings it back to zero offset; both run for 800 ms.
        showAnimator = ObjectAnimator.ofFloat(contactBar, "translationY", new float[]{0, getResources().getDimension(R.dimen.setting_feed_back_contact_height)})
                .setDuration(animDuration);
        hideAnimator = ObjectAnimator.ofFloat(contactBar, "translationY", new float[]{getResources().getDimension(R.dimen.setting_feed_back_contact_height), 0})
                .setDuration(animDuration);
        chatList = (PullToRefreshListView) findViewById(R.id.listview_feedback);
        chatList.initLoadingLayout();
        chatList.setCurMode(PullToRefreshBase.ModeEnum.PULL_FROM_START);
        // The list opens in its refreshing state, and onChatsLoaded ends it once data arrives.
        chatList.startRefreshing();
        // Always-scroll transcript mode keeps the list at the newest row as rows are appended;
        // scrollListener relaxes it when the user scrolls up.
        setListTranscriptMode(true);
        setRefreshMode(true);
        chatAdapter = new ChatAdapter();
        chatList.setAdapter(chatAdapter);
        sendButton = (Button) findViewById(R.id.btn_send);
        messageEdit = (EditText) findViewById(R.id.edit_send_message);
        FrameLayout contents = (FrameLayout) findViewById(android.R.id.content);
        rootView = contents.getChildAt(0);
        handler.setListView(chatList);

        bindListeners();
        // 获取聊天信息填充到列表中
        loadChatHistory();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        touchMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e != null) {
                    // Only ACTION_DOWN hides the keyboard, so one tap closes it once. The listener
                    // returns false and does not claim the touch.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        if (inputMethodManager != null && messageEdit != null) {
                            inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                return false;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        contactEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contactEdited = true;
            }
        });
        sendButton.setOnClickListener(this);
        chatList.setOnScrollListener(scrollListener);
        chatList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline, the refresh ends the spinner at once and keeps pull-from-start
                // enabled, so the user can retry after reconnecting.
                boolean isConnect = com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils.isNetworkAvailable(FeedbackActivity.this);
                if (!isConnect) {
                    chatList.onRefreshComplete();
                    setRefreshMode(true);
                    showNetworkError();
                    return;
                }
                // firstLoad picks the request: -1 for the first load, and after that the id of the
                // oldest chat shown, to fetch the page before it.
                requestChats(firstLoad);
            }
        });
        messageEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e != null) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        // Touching the message field stops any fling with a zero-distance scroll,
                        // turns always-scroll back on and redraws, so the list lands on the newest
                        // row as the keyboard opens.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ListView) chatList.getRefreshableView()).smoothScrollBy(0, 0);
                                setListTranscriptMode(true);
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                return false;
            }
        });
        messageEdit.addTextChangedListener(new TextWatcher() {

            private int selectionStart;
            private int selectionEnd;
            private String previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each change; afterTextChanged restores it when an
                // edit would go over the limit.
                previousText = messageEdit.getText().toString(); // 备份的内容
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString().trim();
                int strLength = editable.length();
                selectionStart = messageEdit.getSelectionStart();
                selectionEnd = messageEdit.getSelectionEnd();
                // Example: with 495 characters, pasting 10 more gives 505 > 500, so with a
                // collapsed cursor the field is reset to the 495-character snapshot and an alert
                // is shown. Each setText here runs this watcher again, but the restored text is
                // within the limit, so the nested call changes nothing. Trailing spaces are not
                // counted because the length is taken after trim.
                if (strLength > scrollThreshold) {
                    if (selectionStart != selectionEnd) {
                        s.delete(selectionStart - 1, selectionEnd);
                        messageEdit.setText(s.toString());
                    } else {
                        messageEdit.setText(previousText);
                    }

                    // setText moves the cursor, so it is put back at the end of the text.
                    messageEdit.setSelection(messageEdit.length());
                    showAlert(getString(R.string.setting_alert_words_limit));
                }
            }
        });
        // Removed again in onDestroy.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Infers the soft keyboard from the gap between the root view's height and the visible window
     * frame. Example: a root height of 2000 and a visible frame of 1200 give a gap of 800, which
     * is above 2000 / 4 = 500, so the keyboard counts as open; a 100-pixel gap from a status bar
     * stays below the limit.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.bottom - r.top;

            int rootInvisibleHeight = rootView.getRootView().getHeight();
            int heightDiff = rootInvisibleHeight - visibleHeight;
            if (heightDiff > rootInvisibleHeight / 4) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }

            // An open keyboard shows the mask and slides the contact bar in; a closed one hides
            // both. contactBarShown keeps repeated layout passes from restarting the animations.
            if (keyboardVisible) {
                touchMask.setVisibility(View.VISIBLE);
                if (!contactBarShown) {
                    contactBar.setVisibility(View.VISIBLE);
                    showContactBar();
                }
            } else {
                touchMask.setVisibility(View.GONE);
                if (contactBarShown) {
                    hideContactBar();
                }
            }
        }
    };

    private void showContactBar() {

        contactBar.setVisibility(View.VISIBLE);
        contactBarShown = true;
        contactBar.clearAnimation();
        // Removing the hide listeners first means a hide that is still running cannot set the bar
        // to GONE after it has been shown again. It also drops listeners left by earlier hides,
        // which would otherwise pile up on the shared animator.
        hideAnimator.removeAllListeners();
        showAnimator.start();
    }

    private void hideContactBar() {
        contactBarShown = false;
        contactBar.clearAnimation();
        // Each call adds one listener. The bar becomes GONE only after the slide ends, and
        // showContactBar clears these listeners.
        hideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                contactBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        hideAnimator.start();
    }

    /**
     * 对输入的联系方式的有效性进行了检测
     */
    private void sendFeedback() {
        String contact = "";

        // If no contact is stored or the field was edited, the typed value is used and must not be
        // empty; otherwise the stored contact from AppInfo is sent, whatever the field shows.
        if (noContact || contactEdited) {
            contact = contactEdit.getText().toString().trim();
            if (TextUtils.isEmpty(contact)) {
                showAlert(getString(R.string.setting_alert_empty_contact));
                return;
            }
        } else {
            contact = AppInfo.getInstance().getContact();
        }
        // The message goes through TextUtil.clean first. An empty or whitespace-only result stops
        // the send with an alert and leaves the field text as it is.
        String content = TextUtil.clean(messageEdit.getText().toString());
        if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
            showAlert(getString(R.string.setting_alert_empty_msg));
            return;
        }

        ((FeedbackContract.FeedbackPresenter) getPresenter()).sendFeedback(content, contact, contactEdited);
        // The field is cleared right after the hand-off. On failure the presenter can call
        // restoreInput, whose dialog asks it to add the text back as a failed chat.
        messageEdit.setText("");
    }

    private void requestChats(boolean isFirst) {
        // The first load sends -1. Later requests send the id of the first row, which has the
        // lowest id after sorting, or 0 when the list is empty or that id is null.
        float firstChatId = chatAdapter != null && !isFirst ? chatAdapter.getFirstChatId() : -1F;
        ((FeedbackContract.FeedbackPresenter) getPresenter()).loadChatHistory(isFirst, firstChatId);
    }

    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void restoreInput(final String content) {
        // The dialog can be dismissed with back but not by a touch outside it. Only the positive
        // button passes the unsent text to the presenter as a failed chat, so dismissing it drops
        // the text.
        CommonDialog dialog = new CommonDialog.Builder(this)
                .setMessage(R.string.setting_alert_send_msg_error)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(R.string.setting_alert_know, new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick() {
                        ((FeedbackContract.FeedbackPresenter) getPresenter()).addFailedChat(content);
                    }
                })
                .create();
        dialog.show();
    }

    private void setRefreshMode(Boolean hasMore) {
        // The parameter is boxed so the handler's nullable Boolean can be passed in. Null or false
        // turns pulling off, which stops requests for older pages.
        if (hasMore != null && hasMore) {
            chatList.setMode(PullToRefreshBase.ModeEnum.PULL_FROM_START);
        } else {
            chatList.setMode(PullToRefreshBase.ModeEnum.DISABLED);
        }
    }

    private void setListTranscriptMode(boolean mode) {
        if (chatList == null) {
            return;
        }
        // ALWAYS_SCROLL jumps to the bottom on every data change; NORMAL does so only when the
        // last row is already visible.
        if (mode) {
            ((ListView) chatList.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            ((ListView) chatList.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // When scrolling stops on the last row, always-scroll comes back on. Stopping
                // anywhere else switches to normal mode, so new chats do not pull the reader away
                // from older messages.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // 到了最底部
                    Debug.c(TAG, "to the end");
                    setListTranscriptMode(true);
                } else {
                    // 没有到最后
                    setListTranscriptMode(false);
                    Debug.c(TAG, "un end");
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    Comparator<Chat> chatComparator = new Comparator<Chat>() {
        @Override
        public int compare(Chat lhs, Chat rhs) {
            // Sorts by ascending id. A null chat or a null id compares equal to anything, so such
            // entries get no defined place. Example: ids 7.0 and 3.5 give d = 3.5, which returns
            // 1, so 3.5 comes first.
            if (null == lhs || null == rhs || null == lhs.getId() || null == rhs.getId()) {
                return 0;
            }
            float d = lhs.getId() - rhs.getId();
            if (d > 0) {
                return 1;
            } else if (d < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    private void loadChatHistory() {
        // Runs off the main thread: it reads every stored chat, sorts them and adds auto-reply
        // rows. A null or empty result returns null, and onSuccess then leaves the list untouched.
        TaskDispatcher.getInstance().submit(new SyncTask("setting-feedback-getAllChats") {

            @Override
            public Object doInBackground() {
                List<Chat> chats = DBHelper.getAllChats();
                if (chats != null && chats.size() > 0) {
                    Collections.sort(chats, chatComparator);
                    return insertAutoReplies(chats);
                }
                return null;
            }

        }, new TaskCallback() {

            @Override
            public void onSuccess(Object object) {
                if (object == null || chatAdapter == null) {
                    return;
                }
                // Replaces the whole list (isFirst is true) and selects the last adapter row. That
                // row is the newest chat, because the welcome row adds one to the count.
                chatAdapter.setChats((List<Chat>) object, true);
                ((ListView) chatList.getRefreshableView()).setSelection(chatAdapter.getCount() - 1);
            }

            @Override
            public void onError() {
            }
        });
    }

    private Chat autoReplyChat = null;

    private List<Chat> insertAutoReplies(List<Chat> result) {
        if (result == null) {
            return null;
        }
        // Walks backwards so that inserting at i + 1 never shifts an index not yet visited.
        // Example: [user A, reply B, user C] becomes [A, auto, B, C, auto]: C at index 2 gets one
        // after it, B has role 1 and is skipped, and A gets one at index 1. Every inserted row is
        // the same cached autoReplyChat object.
        for (int i = result.size() - 1; i >= 0; --i) {
            if (autoReplyChat == null) {
                autoReplyChat = new Chat();
                autoReplyChat.setContent(getString(R.string.setting_alert_auto_reply));
                autoReplyChat.setRole(1);
                autoReplyChat.setId(0F);
                // 自动回复不需要时间
                autoReplyChat.setTime("");
            }

            // 在每条非回复消息之后插入自动回复
            Chat tempChat = result.get(i);
            // Null chats and chats with no role count as user messages and get an auto reply.
            if (tempChat == null || tempChat.getRole() == null || tempChat.getRole().intValue() != 1) {
                result.add(i + 1, autoReplyChat);
            }
        }
        return result;
    }

    /**
     * Row 0 is always a generated welcome message and row n shows chats[n - 1], so the count is
     * the list size plus one.
     */
    class ChatAdapter extends PagedAdapter<Chat> {

        private final int viewTypeCount = 2;
        private final int leftType = 0;
        private final int rightType = 1;

        /**
         * Returns the id of the first (lowest-id) chat for paging, or 0 when the list is empty or
         * that id is null.
         */
        public float getFirstChatId() {
            if (chats != null && chats.size() > 0) {
                Float id = chats.get(0).getId();
                if (id != null) {
                    return id;
                }
            }
            return 0;
        }

        /**
         * Appends at the end, which is the newest position, and redraws. Used for sent messages,
         * their local auto-reply and chats pushed through showChat.
         */
        public void addChat(Chat chat) {
            if (chats == null) {
                chats = new ArrayList<Chat>();
            }
            chats.add(chat);
            notifyDataSetChanged();
        }

        @Override
        public void updateItems(ArrayList<Chat> objects) {
        }

        public void setChats(List<Chat> chatResult, boolean isFirst) {
            if (chats == null) {
                chats = new ArrayList<Chat>();
            }
            if (isFirst) {
                chats.clear();
            }
            // Older pages are prepended: the current rows are copied aside, the result goes first
            // and the old rows follow. Example: showing ids [5, 6] and receiving [3, 4] gives [3,
            // 4, 5, 6]. With isFirst the list is cleared first, so an empty first result leaves it
            // empty.
            if (chatResult != null && chatResult.size() > 0) {
                List<Chat> oldChats = new ArrayList<Chat>();
                oldChats.addAll(chats);
                chats.clear();
                chats.addAll(chatResult);
                chats.addAll(oldChats);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (chats == null) {
                return 0;
            }
            return chats.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return chats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The welcome row and chats with role 1 use the left layout, and every other chat uses
            // the right layout, which is the only one with a resend button. Two view types let the
            // ListView recycle each layout separately.
            if (position == 0) {
                return leftType;
            }
            Chat chat = chats.get(position - 1);
            if (chat.getRole() != null && chat.getRole().intValue() == 1) {
                return leftType;
            } else {
                return rightType;
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Chat chat = null;
            if (position == 0) {
                // The welcome chat is built again each time row 0 is bound; its empty time hides
                // the time label.
                chat = createWelcomeChat();
            } else {
                chat = chats.get(position - 1);
            }
            int viewType = getItemViewType(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (viewType == leftType) {
                    convertView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.setting_chat_list_item_left, null);
                } else {
                    convertView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.setting_chat_list_item_right, null);
                    holder.failButton = (ImageButton) convertView.findViewById(R.id.imgbtn_chat_send_error);
                }
                holder.timeView = ((TextView) convertView.findViewById(R.id.label_send_time));
                holder.contentView = ((TextView) convertView.findViewById(R.id.label_chat_content));
                holder.spaceView = convertView.findViewById(R.id.chat_item_space_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An empty time hides the label. Otherwise ChatTimeUtil formats it in the short form
            // for today and in full for any other day.
            if (TextUtils.isEmpty(chat.getTime())) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                if (ChatTimeUtil.isToday(chat.getTime())) {
                    holder.timeView.setText(ChatTimeUtil.formatToday(chat.getTime()));
                } else {
                    holder.timeView.setText(ChatTimeUtil.formatFull(chat.getTime()));
                }
            }

            // Only right-hand holders have failButton set, so this block runs for the user's own
            // messages. INVISIBLE rather than GONE keeps the row the same size whether or not the
            // send failed. The listener is bound again each time because the view may have been
            // recycled from another chat.
            if (holder.failButton != null) {
                if (chat.getChatFail() != null && chat.getChatFail()) {
                    holder.failButton.setVisibility(View.VISIBLE);
                } else {
                    holder.failButton.setVisibility(View.INVISIBLE);
                }
                final String content = chat.getContent();
                final Chat chatItem = chat;
                holder.failButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonDialog dialog = new CommonDialog.Builder(FeedbackActivity.this)
                                .setMessage(R.string.setting_alert_send_msg_error)
                                .setNegativeButton(R.string.common_cancel, (DialogInterface.OnClickListener) null)
                                .setPositiveButton(R.string.setting_resend, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Resend takes the text now in the contact field, not the
                                        // stored contact, and needs it to be non-empty.
                                        String contact = contactEdit.getText().toString().trim();
                                        if (TextUtils.isEmpty(contact)) {
                                            showAlert(getString(R.string.setting_alert_empty_contact));
                                        } else {
                                            // The failed row is removed by identity before the
                                            // resend, so the failed copy does not stay beside any
                                            // new row for the resent message.
                                            chats.remove(chatItem);
                                            ((FeedbackContract.FeedbackPresenter) getPresenter()).sendFeedback(content, contact, contactEdited);
                                            ((ListView) chatList.getRefreshableView()).smoothScrollBy(0, 0);
                                            setListTranscriptMode(true);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }

                                })
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(false)
                                .create();
                        dialog.show();
                    }
                });
            }

            holder.contentView.setText(TextUtil.format(chat.getContent()));

            // 最后一项显示底部间隔
            if (position+1 == getCount()){
                // Only the last adapter row shows the spacer. Each bind sets it explicitly,
                // because a recycled view keeps its old visibility.
                holder.spaceView.setVisibility(View.VISIBLE);
            }else {
                holder.spaceView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {

            TextView timeView;
            TextView contentView;
            ImageButton failButton;
            View spaceView;
        }

    }

    public FeedbackContract.FeedbackPresenter buildPresenter() {
        // Called from createPresenter. It passes the main-looper handler and the shared chats
        // list, which both exist already because field initializers run at construction.
        return new FeedbackPresenterImpl(handler, chats);
    }

    public Chat createWelcomeChat() {
        // Role 1 puts it in the left layout, and id 0 with an empty time matches the auto-reply
        // rows.
        Chat welcomeChat = new Chat();
        welcomeChat.setContent(getString(R.string.setting_alert_welcome));
        welcomeChat.setRole(1);
        // 欢迎语不需要加时间
        welcomeChat.setTime("");
        welcomeChat.setId(0F);
        return welcomeChat;
    }

    /**
     * Built on the main looper, so handleMessage runs on the UI thread even when background work
     * sends the messages. Message 1 carries a list of loaded chats. Message 23 carries a Boolean:
     * true enables pulling, false disables it, and null changes nothing.
     */
    RequestHandler handler = new RequestHandler<Chat>(Looper.getMainLooper()) {

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    onChatsLoaded((ArrayList<Chat>) msg.obj);
                    break;
                case 23:
                    Boolean hasMore = (Boolean) msg.obj;

                    if (hasMore != null) {
                        setRefreshMode(hasMore);
                    }
                    break;

            }

        }

    };


    /**
     * Ends the refresh spinner, then replaces the rows on the first load and prepends them on
     * later loads. After the first call firstLoad stays false until onNewIntent.
     */
    public void onChatsLoaded(List<Chat> chats) {
        if (chatList != null && chatList.isRefreshing()) {
            chatList.onRefreshComplete();
        }
        if (chatAdapter != null) {
            chatAdapter.setChats(chats, firstLoad);
        }
        if (firstLoad) {
            firstLoad = false;
        }
    }

    public void showAlert(String msg) {
        new CommonDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.common_ok, new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick() {
                        // Every alert moves focus to the contact field when OK is pressed,
                        // including the length and empty-message alerts. Focus and the keyboard
                        // toggle run 50 ms later through the field's message queue.
                        contactEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contactEdit.requestFocus();
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }, 50);
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create().show();
    }

    /**
     * 刷新聊天列表
     */
    @Override
    public void refreshChatList() {
        // Delayed by 50 ms on the list's queue. Always-scroll is turned back on so the redraw ends
        // at the bottom.
        chatList.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListTranscriptMode(true);
                chatAdapter.notifyDataSetChanged();
            }
        }, 50);
    }

    @Override
    public void onFeedbackSaved() {
        contactEdited = false;
    }

    @Override
    public void onContactSaved() {
        // Once the contact is reported saved, the bar slides away and later sends use the stored
        // contact again, because neither noContact nor contactEdited is set.
        hideContactBar();
        noContact = false;
        contactEdited = false;
    }

    @Override
    public void hideLoading() {
        Debug.c("hwz finishSendingMessage");
        hideProgress();
        sending = false;
        // If an EventBus event arrived during the send, it is replayed with a null marker. onEvent
        // does not read the marker.
        if (pendingEvent) {
            Debug.c("hwz finishSendingMessage onEvent");
            onEvent(null);
        }
    }

    @Override
    public void showLoading() {
        // Marks the send as in progress before the dialog appears, so onEvent holds back its sync
        // until hideLoading.
        sending = true;
        showProgress();
    }

    @Override
    public void onChatSent(int state, Chat chat) {

        if (chat == null || chatAdapter == null) {
            return;
        }
        Debug.c("状态码：" + state + ",发送返回的：" + chat.toString());
        String value = chat.getContent().replace("\\\\u", "\\u");
        chat.setContent(value);
        chatAdapter.addChat(chat);

        // 成功发送后添加收到意见提示
        Chat replyInfo = new Chat();
        // Local auto-reply row matching the ones insertAutoReplies adds on load. Only the sent
        // chat is written to the database, so the reply is rebuilt on the next load rather than
        // stored.
        replyInfo.setContent(getString(R.string.setting_alert_auto_reply));
        replyInfo.setRole(1);
        replyInfo.setId(0F);
        replyInfo.setTime("");
        chatAdapter.addChat(replyInfo);

        refreshChatList();
        // The database write runs on the calling thread, after the rows are already on screen.
        DBHelper.insertChat(chat);
        Debug.c("hwz sendMessage postComplete insertFinish");
        // Ending the loading state here also replays any event held back during the send.
        hideLoading();
    }

    private void exitPage() {
        // With pushFlag set, the main screen is opened first; both paths finish this activity.
        if (pushFlag) {
            // 从push通知进入时返回主界面
            ActivityUtil.backToMain(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @Override
    public void showChat(final Chat chat) {

        // The adapter and list are only touched on the UI thread, so the update is posted there
        // from whatever thread the caller uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.addChat(chat);
                    refreshChatList();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click that isDoubleClick(300) rejects is dropped, so a quick second tap on send does
        // not send the same message twice.
        if (isDoubleClick(300)) {
            return;
        }
        switch (id) {
            case R.id.btn_send:
                sendFeedback();
                break;
            case R.id.btn_cancel:
                exitPage();
                break;
            default:
                break;
        }
    }

    private void showProgress() {
        // Created once and reused. A show request while it is already visible is ignored, so
        // repeated showLoading calls give a single dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(FeedbackActivity.this);
        }
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contactEdit is used right after super.onCreate, so it must be bound by then. With no
        // stored contact the user has to type one; a stored contact fills the field.
        String contact = AppInfo.getInstance().getContact();
        if (TextUtils.isEmpty(contact)) {
            noContact = true;
        } else {
            noContact = false;
            contactEdit.setText(contact);
        }
        // Defaults to false when the extra is missing.
        pushFlag = getIntent().getBooleanExtra("extral_push", false);

    }

    @Override
    protected void onResume() {
        // Shows a warning each time the screen resumes while offline; nothing else is blocked.
        boolean isAvailable = com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils.isNetworkAvailable(this);
        if (!isAvailable) {
            showNetworkError();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    protected void onDestroy() {
        // Undoes the layout listener and the EventBus registration added in initData2 and
        // initWindow, so neither keeps the destroyed activity reachable.
        if (layoutListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * POSTING delivers on the thread that posted the event. The Marker is not read: any event
     * requests a sync of the newest replies.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Marker marker) {
        Debug.c("hwz onEvent");
        pendingEvent = true;
        // While a send is running, pendingEvent stays true so hideLoading replays the event.
        // Otherwise it is cleared and the sync starts right away.
        if (sending) {
            return;
        }
        pendingEvent = false;

        ((FeedbackContract.FeedbackPresenter) getPresenter()).syncNewestReplies();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.e(TAG, ">>>onNewIntent");
        // Resetting firstLoad makes the next load replace the list instead of prepending to it,
        // and the refresh spinner is started again.
        firstLoad = true;
        refreshChatList();
        chatList.setCurMode(PullToRefreshBase.ModeEnum.PULL_FROM_START);
        chatList.startRefreshing();
    }

    @Override
    public void showNetworkError() {
        ToastUtil.showCenterToast(
                FeedbackActivity.this,
                getString(R.string.common_network_error_tip));
    }
}
