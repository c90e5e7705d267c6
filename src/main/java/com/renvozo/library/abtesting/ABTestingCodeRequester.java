/*
 * Sends one encrypted code request and reports the outcome through an ABTestingCallback.
 * requestCode checks ABTestingManager.canRequest, builds the binary body with
 * ABTestingRequestBuilder, and posts it to the SDK's AB testing URL with the shared OkHttp client.
 * It then wraps the status and body bytes in a callback Response, and parseResponse turns those
 * bytes into an ABTestingResponse.
 */
package com.renvozo.library.abtesting;

import java.io.IOException;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.http.HttpClientHolder;
import com.renvozo.library.analytics.sdk.http.HttpConstants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class ABTestingCodeRequester {

    ABTestingCodeRequester() {
    }
    ABTestingResponse parseResponse(byte[] responseContent) {
        return new ABTestingResponse(responseContent);
    }

    void requestCode(final ABTestingCallback callback, boolean isSync) {
        // Both early returns here and below skip the callback entirely, so neither onResponse nor
        // onFailure runs for them.
        if(!ABTestingManager.canRequest()){
            return;
        }

        byte[] requestContent = ABTestingRequestBuilder.build();
        if (requestContent == null || requestContent.length == 0) {
            ABTestingLogger.error("ABTestingAPI", "ABTesting requestContent=null");
            return;
        }
        SdkContext teemoContext = SdkContext.getInstance();

        String url = teemoContext.getAbTestingUrl();
        ABTestingLogger.debug("ABTestingAPI", "requestABTestingCode url=" + url);

        OkHttpClient client = HttpClientHolder.getClient();

        Request httpRequest = new Request.Builder().url(url)
                .post(RequestBody.create(HttpConstants.MEDIA_TYPE, requestContent)).build();

        // Sync mode blocks the calling thread and sends any exception to onFailure, including a
        // failure while reading the body.
        if (isSync) {
            try {
                Response httpResponse = client.newCall(httpRequest).execute();
                callback.onResponse(new ABTestingCallback.Response(httpResponse.code(),
                        httpResponse.body().bytes()));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }

        } else {

            // OkHttp calls these methods on its own worker thread, not on the thread that called
            // requestCode.
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response)  {
                    try {
                        callback.onResponse(new ABTestingCallback.Response(response.code(),
                                response.body().bytes()));
                    } catch (IOException e) {
                        // A failure while reading the body is reported as a network failure, so
                        // the manager's retry logic handles both the same way.
                        onFailure(call, e);
                    }
                }
            });

        }

    }
}
