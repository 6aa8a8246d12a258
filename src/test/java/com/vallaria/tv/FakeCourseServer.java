package com.vallaria.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A server on 127.0.0.1 that the app reaches through the JVM's proxy settings: it answers each
 * path with the bytes put for it, else 404, and keeps the requests.
 */
public class FakeCourseServer {

    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** A status put for a path is sent with its answer instead of 200. */
    public final Map<String, Integer> status = new ConcurrentHashMap<>();
    public final List<URI> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String previousPort = System.getProperty("http.proxyPort");

    public FakeCourseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            byte[] body = answers.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : status.getOrDefault(exchange.getRequestURI().getPath(), 200), body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
        System.setProperty("http.proxyPort", previousPort);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
