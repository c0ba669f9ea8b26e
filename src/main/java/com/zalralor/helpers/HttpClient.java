package com.zalralor.helpers;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Opens connections and makes the backend's GET and POST calls; these block, so callers run them
 * off the main thread.
 */
public class HttpClient {

    public static final String TAG = HttpClient.class.getName();
    private static final int TIMEOUT = 15000;
    private static final HttpClient instance = new HttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gets the answer of an asynchronous call on the main thread; null when the call failed.
     */
    public interface Callback {
        void onResult(String body);
    }

    public static HttpClient get() {
        return instance;
    }

    /**
     * Makes the call on a thread of its own, a POST when post is set, else a GET, and hands the
     * answer to the callback on the main thread.
     */
    public void requestAsync(final boolean post, final String url, final Callback callback, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = post ? post(url, params) : get(url, params);
                } catch (IOException e) {
                    L.e(TAG, url, e);
                }
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Null when the URL is malformed or no connection can be opened.
     */
    public URLConnection makeUrlConnection(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            return connection;
        } catch (IOException e) {
            L.e(TAG, url, e);
            return null;
        }
    }

    /**
     * GETs the url with the params, given as name, value, name, value..., as its query.
     */
    public String get(String url, String... params) throws IOException {
        String query = form(params);
        return read((HttpURLConnection) makeUrlConnection(query.isEmpty() ? url : url + "?" + query));
    }

    /**
     * Posts the params, given as name, value, name, value..., form-encoded.
     */
    public String post(String url, String... params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) makeUrlConnection(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = connection.getOutputStream()) {
            os.write(form(params).getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String form(String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return body.toString();
    }

    private String read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream is = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
