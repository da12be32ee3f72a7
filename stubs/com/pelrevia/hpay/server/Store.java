// Stand-in for the app's backend: in-memory store, loaded from seed.json.
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** All server state. Merchants stay JsonObjects so extra seed fields come along. Access only while synchronized on it. */
public class Store {
    static final long CAPTCHA_TTL_MS = 5 * 60 * 1000;

    final JsonObject seed;                                   // the whole seed, for sections later endpoints need
    final List<JsonObject> merchants = new ArrayList<>();
    final List<JsonObject> releases = new ArrayList<>();
    final Map<String, String[]> captchas = new HashMap<>();  // mobile -> {code, expiry millis}
    final Map<String, String> lastCodes = new HashMap<>();   // mobile -> last code issued (kept after use)
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : array("merchants")) merchants.add(e.getAsJsonObject());
        for (JsonElement e : array("releases")) releases.add(e.getAsJsonObject());
    }

    static Store fromClasspath(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("seed not on classpath: " + resource);
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonArray array(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A new object with just these keys of from, as text. */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(from, k));
        return o;
    }

    /** The first object of list whose key is value, or null. */
    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    /** The cities of the province in a "regions" list, or none. */
    static JsonArray cities(JsonArray regions, String provinceCode) {
        JsonObject p = find(regions, "provinceCode", provinceCode);
        return p == null ? new JsonArray() : p.getAsJsonArray("cities");
    }

    /** The city of that code in a "regions" list, or null. */
    static JsonObject city(JsonArray regions, String cityCode) {
        for (JsonElement p : regions) {
            JsonObject c = find(p.getAsJsonObject().getAsJsonArray("cities"), "cityCode", cityCode);
            if (c != null) return c;
        }
        return null;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    JsonObject merchant(String mercNum) {
        for (JsonObject m : merchants) if (mercNum != null && mercNum.equals(str(m, "mercNum"))) return m;
        return null;
    }

    List<JsonObject> merchantsByPhone(String phone) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : merchants) if (phone != null && phone.equals(str(m, "phone"))) out.add(m);
        return out;
    }

    /** Latest (highest versionCode) release for type and telephone, or null. */
    JsonObject latestRelease(String type, String telephone) {
        JsonObject best = null;
        for (JsonObject r : releases)
            if (String.valueOf(type).equals(str(r, "type")) && String.valueOf(telephone).equals(str(r, "telephone"))
                    && (best == null || r.get("versionCode").getAsInt() > best.get("versionCode").getAsInt()))
                best = r;
        return best;
    }

    String issueCaptcha(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CAPTCHA_TTL_MS)});
        lastCodes.put(mobile, code);
        return code;
    }

    /** True if code is the unexpired captcha issued for mobile (does not consume it). */
    boolean captchaValid(String mobile, String code) {
        String[] c = mobile == null ? null : captchas.get(mobile);
        return c != null && c[0].equals(code) && System.currentTimeMillis() < Long.parseLong(c[1]);
    }

    void consumeCaptcha(String mobile) {
        captchas.remove(mobile);
    }
}
