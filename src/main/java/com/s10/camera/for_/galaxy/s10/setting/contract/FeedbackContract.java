/*
 * Contract between the feedback chat screen and its presenter. The presenter sends feedback, loads
 * chat history pages and syncs the latest replies. It reports back through the view's chat,
 * loading, network-error, input-restore and refresh callbacks, and the view keeps its state
 * through MvpViewStateView.
 */
package com.s10.camera.for_.galaxy.s10.setting.contract;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.viewstate.view.MvpViewStateView;
import com.s10.camera.for_.galaxy.s10.bean.Chat;

public interface FeedbackContract {

    interface FeedbackView extends MvpViewStateView {


        void showNetworkError();

        void showChat(Chat chat);

        void restoreInput(String lastInput);

        void onFeedbackSaved();

        void onContactSaved();

        void refreshChatList();

        void hideLoading();

        void showLoading();

        void onChatSent(int requestType, Chat chat);

    }


    abstract class FeedbackPresenter extends MvpPresenter<FeedbackView> {


        public abstract void addFailedChat(String content);

        public abstract void sendFeedback(String content, String contact, boolean alreadyEntered);

        public abstract void loadChatHistory(boolean fromTop, float lastId);

        public abstract void syncNewestReplies();

    }
}
