package com.s10.camera.for_.galaxy.s10.common.api;

import com.s10.camera.for_.galaxy.s10.framework.common.api.BaseApi;
import com.s10.camera.for_.galaxy.s10.framework.common.api.RequestParams;
import com.s10.camera.for_.galaxy.s10.framework.common.api.bean.OauthBean;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.NewRequestListener;
import com.s10.camera.for_.galaxy.s10.setting.bean.ChatResultBean;
import com.s10.camera.for_.galaxy.s10.setting.bean.FeedbackResultBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Feedback API on the host of {@link ServerHost}: send a message (POST feedback/submit.json: content,
 * contact, device fields; answer {"data":ChatBean}) and read the conversation page by page (GET
 * feedback/chats.json: last_id -1 = newest page, else the messages older than that id; count = page
 * size; answer {"data":[ChatBean,...]}). Both also send client_id, uuid, version. BaseApi runs
 * synchronously, so requests run on a background thread; the listener delivers on the main thread.
 */
public class FeedbackRequest extends BaseApi {

    public static final String PATH_SUBMIT = "feedback/submit.json";
    public static final String PATH_CHATS = "feedback/chats.json";
    public static final int PAGE_SIZE = 20;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public FeedbackRequest(OauthBean oauth) {
        super(oauth);
    }

    public void submitFeedback(FeedbackInfo info, NewRequestListener<FeedbackResultBean> listener) {
        RequestParams params = info.toParams();
        addCommonParams(params);
        enqueue(ServerHost.getApiHost() + PATH_SUBMIT, params, "POST", listener);
    }

    public void fetchChats(float lastId, NewRequestListener<ChatResultBean> listener) {
        RequestParams params = new RequestParams();
        params.put("last_id", lastId);
        params.put("count", PAGE_SIZE);
        addCommonParams(params);
        enqueue(ServerHost.getApiHost() + PATH_CHATS, params, "GET", listener);
    }

    private void addCommonParams(RequestParams params) {
        params.put("client_id", clientId);
        params.put("uuid", uuid);
        params.put("version", appVersionCode);
    }

    private void enqueue(final String url, final RequestParams params, final String method,
                         final NewRequestListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(url, null, params, method, listener);
            }
        });
    }
}
