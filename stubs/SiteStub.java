/*
 * Stand-in for the app's web site, which cannot be had here: a plain-JDK HTTP server holding just
 * the two addresses that the app posts to. Start it with: java stubs/SiteStub.java [port] [first PIN]
 *   POST /choice (transaction_id, id): records the chosen item for the transaction.
 *   POST /pin (pin, new_pin): changes the PIN that it keeps when pin matches it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SiteStub {

    private static final Map<String, String> choices = new ConcurrentHashMap<>();
    private static String pin;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        pin = args.length > 1 ? args[1] : "1234";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/choice", exchange -> reply(exchange, choose(form(exchange))));
        server.createContext("/pin", exchange -> reply(exchange, changePin(form(exchange))));
        server.start();
        System.out.println("Site stand-in at http://localhost:" + port + "/");
    }

    static String choose(Map<String, String> form) {
        String transaction = form.getOrDefault("transaction_id", "");
        String id = form.getOrDefault("id", "");
        if (id.isEmpty() || !transaction.matches("[1-9][0-9]{0,8}")) {
            return "{\"success\": false, \"message\": \"Pilihan atau transaksi tidak ada\"}";
        }
        choices.put(transaction, id);
        System.out.println("Transaction " + transaction + " chose item " + id);
        return "{\"success\": true, \"transaction_id\": " + transaction + "}";
    }

    static synchronized String changePin(Map<String, String> form) {
        String newPin = form.getOrDefault("new_pin", "");
        if (!pin.equals(form.get("pin"))) {
            return "{\"success\": false, \"message\": \"PIN saat ini salah\"}";
        }
        if (newPin.isEmpty()) {
            return "{\"success\": false, \"message\": \"PIN baru kosong\"}";
        }
        pin = newPin;
        return "{\"success\": true, \"message\": [\"PIN berhasil diubah\", 1]}";
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
