/*
 * Stand-in for the app's backend for likes and comments, which is not available here: a small
 * in-memory HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver).
 *   GET  likes?controller=&guid=&device=     -> {"count": n, "liked": true|false}
 *   POST likes     controller, guid, device  -> toggles that device's like, answers as GET
 *   GET  comments?controller=&guid=          -> [{"nickname": ..., "text": ...}, ...]
 *   POST comments  controller, guid, nickname, text -> adds one, answers the list
 */
package com.zalralor.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {

    private final HttpServer server;
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> comments = new HashMap<>();
    private final Gson gson = new Gson();

    /**
     * Listens on 127.0.0.1 at the port, or at a free one for 0.
     */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/likes", this::handleLikes);
        server.createContext("/comments", this::handleComments);
        server.start();
    }

    /**
     * The base URL, ending in a slash.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handleLikes(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String item = params.get("controller") + "/" + params.get("guid");
        String device = params.get("device");
        Set<String> devices = likes.computeIfAbsent(item, k -> new HashSet<>());
        if ("POST".equals(exchange.getRequestMethod()) && !devices.remove(device)) {
            devices.add(device);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", devices.size());
        answer.put("liked", devices.contains(device));
        send(exchange, gson.toJson(answer));
    }

    private synchronized void handleComments(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        List<Map<String, String>> list = comments.computeIfAbsent(
                params.get("controller") + "/" + params.get("guid"), k -> new ArrayList<>());
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> comment = new LinkedHashMap<>();
            comment.put("nickname", params.get("nickname"));
            comment.put("text", params.get("text"));
            list.add(comment);
        }
        send(exchange, gson.toJson(list));
    }

    /**
     * The query's parameters, then the form body's.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream is = exchange.getRequestBody()) {
            is.transferTo(body);
        }
        parse(body.toString(StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
