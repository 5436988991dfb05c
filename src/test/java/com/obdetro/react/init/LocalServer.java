package com.obdetro.react.init;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test support: an HTTP server on localhost answering fixed bodies by path and keeping the bodies
 * it was sent.
 */
public final class LocalServer implements AutoCloseable {
    private final HttpServer mServer;
    private final Map<String, byte[]> mBodies = new ConcurrentHashMap<>();
    public final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    public LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(exchange.getRequestURI().getPath() + " " + new String(readAll(exchange.getRequestBody()), "UTF-8"));
                byte[] body = mBodies.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        mServer.start();
    }

    public void serve(String path, byte[] body) {
        mBodies.put(path, body);
    }

    public String url(String path) {
        return "http://localhost:" + mServer.getAddress().getPort() + path;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
