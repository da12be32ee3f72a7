// Stand-in for the app's backend: a small JDK HTTP server on 127.0.0.1 with an in-memory store (see seed.json).
package com.pelrevia.hpay.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrevia.hpay.utils.Des3Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes by path only (the client's host is replaced). Every request is POST form data, urlencoded or
 * multipart; handlers get the form fields and return the response: a String is sent as is, anything
 * else as JSON. Known paths always answer HTTP 200; unknown paths 404.
 */
public class HpayServer {
    public interface Handler {
        Object handle(Map<String, String> fields) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer http;

    private HpayServer(Store store, int port) throws IOException {
        this.store = store;
        AccountApi.register(this);
        MerchantJoinApi.register(this);
        TransApi.register(this);
        MerchantInfoApi.register(this);
        WalletApi.register(this);
        D0LimitApi.register(this);
        FenqiApi.register(this);
        MposApi.register(this);
        HomeApi.register(this);
        OrderApi.register(this);
        FeeApi.register(this);
        BillingApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
    }

    public static HpayServer start() {
        return start(0);
    }

    public static HpayServer start(int port) {
        try {
            HpayServer s = new HpayServer(Store.fromClasspath("seed.json"), port);
            s.http.start();
            System.setProperty("hpay.server", s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Last SMS code issued for mobile (null if none). */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.lastCodes.get(mobile);
        }
    }

    /** Copies of the merchants stored under phone, for tests. */
    public java.util.List<JsonObject> merchantsOf(String phone) {
        synchronized (store) {
            java.util.List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject m : store.merchantsByPhone(phone)) out.add(m.deepCopy());
            return out;
        }
    }

    public static void main(String[] args) {
        HpayServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    // ---- routing ----

    /** Plain route: P or W request, plain JSON response. */
    void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** E route: handler gets the decrypted requestData fields; its result is sent enc style (errors too). */
    void routeE(String path, Handler h) {
        routes.put(path, f -> {
            Object r;
            try {
                r = h.handle(eData(f));
            } catch (Exception e) {
                r = fail("9999", "请求数据错误");
            }
            return enc(r);
        });
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Handler h = routes.get(ex.getRequestURI().getPath());
            if (h == null) {
                send(ex, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
                return;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            parseUrlencoded(ex.getRequestURI().getRawQuery(), fields);
            parseBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), fields);
            Object r;
            synchronized (store) {
                try {
                    r = h.handle(fields);
                } catch (Exception e) {
                    e.printStackTrace();
                    r = fail("9999", "服务器错误");
                }
            }
            send(ex, 200, r instanceof String ? (String) r : GSON.toJson(r));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    // ---- request helpers ----

    static void parseBody(String contentType, byte[] body, Map<String, String> into) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/") && m.find())
            parseMultipart(m.group(1), body, into);
        else
            parseUrlencoded(new String(body, StandardCharsets.UTF_8), into);
    }

    static void parseUrlencoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: each part's name -> its content as UTF-8 text (file parts included). */
    static void parseMultipart(String boundary, byte[] body, Map<String, String> into) {
        String s = new String(body, StandardCharsets.ISO_8859_1);   // byte-preserving; re-decoded per part
        Pattern name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
        for (String part : s.split("--" + Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            Matcher m = name.matcher(part.substring(0, sep));
            if (!m.find()) continue;
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            into.put(new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** E style: requestData = Des3Util.encode(flat JSON object of strings) -> its fields. */
    static Map<String, String> eData(Map<String, String> f) throws Exception {
        return strings(JsonParser.parseString(Des3Util.decode(f.get("requestData").trim())).getAsJsonObject());
    }

    /** W style: requestData = plain JSON of a wrapper; the DTO is the first object-valued member, else the top level. */
    static JsonObject wData(Map<String, String> f) {
        JsonObject top = JsonParser.parseString(f.get("requestData")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : top.entrySet())
            if (e.getValue().isJsonObject()) return e.getValue().getAsJsonObject();
        return top;
    }

    /** JSON object -> string map (primitives as text, nested values as JSON text, null skipped). */
    static Map<String, String> strings(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonNull()) m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    /** Des3Util.decode, or null if s is missing or not valid ciphertext. */
    static String decodeOrNull(String s) {
        try {
            return s == null ? null : Des3Util.decode(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- response helpers ----

    static JsonObject ok(String msg, Object response) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0000");
        o.addProperty("msg", msg);
        if (response != null) o.add("response", response instanceof JsonElement ? (JsonElement) response : GSON.toJsonTree(response));
        return o;
    }

    static JsonObject ok(String msg) {
        return ok(msg, null);
    }

    static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** enc style: {"responseData": Des3Util.encode(json)}. */
    static JsonObject enc(Object r) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("responseData", Des3Util.encode(r instanceof String ? (String) r : GSON.toJson(r)));
        return o;
    }
}
