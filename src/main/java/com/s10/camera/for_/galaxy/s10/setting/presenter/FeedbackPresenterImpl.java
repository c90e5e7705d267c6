/*
 * Sends user feedback, pages through chat history and merges the newest replies into the chat list
 * shown on screen. Results reach the UI in two ways: through FeedbackView callbacks, and as
 * numbered messages posted to the RequestHandler given at construction. chatList is the same list
 * object the caller passes in, so the merge in syncNewestReplies changes it in place and then asks
 * the view to redraw. Chats are put in ascending id order, and one shared auto-reply chat is
 * placed after each chat whose role is not 1.
 */
package com.s10.camera.for_.galaxy.s10.setting.presenter;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.Chat;
import com.s10.camera.for_.galaxy.s10.bean.DBHelper;
import com.s10.camera.for_.galaxy.s10.common.api.FeedbackInfo;
import com.s10.camera.for_.galaxy.s10.common.api.FeedbackRequest;
import com.s10.camera.for_.galaxy.s10.common.api.PagedRequestListener;
import com.s10.camera.for_.galaxy.s10.common.api.RequestHandler;
import com.s10.camera.for_.galaxy.s10.framework.common.api.bean.ErrorBean;
import com.s10.camera.for_.galaxy.s10.framework.common.api.exception.APIException;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.setting.bean.ChatBean;
import com.s10.camera.for_.galaxy.s10.setting.bean.ChatResultBean;
import com.s10.camera.for_.galaxy.s10.setting.bean.FeedbackResultBean;
import com.s10.camera.for_.galaxy.s10.setting.contract.FeedbackContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedbackPresenterImpl extends FeedbackContract.FeedbackPresenter {

    private static final String TAG = "";
    /**
     * Passed to every request listener and sent numbered messages; loadChatHistory also sets its
     * refreshing state.
     */
    private RequestHandler uiHandler;

    /**
     * Replaced in the constructor by the caller's list, so later reads and edits act on that
     * shared list.
     */
    private List<Chat> chatList = new ArrayList<>();
    /**
     * Created on the first insertAutoReply pass over a non-empty list and reused afterwards. Every
     * inserted auto reply is therefore the same object, with id 0 and role 1.
     */
    private Chat autoReplyChat = null;

    public FeedbackPresenterImpl(RequestHandler uiHandler, List<Chat> shownChats) {
        this.uiHandler = uiHandler;
        this.chatList = shownChats;

    }

    /**
     * Sorts by ascending id. For ids 5.0 and 3.0 the difference is 2, so 5.0 goes after 3.0. A
     * null chat or a null id compares equal to anything.
     */
    Comparator<Chat> chatComparator = new Comparator<Chat>() {
        @Override
        public int compare(Chat o1, Chat o2) {
            if (o1 != null && o2 != null && o1.getId() != null && o2.getId() != null) {
                float diff = o1.getId() - o2.getId();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
            }
            return 0;
        }
    };

    /**
     * Scans from the end and returns the index of the last chat whose id equals the given id.
     * Returns -1 when nothing matches or the list is null.
     */
    private int indexOfChat(List<Chat> targetList, float id) {
        if (targetList == null) {
            return -1;
        }

        for (int i = targetList.size() - 1; i >= 0; i--) {
            Chat chat = targetList.get(i);
            if (chat.getId() != null && chat.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    // Inserts the auto-reply chat after every chat whose role is not 1
    private List<Chat> insertAutoReply(List<Chat> originList) {
        if (originList == null) {
            return null;
        }

        // Walks backwards so that each insertion at i + 1 only shifts chats that were already
        // visited. Roles [0, 1, 0] become [0, auto, 1, 0, auto]. A null chat or a null role also
        // gets an auto reply after it.
        for (int i = originList.size() - 1; i >= 0; i--) {
            if (autoReplyChat == null) {
                autoReplyChat = new Chat();
                autoReplyChat.setContent(ResourceUtils.getString(R.string.setting_alert_auto_reply));
                autoReplyChat.setRole(1);
                autoReplyChat.setId(0.0f);
                autoReplyChat.setTime("");
            }
            Chat chat = originList.get(i);
            if (chat == null || chat.getRole() == null || chat.getRole() != 1) {
                originList.add(i + 1, autoReplyChat);
            }
        }
        return originList;
    }

    @Override
    public void addFailedChat(String content) {
        // Builds a local chat marked as failed, with id 0 and an empty time, and only hands it to
        // the view; nothing here stores it.
        Chat chat = new Chat();
        chat.setContent(content);
        chat.setRole(0);// 发送方
        chat.setTime("");
        chat.setId(0.0f);
        chat.setChatFail(true);
        FeedbackContract.FeedbackView view = getView();
        if (view != null) {
            view.showChat(chat);
        }
    }

    @Override
    public void sendFeedback(final String content, String contact, boolean alreadyEntered) {
        // Offline path: the message is shown as failed and the contact is stored only if none is
        // saved yet. The view then gets a network error and no request is made.
        if (!NetworkUtils.isNetworkAvailable(OxygenApplication.getInstance())) {
            addFailedChat(content);
            final FeedbackContract.FeedbackView view = getView();
            if (TextUtils.isEmpty(AppInfo.getInstance().getContact())) {
                AppInfo.getInstance().setContact(contact);
                if (view != null) {
                    view.onContactSaved();
                }
            }
            if (view != null) {
                view.showNetworkError();
            }
            return;
        }


        // Online path: device info and the text go into the request. A non-empty contact is sent,
        // and it is also stored when no contact is saved yet.
        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.collectDeviceInfo();
        feedbackInfo.setContent(content);
        if (!TextUtils.isEmpty(contact)) {
            feedbackInfo.setContact(contact);
            if (TextUtils.isEmpty(AppInfo.getInstance().getContact())) {
                AppInfo.getInstance().setContact(contact);
                FeedbackContract.FeedbackView view = getView();
                if (view != null) {
                    view.onContactSaved();
                }
             }
        }

        // With alreadyEntered set, the contact is stored even when one already exists or the new
        // one is empty, and the view is told the feedback was saved.
        if (alreadyEntered) {
            AppInfo.getInstance().setContact(contact);
            FeedbackContract.FeedbackView view = getView();
            if (view != null) {
                view.onFeedbackSaved();
            }
        }

        FeedbackContract.FeedbackView view = getView();
        if (view != null) {
            view.showLoading();
        }

        FeedbackRequest feedbackRequest = new FeedbackRequest(null);
        // content is final because the error callbacks below use it to restore the input or to
        // build a failed chat.
        feedbackRequest.submitFeedback(feedbackInfo, new PagedRequestListener<FeedbackResultBean>(uiHandler) {
            @Override
            public void deliverResult(int actionType, FeedbackResultBean response) {
                Debug.print("dev sendMessage postComplete");
                // A response that arrives after the view is detached is dropped. Otherwise the
                // returned record is turned into a Chat and passed on together with the action
                // type.
                if (!isViewAttached()) {
                    return;
                }

                if (response != null && response.data != null) {
                    getView().onChatSent(actionType, response.data.toChat());
                }
            }

            @Override
            public void deliverApiError(ErrorBean errorBean) {
                super.deliverApiError(errorBean);

                Debug.e(TAG, ">>>>FeedbackAPI postAPIError");
                Debug.print("dev sendMessage postAPIError");

                FeedbackContract.FeedbackView view = getView();
                if (view != null) {
                    view.restoreInput(content);
                    view.hideLoading();
                }

            }

            @Override
            public void deliverRequestError(APIException apiException) {
                super.deliverRequestError(apiException);
                Debug.e(TAG, ">>>>FeedbackAPI postException");
                // On a request error a toast appears only when the exception carries a non-empty
                // error type. The failed chat is always added and loading is always hidden.
                if (apiException != null && !TextUtils.isEmpty(apiException.getErrorType())) {
                    ToastUtil.showCenterToast(getView(), ResourceUtils.getString(R.string.setting_alert_send_msg_error));
                }
                addFailedChat(content);
                Debug.print("dev sendMessage postException");

                FeedbackContract.FeedbackView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
            }

        });

    }

    @Override
    public void loadChatHistory(final boolean fromTop, float lastId) {
        // fromTop sets the handler's refreshing state. On success it also decides whether the page
        // is written to the database.
        uiHandler.setRefreshing(fromTop);

        FeedbackRequest feedbackRequest = new FeedbackRequest(null);
        feedbackRequest.fetchChats(lastId, new PagedRequestListener<ChatResultBean>(uiHandler) {
            @Override
            public void onSuccess(int actionType, ChatResultBean responseBody) {
                List<Chat> chats = null;
                if (responseBody != null && responseBody.data != null) {
                    chats = new ArrayList<>();
                    for (ChatBean chatBean : responseBody.data) {
                        chats.add(chatBean.toChat());
                    }
                }
                if (chats != null) {
                    Debug.log("Test", "" + Arrays.toString(chats.toArray()));
                    uiHandler.obtainMessage(23, chats.size() >= 20 - PagedRequestListener.REFRESH_THRESHOLD).sendToTarget();
                    if (fromTop) {
                        DBHelper.insertChat(chats);
                    }

                    Collections.sort(chats, chatComparator);
                    chats = insertAutoReply(chats);
                }
                uiHandler.obtainMessage(1, chats).sendToTarget();
            }

            @Override
            public void onRequestError(APIException apiException) {
                super.onRequestError(apiException);

                uiHandler.obtainMessage(7).sendToTarget();
                if (fromTop) {
                    uiHandler.obtainMessage(23, true).sendToTarget();
                }
            }

            @Override
            public void deliverApiError(ErrorBean errorBean) {
                super.deliverApiError(errorBean);

                uiHandler.obtainMessage(7).sendToTarget();
                if (fromTop) {
                    uiHandler.obtainMessage(23, true).sendToTarget();
                }
            }
        });
    }

    @Override
    public void syncNewestReplies() {
        FeedbackRequest feedbackRequest = new FeedbackRequest(null);
        // Fetches with a last id of -1. onSuccess only writes the chats to the database, while
        // deliverResult merges them into chatList.
        feedbackRequest.fetchChats(-1.0f, new PagedRequestListener<ChatResultBean>(uiHandler) {
            @Override
            public void onSuccess(int actionType, ChatResultBean chatResultBean) {
                if (chatResultBean == null) {
                    return;
                }
                if (chatResultBean.data != null && !chatResultBean.data.isEmpty()) {
                    ArrayList<Chat> newestChats = new ArrayList<>();
                    for (ChatBean chatBean : chatResultBean.data) {
                        newestChats.add(chatBean.toChat());
                    }

                    DBHelper.insertChat(newestChats);
                }
            }

            @Override
            public void onRequestError(APIException apiException) {
                super.onRequestError(apiException);
                FeedbackContract.FeedbackView view = getView();
                if (view != null) {
                    view.refreshChatList();
                }
            }

            @Override
            public void deliverResult(int actiontype, ChatResultBean result) {
                List<Chat> allChats = null;
                if (result != null && result.data != null) {
                    allChats = new ArrayList<>();
                    for (ChatBean chatBean : result.data) {
                        allChats.add(chatBean.toChat());
                    }
                }
                // Merge: sort the fetched chats, take the first id as begin (Float.MAX_VALUE if it
                // is null), and find the last shown chat with that id. If one is found, the shown
                // chats before it are kept and everything from it on is replaced. For shown ids
                // [1, 2, 3, 4] and fetched [5, 3, 4], begin is 3 at index 2, so [1, 2] stay and
                // [3, 4, 5] follow with their auto replies. If none is found, the fetched chats
                // are appended.
                if (allChats != null && allChats.size() > 0) {
                    try {
                        Collections.sort(allChats, chatComparator);
                        float begin = allChats.get(0).getId() == null ? Float.MAX_VALUE : allChats.get(0).getId();
                        // A null list is replaced by a new one, and the caller does not hold that
                        // new list.
                        if (chatList == null) {
                            chatList = new ArrayList<>();
                        }

                        int index = indexOfChat(chatList, begin);

                        List<Chat> replaceList = null;
                        if (index >= 0 && index < chatList.size()) {
                            List<Chat> reservedList = new ArrayList<>();
                            reservedList.addAll(chatList.subList(0, index));
                            chatList.clear();
                            chatList.addAll(reservedList);
                            allChats = insertAutoReply(allChats);
                            replaceList = allChats;
                        } else {
                            replaceList = insertAutoReply(allChats);
                        }

                        chatList.addAll(replaceList);

                        Debug.print("" + replaceList.toString());
                        FeedbackContract.FeedbackView view = getView();
                        if (view != null) {
                            view.refreshChatList();
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, ">>>read newest feedback reply error");
                        Debug.print(e);
                    }
                }
            }

            @Override
            public void deliverApiError(ErrorBean errorBean) {
                super.deliverApiError(errorBean);
            }
        });
    }
}
