// Stand-in for the push service's servers (channel strategy, token and alias binding, message ack and
// click reports, wake statistics, the message connection of the plain channel, attachment files), run
// in-process on a loopback port by tests and the start; the app reaches it through the push hosts it
// reads from its settings (PushConfig).
package com.renvozo.pushkit.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Answers every push request with {"code":1}; the strategy names the plain channel (1), not combined,
 * with this server as API host (unless told to refuse, {@link #setStrategyCode}). {@code message/pull.json} (form: device_token) is the message
 * connection: it waits up to {@link #HOLD_MS} for messages queued by {@link #send} for that token and
 * answers {"code":1,"messages":["<payload JSON>",...]}. Files added with {@link #putFile} are served
 * under {@code files/}. Every request is recorded with its form fields.
 */
public class PushServer {

    public static final String PATH_STRATEGY = "/push/strategy/channel.json";
    public static final String PATH_TOKEN_UPLOAD = "token/upload.json";
    public static final String PATH_ACK = "/push/message/ack.json";
    public static final String PATH_CLICKED = "/push/message/clicked.json";
    public static final String PATH_PULL = "message/pull.json";
    public static final long HOLD_MS = 1000;

    private final Gson gson = new Gson();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final Map<String, BlockingQueue<String>> queues = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile int strategyCode = 1;
    private HttpServer server;
    private ExecutorService executor;

    /** Binds a free port on 127.0.0.1 and starts answering. */
    public PushServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "push-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** "http://127.0.0.1:port/", the form every push host takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The code of later strategy answers (1 = ok; any other refuses and names no channel). */
    public void setStrategyCode(int code) {
        strategyCode = code;
    }

    /** Queues a message payload for the device holding this token. */
    public void send(String deviceToken, String payload) {
        queue(deviceToken).add(payload);
    }

    /** Serves bytes at {@code getBaseUrl() + "files/" + name}. */
    public String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return getBaseUrl() + "files/" + name;
    }

    /** Form fields of each request received so far whose path ends with the given text, oldest first. */
    public List<Map<String, String>> getRequests(String pathEnd) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Recorded recorded : requests) {
            if (recorded.path.endsWith(pathEnd)) {
                result.add(recorded.form);
            }
        }
        return result;
    }

    private BlockingQueue<String> queue(String deviceToken) {
        BlockingQueue<String> queue = queues.get(deviceToken);
        if (queue == null) {
            queues.putIfAbsent(deviceToken, new LinkedBlockingQueue<String>());
            queue = queues.get(deviceToken);
        }
        return queue;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        requests.add(new Recorded(path, form));

        if (path.startsWith("/files/")) {
            byte[] bytes = files.get(path.substring("/files/".length()));
            if (bytes == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, 200, "application/octet-stream", bytes);
            }
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 1);
        if (path.endsWith(PATH_STRATEGY) && strategyCode != 1) {
            body.put("code", strategyCode);
        } else if (path.endsWith(PATH_STRATEGY)) {
            body.put("channels", new int[]{1});
            body.put("combine", false);
            body.put("host", getBaseUrl());
        } else if (path.endsWith(PATH_PULL)) {
            body.put("messages", pull(form.get("device_token")));
        }
        reply(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private List<String> pull(String deviceToken) {
        List<String> messages = new ArrayList<>();
        if (deviceToken == null) {
            return messages;
        }
        BlockingQueue<String> queue = queue(deviceToken);
        try {
            String first = queue.poll(HOLD_MS, TimeUnit.MILLISECONDS);
            if (first != null) {
                messages.add(first);
                queue.drainTo(messages);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return messages;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static class Recorded {
        final String path;
        final Map<String, String> form;

        Recorded(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }
    }
}
