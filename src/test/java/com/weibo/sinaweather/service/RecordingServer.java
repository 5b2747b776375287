/*
 * Sits between the app and the weather server as a loopback HTTP proxy that records every request.
 * startFor starts WeatherServer and then its own HttpServer, each on a free port, and points the
 * sw.server system property at itself, so it must run before the app reads that property. Each
 * request is logged to requests and then replayed with the same method, headers and body, and the
 * status, content type and body are sent back.
 */
package com.weibo.sinaweather.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import weatherserver.WeatherServer;

/**
 * A loopback front for the weather server stand-in that keeps each request ("METHOD path?query body") and
 * passes it on unchanged; the app is pointed at it through sw.server.
 */
public final class RecordingServer {
    /**
     * A copy-on-write list is used because the HttpServer handler thread adds entries while the
     * test thread reads them.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final String target;

    private RecordingServer(String target) {
        this.target = target;
    }

    public static RecordingServer startFor() throws IOException {
        // Port 0 lets each server take any free port, so no fixed port has to be free.
        RecordingServer recorder = new RecordingServer("http://127.0.0.1:" + WeatherServer.start(0).port());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", recorder::forward);
        server.start();
        // This overwrites sw.server for the whole JVM, so every request the app sends afterwards
        // goes through this proxy.
        System.setProperty("sw.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return recorder;
    }

    private void forward(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // The raw path and query keep any percent-encoding as sent, so the logged line and the
        // forwarded URL match the app's request.
        String path = exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
        byte[] body = read(exchange.getRequestBody());
        // The log entry has the form "METHOD path?query body", so a bind call starts with "POST
        // /push/bind ", which is the prefix PushTest matches on.
        requests.add(exchange.getRequestMethod() + " " + path + " " + new String(body, StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(target + path).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        exchange.getRequestHeaders().forEach((name, values) -> {
            // Host and Content-Length are skipped because the connection sets them for the target
            // itself, and a copied Host would name the proxy's port.
            if (name != null && !name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")) {
                connection.setRequestProperty(name, String.join(",", values));
            }
        });
        // Output is only enabled for a non-empty body, because writing to the output stream would
        // turn a GET into a POST.
        if (body.length > 0) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        // From status 400 up, getInputStream throws, so the error stream is read instead; that
        // stream can be null, which gives an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] answer = in == null ? new byte[0] : read(in);
        String type = connection.getContentType();
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops at -1, the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
