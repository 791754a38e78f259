/*
 * Runs each form POST on its own new thread and returns at once, then posts the outcome back
 * through activity.runOnUiThread. A reply body goes to onSuccess, and an IOException from
 * encoding, connecting, an HTTP status of 400 or more, or reading goes to onError. No state is
 * shared between requests, because post is static and each call opens its own connection.
 */
package app.webbridge;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a form to the site off the main thread and hands the reply back on the main thread.
 */
public class ApiClient {

    /**
     * Both methods are invoked on the main thread, so implementations may touch views directly.
     */
    public interface ApiCallback {
        void onError(String errorMessage);

        void onSuccess(String result);
    }

    /**
     * Used only for runOnUiThread, and it stays referenced until the request thread finishes.
     */
    private final Activity activity;

    public ApiClient(Activity activity) {
        this.activity = activity;
    }

    public void request(String url, Map<String, String> params, ApiCallback callback) {
        new Thread(() -> {
            try {
                String body = post(url, params);
                activity.runOnUiThread(() -> callback.onSuccess(body));
            } catch (IOException e) {
                activity.runOnUiThread(() -> callback.onError(e.getMessage()));
            }
        }).start();
    }

    /**
     * Builds an application/x-www-form-urlencoded body: each key and value is URL-encoded as UTF-8
     * and pairs are joined by '&'. For example, {pin: "12 3"} becomes "pin=12+3", and an empty map
     * gives an empty body. The pair order follows the map's iteration order.
     */
    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, otherwise the body cannot be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The stream is closed before getResponseCode so the whole body is sent first.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A 4xx or 5xx status becomes an exception whose text, such as "HTTP 404 Not Found",
            // ends up in the user's error toast.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read blocks until at least one byte arrives or returns -1 at the end, so the
                // loop copies the whole reply.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                // The bytes are decoded only once all of them are collected, so a multi-byte
                // character split across two 4096-byte chunks still decodes correctly.
                return reply.toString("UTF-8");
            }
        } finally {
            // Runs on both the return and the throw paths.
            connection.disconnect();
        }
    }
}
