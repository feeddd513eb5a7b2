/*
 * Checks conditional requests with ETags against a local HTTP server on a free loopback port. The
 * server answers 304 when If-None-Match is "v1"; otherwise it answers 200 with a one-element JSON
 * array and the ETag "v1". Two HeaderRequests share the same preferences and key and run in order.
 * The first must return the body and store the ETag, and the second must send the ETag back and
 * get AppInfo.notModified.
 */
package com.nordavex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordavex.data.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderRequestTest {

    // The stored ETag goes back as If-None-Match: unchanged feed -> 304 -> AppInfo.notModified.
    @Test
    public void etagRoundTrip() throws Exception {
        // Records each request's If-None-Match, which is null when the header is absent, so the
        // test can check what the client sent.
        final List<String> sentEtags = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/events", exchange -> {
            String inm = exchange.getRequestHeaders().getFirst("If-None-Match");
            sentEtags.add(inm);
            if ("\"v1\"".equals(inm)) {
                // A length of -1 means the response has no body, as a 304 must have none.
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = "[{\"id\":1}]".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("ETag", "\"v1\"");
                // The length is the byte count of the UTF-8 body, which here equals its character
                // count.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
            }
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/events";
            // The ETag is kept in these preferences under the key "events", and the second request
            // can only see it through them.
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("etags", Context.MODE_PRIVATE);

            HeaderRequest first = new HeaderRequest(url);
            first.setPreferences(prefs, "events");
            assertEquals("[{\"id\":1}]", first.loadDataFromNetwork());
            assertEquals("\"v1\"", prefs.getString("events", null));

            HeaderRequest second = new HeaderRequest(url);
            second.setPreferences(prefs, "events");
            assertEquals(AppInfo.notModified, second.loadDataFromNetwork());

            // The first request sent no If-None-Match because nothing had been stored yet.
            assertNull(sentEtags.get(0));
            assertEquals("\"v1\"", sentEtags.get(1));
        } finally {
            // stop(0) shuts down without waiting, and it sits in finally so a failed assertion
            // does not leave the server running.
            server.stop(0);
        }
    }
}
