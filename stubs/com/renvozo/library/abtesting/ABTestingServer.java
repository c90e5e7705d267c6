// Stand-in for the A/B testing server, run in-process on a loopback port: takes the binary request the A/B library
// posts (version 2, total length, 8-byte app key, key version, AES body), decrypts the device info in it, and answers
// length + status 1 + the AES-encrypted codes {"ab_codes":[{"ab_code":N,"hit_count":0}],"session":S}; a packet it
// can't use gets the library's error status (200 packet, 201 version, 202 key version, 203 body) and no data.
package com.renvozo.library.abtesting;

import com.renvozo.server.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ABTestingServer extends LoopbackServer {

    private final byte[] appKey;
    private final byte[] aesKey;
    private final int keyVersion;
    /** Device info of every request it could decrypt, in order. */
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private int[] codes = new int[0];
    private int sessionSeconds;

    /** Keys as the app holds them: app key and AES key in hex, and the AES key's version. */
    public ABTestingServer(String appKeyHex, String aesKeyHex, int keyVersion) {
        this.appKey = hex(appKeyHex);
        this.aesKey = hex(aesKeyHex);
        this.keyVersion = keyVersion;
    }

    /** Address to give SdkContext.setAbTestingUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/ab_allot";
    }

    /** The codes every device is put in, and the session length (seconds, 0 = no timeout) sent with them. */
    public synchronized void setCodes(int sessionSeconds, int... codes) {
        this.sessionSeconds = sessionSeconds;
        this.codes = codes.clone();
    }

    public List<JSONObject> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        byte[] reply = answer(readBody(exchange.getRequestBody()));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private byte[] answer(byte[] packet) {
        if (packet.length < 1 + 4 + 8 + 1 + 16 || ByteBuffer.wrap(packet, 1, 4).getInt() != packet.length) {
            return status(200);
        }
        if (packet[0] != 2) {
            return status(201);
        }
        if (!Arrays.equals(Arrays.copyOfRange(packet, 5, 13), appKey)) {
            return status(200);
        }
        if ((packet[13] & 0xff) != keyVersion) {
            return status(202);
        }
        JSONObject device;
        try {
            device = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(packet, 14, packet.length)),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            return status(203);
        }
        requests.add(device);
        byte[] data;
        try {
            data = aes(Cipher.ENCRYPT_MODE, codesJson().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return status(100);
        }
        return ByteBuffer.allocate(6 + data.length).putInt(6 + data.length).putShort((short) 1).put(data).array();
    }

    private synchronized String codesJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (int code : codes) {
            array.put(new JSONObject().put("ab_code", code).put("hit_count", 0));
        }
        return new JSONObject().put("ab_codes", array).put("session", sessionSeconds).toString();
    }

    private static byte[] status(int status) {
        return ByteBuffer.allocate(6).putInt(6).putShort((short) status).array();
    }

    private byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
