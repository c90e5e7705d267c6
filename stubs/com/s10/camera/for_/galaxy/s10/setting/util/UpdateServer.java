// Stand-in for the app's update server (UpdateController's GET update/check.json), run in-process on a loopback
// port: answers the newest release {id, version, url, content, force_update}, serves the apk it names, and can
// be made to fail with an HTTP status.
package com.s10.camera.for_.galaxy.s10.setting.util;

import com.renvozo.server.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer extends LoopbackServer {

    public static final String PATH_APK = "apk/";

    /** Query parameters of every update check received, in order. */
    private final List<Map<String, String>> checks = new ArrayList<>();
    private int releaseId = 1;
    private String version = "1.0";
    private String content = "";
    private boolean forceUpdate;
    private int failStatus;

    /** Base address to give ServerHost.setApiHost, ending with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The release the check answers; its apk is served under {@link #getApkUrl()}. */
    public synchronized void setRelease(int id, String version, String content, boolean forceUpdate) {
        this.releaseId = id;
        this.version = version;
        this.content = content;
        this.forceUpdate = forceUpdate;
        this.failStatus = 0;
    }

    /** While non-zero, every request is answered with this HTTP status and an error body. */
    public synchronized void setFailStatus(int status) {
        this.failStatus = status;
    }

    public synchronized String getApkUrl() {
        return getBaseUrl() + PATH_APK + "o2cam-" + version + ".apk";
    }

    public synchronized List<Map<String, String>> getChecks() {
        return new ArrayList<>(checks);
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        synchronized (this) {
            if (path.endsWith("/" + UpdateController.PATH_CHECK)) {
                checks.add(parseQuery(exchange.getRequestURI().getRawQuery()));
            }
            if (failStatus != 0) {
                status = failStatus;
                body = utf8("{\"error\":\"server error\",\"error_code\":" + failStatus + "}");
            } else if (path.endsWith("/" + UpdateController.PATH_CHECK)) {
                body = utf8(release().toString());
            } else if (path.contains("/" + PATH_APK)) {
                type = "application/vnd.android.package-archive";
                body = utf8("PK apk " + version);
            } else {
                status = 404;
                body = utf8("{\"error\":\"not found\",\"error_code\":404}");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject release() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", releaseId);
            json.put("version", version);
            json.put("url", getApkUrl());
            json.put("content", content);
            json.put("force_update", forceUpdate);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String text) throws UnsupportedEncodingException {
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
