// Stand-in for the maker's order and login servers, which can't be had: a small HTTP server on
// this machine's loopback. POST /order makes an order and its iapppay transaction; POST /login
// exchanges an iapppay login for the server's user. Both take a form and answer JSON.
// Start: java -cp target/classes com.elravik.stubs.StubServer <port> (port 0 picks a free one).
package com.elravik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final Map<String, String> uids = new HashMap<>();
    private int orders = 0;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(Integer.parseInt(args[0]));
        System.out.println("order server: " + stub.url("/order") + ", login server: " + stub.url("/login"));
    }

    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer = path.equals("/order") ? order(form) : path.equals("/login") ? login(form) : null;
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String order(Map<String, String> form) {
        for (String key : new String[] {"product_id", "product_name", "product_price", "uid"}) {
            if (form.getOrDefault(key, "").isEmpty()) {
                return failure("100", "missing " + key);
            }
        }
        String id = System.currentTimeMillis() + "-" + (++orders);
        String expand;
        try {
            if (Double.parseDouble(form.get("product_price")) <= 0) {
                throw new NumberFormatException();
            }
            expand = "{\"status\":\"ok\",\"transid\":\"T" + id + "\"}";
        } catch (NumberFormatException e) {
            expand = "{\"status\":\"fail\",\"err_msg\":" + quote("invalid price " + form.get("product_price")) + "}";
        }
        return "{\"status\":\"ok\",\"data\":{\"order_id\":\"O" + id + "\",\"channel_product_id\":"
                + quote(form.get("product_id")) + ",\"order_expand\":" + expand + "}}";
    }

    private synchronized String login(Map<String, String> form) {
        String uid = form.getOrDefault("uid", "");
        if (uid.isEmpty() || form.getOrDefault("token", "").isEmpty()) {
            return failure("101", "uid or token missing");
        }
        String serverUid = uids.computeIfAbsent(form.get("channel") + ":" + uid, key -> String.valueOf(10000 + uids.size()));
        return "{\"status\":\"ok\",\"common\":{\"uid\":\"" + serverUid + "\",\"channel\":" + quote(form.get("channel"))
                + "},\"ext\":" + quote(form.getOrDefault("userName", "")) + "}";
    }

    private static String failure(String errorNo, String error) {
        return "{\"status\":\"fail\",\"data\":{\"error_no\":\"" + errorNo + "\",\"error\":" + quote(error) + "}}";
    }

    private static String quote(String value) {
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
