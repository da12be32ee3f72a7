// Stand-in for the app's backend: the resource pool - regions, industries, pool merchants and each merchant's default pool merchant.
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.cities;
import static com.pelrevia.hpay.server.Store.city;
import static com.pelrevia.hpay.server.Store.find;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class BillingApi {
    private BillingApi() {}

    static void register(HpayServer s) {
        Store st = s.store;
        JsonObject billing = st.seed.getAsJsonObject("billing");
        JsonArray regions = billing.getAsJsonArray("regions"), pool = billing.getAsJsonArray("pool");
        JsonObject defaults = billing.getAsJsonObject("defaults");   // mercNum -> businessNum

        // provinces
        s.route("/customBilling/province.action", f -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : regions) list.add(pick(p.getAsJsonObject(), "provinceName", "provinceCode"));
            return ok("", list);
        });

        // cities of the province
        s.route("/customBilling/city.action", f -> {
            JsonArray list = new JsonArray();
            for (JsonElement c : cities(regions, f.get("province"))) list.add(pick(c.getAsJsonObject(), "name", "cityCode"));
            return ok("", list);
        });

        // districts of the city ("citycode" = the city they belong to)
        s.route("/customBilling/area.action", f -> {
            JsonArray list = new JsonArray();
            JsonObject city = city(regions, f.get("cityCode"));
            if (city != null && city.has("areas"))
                for (JsonElement a : city.getAsJsonArray("areas")) {
                    JsonObject o = pick(a.getAsJsonObject(), "area", "areaCode");
                    o.addProperty("citycode", f.get("cityCode"));
                    list.add(o);
                }
            return ok("", list);
        });

        // industries
        s.route("/customBilling/mcc.action", f -> ok("", billing.getAsJsonArray("mccs").deepCopy()));

        // the merchant's own province and city, and the pool merchants there
        s.route("/customBilling/locationResourcePool.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            String[] pc = String.valueOf(str(m, "provinceCity")).split("-");
            JsonObject province = find(regions, "provinceCode", pc[0]), city = pc.length > 1 ? city(regions, pc[1]) : null;
            if (province == null || city == null) return fail("0002", "未找到商户所在地区");
            JsonArray list = new JsonArray();
            for (JsonElement e : pool)
                if (pc[1].equals(str(e.getAsJsonObject(), "cityCode"))) list.add(pick(e.getAsJsonObject(), "businessName", "businessNum"));
            JsonObject o = ok("");
            o.add("province", pick(province, "provinceName"));
            o.add("city", pick(city, "name"));
            o.add("resourcePool", list);
            return o;
        });

        // pool merchants by province, city, district, industry and keyword (name, or the industry code); empty = any
        s.route("/customBilling/resourcePool.action", f -> {
            if (st.merchant(f.get("mercNum")) == null) return fail("0001", "商户不存在");
            String kw = f.getOrDefault("mccNum", "");
            JsonArray list = new JsonArray();
            for (JsonElement e : pool) {
                JsonObject b = e.getAsJsonObject();
                if (!matches(f, b, "provinceCode") || !matches(f, b, "cityCode") || !matches(f, b, "areaCode") || !matches(f, b, "mccCode")) continue;
                if (!kw.isEmpty() && !str(b, "businessName").contains(kw) && !kw.equals(str(b, "mccCode"))) continue;
                JsonObject o = pick(b, "businessNum", "businessName");
                o.addProperty("provinceName", str(find(regions, "provinceCode", str(b, "provinceCode")), "provinceName"));
                JsonObject city = city(regions, str(b, "cityCode"));
                o.addProperty("cityName", str(city, "name"));
                o.addProperty("area", str(find(city.getAsJsonArray("areas"), "areaCode", str(b, "areaCode")), "area"));
                o.addProperty("mccName", str(find(billing.getAsJsonArray("mccs"), "mccCode", str(b, "mccCode")), "mccName"));
                list.add(o);
            }
            return ok("", list);
        });

        // make a pool merchant the merchant's default (answers "flag", not "code")
        s.route("/customBilling/setDefaultMerchant.action", f -> {
            JsonObject o = new JsonObject();
            if (st.merchant(f.get("mercNum")) == null || find(pool, "businessNum", f.get("bussId")) == null) {
                o.addProperty("flag", "0001");
                o.addProperty("msg", "商户不存在");
            } else {
                defaults.addProperty(f.get("mercNum"), f.get("bussId"));
                o.addProperty("flag", "0000");
                o.addProperty("msg", "关注成功");
            }
            return o;
        });

        // the default pool merchant with its stats; none -> code "0000" (the app tells them apart by "code" in the text)
        s.route("/customBilling/searchDefaultBus.action", f -> {
            if (st.merchant(f.get("mercNum")) == null) return fail("0001", "商户不存在");
            JsonObject b = defaults.has(f.get("mercNum")) ? find(pool, "businessNum", str(defaults, f.get("mercNum"))) : null;
            if (b == null) return ok("未设置默认商户");
            JsonObject d = pick(b, "businessName", "countNumber", "totalTransactionVolume");
            d.addProperty("provinceName", str(find(regions, "provinceCode", str(b, "provinceCode")), "provinceName"));
            d.addProperty("cityName", str(city(regions, str(b, "cityCode")), "name"));
            JsonObject o = new JsonObject();
            o.add("searchDefault", d);
            return o;
        });

        // drop the default pool merchant
        s.route("/customBilling/cancelDefaultMerchant.action", f -> {
            if (st.merchant(f.get("mercNum")) == null || defaults.remove(f.get("mercNum")) == null) return fail("0001", "未设置默认商户");
            return ok("已取消");
        });
    }

    private static boolean matches(java.util.Map<String, String> f, JsonObject b, String key) {
        String v = f.getOrDefault(key, "");
        return v.isEmpty() || v.equals(str(b, key));
    }
}
