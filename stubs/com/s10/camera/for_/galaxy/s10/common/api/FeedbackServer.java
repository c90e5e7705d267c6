// Stand-in for the app's feedback server (the FeedbackRequest endpoints), run in-process on a loopback port:
// keeps posted messages and staff replies, answers the paged chat list, and errors as {"error":..,"error_code":N}.
package com.s10.camera.for_.galaxy.s10.common.api;

import com.renvozo.server.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedbackServer extends LoopbackServer {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Stored messages, oldest first. */
    private final List<JSONObject> chats = new ArrayList<>();
    /** Form fields of every accepted or refused POST to the submit path, in order. */
    private final List<Map<String, String>> submitted = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private int nextId = 1;
    private String error;
    private int errorCode;

    /** Base address to give ServerHost.setApiHost, ending with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** While set, every request is answered with this error body. */
    public synchronized void setError(String error, int errorCode) {
        this.error = error;
        this.errorCode = errorCode;
    }

    /** A staff reply (role 1) to the conversation. */
    public synchronized void addReply(String content) {
        store(content, "", 1);
    }

    /** A message of the user (role 0), as if sent earlier. */
    public synchronized void addMessage(String content) {
        store(content, "", 0);
    }

    public List<Map<String, String>> getSubmitted() {
        synchronized (submitted) {
            return new ArrayList<>(submitted);
        }
    }

    private JSONObject store(String content, String uid, int role) {
        JSONObject chat = new JSONObject();
        try {
            chat.put("id", nextId++);
            chat.put("uid", uid);
            chat.put("content", content);
            chat.put("role", role);
            chat.put("time", new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        chats.add(chat);
        return chat;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        int status = 200;
        String body;
        synchronized (this) {
            if (path.endsWith("/" + FeedbackRequest.PATH_SUBMIT) && "POST".equals(exchange.getRequestMethod())) {
                submitted.add(form);
            }
            if (error != null) {
                status = 400;
                body = errorBody(error, errorCode);
            } else if (path.endsWith("/" + FeedbackRequest.PATH_SUBMIT) && "POST".equals(exchange.getRequestMethod())) {
                String content = form.get("content");
                if (content == null || content.trim().isEmpty()) {
                    status = 400;
                    body = errorBody("content is empty", 20001);
                } else {
                    body = "{\"data\":" + store(content, nonNull(form.get("uuid")), 0) + "}";
                }
            } else if (path.endsWith("/" + FeedbackRequest.PATH_CHATS)) {
                body = "{\"data\":" + page(toFloat(query.get("last_id"), -1f), (int) toFloat(query.get("count"), 20f)) + "}";
            } else {
                status = 404;
                body = errorBody("not found", 404);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The newest count messages older than lastId (all when lastId < 0), oldest first. */
    private JSONArray page(float lastId, int count) {
        List<JSONObject> older = new ArrayList<>();
        for (JSONObject chat : chats) {
            if (lastId < 0 || chat.optDouble("id") < lastId) {
                older.add(chat);
            }
        }
        JSONArray array = new JSONArray();
        for (JSONObject chat : older.subList(Math.max(0, older.size() - count), older.size())) {
            array.put(chat);
        }
        return array;
    }

    private static String errorBody(String error, int code) {
        return "{\"error\":" + JSONObject.quote(error) + ",\"error_code\":" + code + "}";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static float toFloat(String s, float def) {
        try {
            return s == null ? def : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
