// Stand-in for the game's server (GameApplication.getGameServerUrl()): a plain HTTP server on 127.0.0.1 that
// validates purchase tokens, answers status from what it validated, takes push token registrations, and
// takes the tracking SDK's batch uploads (its log host, where AppHost points it). Each request it answers
// prints as "server PATH REPLY".
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    private static final long MONTH = 30L * 24 * 3600 * 1000;

    /** Each request as "path?query", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Validated purchases by purchaseToken. */
    private final Map<String, Purchase> purchases = new ConcurrentHashMap<>();
    private final HttpServer server;

    private static class Purchase {
        String productId, orderId, deviceId;
        boolean subs;
        long validTime, expireTime;
    }

    private GameServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static GameServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GameServer game = new GameServer(http);
        http.createContext("/", game::handle);
        http.start();
        return game;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + query);
        Map<String, String> q = params(query);
        JsonObject reply;
        // the game's calls are GETs with query parameters; the log upload is a form POST
        String method = path.equals("/log/v3/batchUploadLogs") ? "POST" : "GET";
        if (!method.equals(exchange.getRequestMethod())) path = "";
        switch (path) {
            case "/google/product/oneTime/validate":
                reply = validate(q, false);
                break;
            case "/google/product/subscription/validate":
                reply = validate(q, true);
                break;
            case "/user/subscription":
                reply = subscription(q.get("deviceId"));
                break;
            case "/google/product/oneTime":
                reply = oneTime(q.get("deviceId"), q.get("productId"));
                break;
            case "/fcm/registryToken":
                if (empty(q.get("deviceId")) || empty(q.get("encryptString"))) {
                    reply = error("deviceId and encryptString are required");
                } else {
                    reply = ok(null);
                }
                break;
            case "/log/v3/batchUploadLogs":
                Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = empty(form.get("appId")) || empty(form.get("commonParams")) || empty(form.get("events"))
                        ? error("appId, commonParams and events are required") : ok(null);
                break;
            default:
                System.out.println("server " + exchange.getRequestURI().getPath() + " 404");
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        System.out.println("server " + path + " " + reply);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps the purchase of a token on first sight; a subscription runs a month from then. */
    private JsonObject validate(Map<String, String> q, boolean subs) {
        String token = q.get("purchaseToken");
        if (empty(token) || empty(q.get("deviceId")) || empty(q.get("productId"))) {
            return error("purchaseToken, deviceId and productId are required");
        }
        Purchase p = purchases.computeIfAbsent(token, t -> {
            Purchase n = new Purchase();
            n.productId = q.get("productId");
            n.orderId = q.get("orderId");
            n.deviceId = q.get("deviceId");
            n.subs = subs;
            n.validTime = System.currentTimeMillis();
            n.expireTime = n.validTime + MONTH;
            return n;
        });
        if (!p.deviceId.equals(q.get("deviceId")) || !p.productId.equals(q.get("productId")) || p.subs != subs) {
            return error("purchaseToken belongs to another purchase");
        }
        return ok(status(p));
    }

    /** The latest unexpired subscription validated for the device. */
    private JsonObject subscription(String deviceId) {
        Purchase latest = null;
        for (Purchase p : purchases.values()) {
            if (p.subs && p.deviceId.equals(deviceId) && p.expireTime > System.currentTimeMillis()
                    && (latest == null || p.validTime > latest.validTime)) {
                latest = p;
            }
        }
        return latest == null ? error("no subscription") : ok(status(latest));
    }

    private JsonObject oneTime(String deviceId, String productId) {
        if (empty(deviceId) || empty(productId)) return error("deviceId and productId are required");
        JsonObject data = new JsonObject();
        data.addProperty("productId", productId);
        data.addProperty("purchased", false);
        for (Purchase p : purchases.values()) {
            if (!p.subs && p.deviceId.equals(deviceId) && p.productId.equals(productId)) {
                data.addProperty("purchased", true);
                data.addProperty("orderId", p.orderId);
            }
        }
        return ok(data);
    }

    private static JsonObject status(Purchase p) {
        JsonObject data = new JsonObject();
        data.addProperty("productId", p.productId);
        data.addProperty("orderId", p.orderId);
        if (p.subs) {
            data.addProperty("currentTime", System.currentTimeMillis());
            data.addProperty("expireTime", p.expireTime);
        }
        return data;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static JsonObject error(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("desc", desc);
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
