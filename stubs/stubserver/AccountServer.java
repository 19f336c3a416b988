// Stand-in for the account, pay and price servers (not reachable here): a small HTTP server on
// this machine at the port of the app's settings (account_server_url, vip_price_url*). Any user
// signs in and keeps a token; every user stays non-VIP; WeChat orders are refused (no payment
// can be made); the price lists answer for the old VIP screens; the Weibo user-info API
// (weibo_api_url) answers the signed-in Weibo account's id and name. The start and the tests run
// it: AccountServer.start().
package stubserver;

import com.cysano.httputil.BaseUtil;
import com.cysano.paycommon.PayCommonConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves JSON on the loopback port, and the login and token check first require a sign built from
 * noncestr and timestamp with PayCommonConfig.KEY; a body that fails to parse becomes an empty
 * object and so fails that check. Login maps platform and openId to a numbered user id, counting
 * up from 100000 by the map's size, and gives it a fresh token that replaces any earlier one, so
 * only the latest token passes getTaken. Both answers carry the same non-VIP status. The Weibo
 * handler accepts any non-empty token with a numeric uid and names the user from its last four
 * digits, e.g. uid 123456 gives 3456.
 */
public final class AccountServer {

    public static final int PORT = 18081;

    private static HttpServer server;
    /** Signed-in users: server user id to token; platform:openId to server user id. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> USER_IDS = new ConcurrentHashMap<>();

    private AccountServer() {
    }

    /**
     * Starts the server once; a server already listening on the port (an earlier start in this
     * process) is kept.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/api/user/login", AccountServer::login);
        server.createContext("/api/user/getTaken", AccountServer::taken);
        server.createContext("/api/pay/wxOrder", exchange -> answer(exchange, result(false, "微信支付未开通", null)));
        server.createContext("/lp", AccountServer::prices);
        server.createContext("/vip/lp", AccountServer::prices);
        server.createContext("/2/users/show.json", AccountServer::weiboUser);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void login(HttpExchange exchange) throws IOException {
        JsonObject body = read(exchange);
        if (!signed(body)) {
            answer(exchange, result(false, "签名错误", null));
            return;
        }
        String openId = text(body, "openId");
        String platform = text(body, "loginPlatform");
        if (openId.isEmpty() || platform.isEmpty()) {
            answer(exchange, result(false, "缺少账号信息", null));
            return;
        }
        String userId = USER_IDS.computeIfAbsent(platform + ":" + openId, k -> String.valueOf(100000 + USER_IDS.size()));
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(userId, token);
        answer(exchange, result(true, "登录成功", status(userId, token)));
    }

    private static void taken(HttpExchange exchange) throws IOException {
        JsonObject body = read(exchange);
        if (!signed(body)) {
            answer(exchange, result(false, "签名错误", null));
            return;
        }
        String userId = text(body, "userId");
        String token = TOKENS.get(userId);
        if (token == null || !token.equals(text(body, "accessToken"))) {
            answer(exchange, result(false, "登录已失效，请重新登录", null));
            return;
        }
        answer(exchange, result(true, "未查询到VIP订阅", status(userId, token)));
    }

    private static void prices(HttpExchange exchange) throws IOException {
        JsonObject plans = new JsonObject();
        plans.addProperty("month", 9.9);
        plans.addProperty("season", 25);
        plans.addProperty("year", 58);
        JsonObject all = new JsonObject();
        all.add("other", plans);
        answer(exchange, all);
    }

    /** The Weibo account of the token's uid: its id, and its name made from it. */
    private static void weiboUser(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String uid = query.getOrDefault("uid", "");
        JsonObject user = new JsonObject();
        if (query.getOrDefault("access_token", "").isEmpty() || !uid.matches("\\d+")) {
            user.addProperty("error_code", 21301);
            user.addProperty("error", "invalid access_token or uid");
            answer(exchange, 401, user);
            return;
        }
        user.addProperty("idstr", uid);
        user.addProperty("name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)));
        answer(exchange, 200, user);
    }

    /** Every user's status: not VIP, no expiry. */
    private static JsonObject status(String userId, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("timeExpire", "");
        data.addProperty("overdue", false);
        data.addProperty("isR", false);
        data.addProperty("isSync", false);
        data.addProperty("accessToken", token);
        data.addProperty("userId", userId);
        return data;
    }

    private static boolean signed(JsonObject body) {
        SortedMap<Object, Object> parameters = new TreeMap<>();
        parameters.put("noncestr", text(body, "noncestr"));
        parameters.put("timestamp", text(body, "timestamp"));
        return BaseUtil.createSign(PayCommonConfig.KEY, parameters).equals(text(body, "sign"));
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static JsonObject result(boolean succ, String msg, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("isSucc", succ);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void answer(HttpExchange exchange, JsonObject json) throws IOException {
        answer(exchange, 200, json);
    }

    private static void answer(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
