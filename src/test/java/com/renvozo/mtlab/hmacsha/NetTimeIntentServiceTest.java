package com.renvozo.mtlab.hmacsha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The declared net-time service: it reads the time from the Date header of the address set for
 * it, at most once an hour, and keeps the device clock when no address is set.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTimeIntentServiceTest {

    /** 2023-11-14 22:13:20 UTC. */
    private static final long SERVER_TIME = 1700000000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger requests = new AtomicInteger();
    private ServerSocket server;

    @Before
    public void startServer() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // request head
                    }
                    requests.incrementAndGet();
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nDate: Tue, 14 Nov 2023 22:13:20 GMT\r\n"
                            + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private void handle() {
        Intent intent = new Intent(app, NetTimeIntentService.class);
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        Robolectric.buildIntentService(NetTimeIntentService.class, intent).create().handleIntent();
    }

    private void passHours(int hours) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(hours));
    }

    @Test
    public void readsTheNetworkTimeAtMostOnceAnHour() {
        NetTimeIntentService.lastNetTime = 0;
        passHours(2);

        // No address set: no request, the device clock is kept.
        handle();
        long deviceTime = NetTimeIntentService.lastNetTime;
        assertTrue(deviceTime > 0);

        // Within the hour after the last reading nothing is asked.
        NetTimeSetting.setTimeUrl("http://127.0.0.1:" + server.getLocalPort() + "/");
        handle();
        assertEquals(0, requests.get());
        assertEquals(deviceTime, NetTimeIntentService.lastNetTime);

        passHours(2);
        handle();
        assertEquals(1, requests.get());
        assertEquals(SERVER_TIME, NetTimeIntentService.lastNetTime);

        // The hour counts from the last query, not from the server's time against the device's.
        passHours(2);
        handle();
        assertEquals(2, requests.get());
    }
}
