package app;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLooper;

/**
 * A site on 127.0.0.1 for the tests: records each posted form and answers with the next queued
 * reply, or HTTP 500 when none is queued.
 */
public class TestSite implements AutoCloseable {

    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    public final Queue<String> replies = new ConcurrentLinkedQueue<>();
    private final HttpServer server;

    public TestSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Uri form = Uri.parse("?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> post = new HashMap<>();
        for (String name : form.getQueryParameterNames()) {
            post.put(name, form.getQueryParameter(name));
        }
        post.put("path", exchange.getRequestURI().getPath());
        posts.add(post);
        String reply = replies.poll();
        byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs what the main looper holds, then waits for the reply that a request thread posts to it
     * and runs that.
     */
    public static void awaitReply() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        for (int i = 0; i < 1000 && looper.isIdle(); i++) {
            Thread.sleep(5);
        }
        looper.idle();
    }

    /** A request that a page makes for itself, or for one of its resources. */
    public static WebResourceRequest request(boolean forMainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
