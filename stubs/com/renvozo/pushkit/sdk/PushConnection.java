// Stand-in for the push SDK's message connection of its own (plain) channel: a long poll of the push
// API host ("message/pull.json", see the server stand-in com.renvozo.pushkit.server.PushServer) that
// hands each payload it receives to MeituPush.onMessageArrived.
package com.renvozo.pushkit.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.pushkit.PushConfig;
import com.renvozo.pushkit.PushCore;
import com.renvozo.pushkit.PushRequests;
import com.renvozo.pushkit.PushUtil;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

final class PushConnection {

    /** Opening a connection ends the one before it. */
    private static final AtomicInteger generation = new AtomicInteger();

    private PushConnection() {
    }

    static void open(final TokenInfo tokenInfo) {
        final int id = generation.incrementAndGet();
        Thread thread = new Thread("push-connection") {
            @Override
            public void run() {
                poll(id, tokenInfo);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Polls until replaced, or until the server cannot be reached or refuses. */
    private static void poll(int id, TokenInfo tokenInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("device_token", tokenInfo.deviceToken);
        params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        while (id == generation.get()) {
            Request request = new Request.Builder()
                    .url(PushConfig.getInstance().getApiHost() + "message/pull.json")
                    .post(PushRequests.toFormBody(params))
                    .build();
            JsonArray messages;
            try (Response response = PushCore.getInstance().getHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    PushUtil.getLogger().warn("push connection refused: " + response.code());
                    return;
                }
                JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                messages = body.has("messages") ? body.getAsJsonArray("messages") : new JsonArray();
            } catch (Exception e) {
                PushUtil.getLogger().debugError("push connection closed", e);
                return;
            }
            for (JsonElement message : messages) {
                if (id != generation.get()) {
                    return;
                }
                MeituPush.onMessageArrived(message.getAsString());
            }
        }
    }
}
