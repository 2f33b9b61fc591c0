/*
 * Accepts every HTTP request on a loopback port and keeps each request body as a UTF-8 string so
 * tests can look for expected text. The handler runs on the server's own thread while the test
 * reads from the list, and await polls that list until a match appears or time runs out.
 */
package com.solvinix;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A stand-in Discord webhook on 127.0.0.1 that records the bodies posted to it. */
final class DiscordListener implements AutoCloseable {
    private final HttpServer server;
    final List<String> bodies = new CopyOnWriteArrayList<>();

    DiscordListener() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads back the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, including the "/webhook" path that url() hands out.
        server.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with a length of -1 sends no response body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webhook";
    }

    /** Waits up to 10 s for a body holding {@code text}. */
    boolean await(String text) throws InterruptedException {
        // 100 polls with 100 ms sleeps give the 10-second limit.
        for (int i = 0; i < 100; i++) {
            if (bodies.stream().anyMatch(b -> b.contains(text))) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
