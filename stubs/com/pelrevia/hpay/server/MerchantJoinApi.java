// Stand-in for the app's backend: merchant sign-up, its address lists and the SMS-checked two-step submit (pmsmerchantinfo/save).
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.HpayServer.strings;
import static com.pelrevia.hpay.server.HpayServer.wData;
import static com.pelrevia.hpay.server.Store.cities;
import static com.pelrevia.hpay.server.Store.city;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class MerchantJoinApi {
    private MerchantJoinApi() {}

    /** Fields the update never overwrites (identity and login). */
    private static final List<String> KEPT = Arrays.asList("id", "mercNum", "mercId", "captcha", "platForm", "password", "phone");

    static void register(HpayServer s) {
        Store st = s.store;

        // provinces of seed "regions"
        s.route("/tsysprovince/findByList.action", f -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : st.array("regions")) list.add(pick(p.getAsJsonObject(), "provinceName", "provinceCode"));
            return ok("", listOf(list));
        });

        // cities of the province (W: provinceCode)
        s.route("/tsyscity/findByProvinceOne.action", f -> {
            String code = str(wData(f), "provinceCode");
            JsonArray list = new JsonArray();
            for (JsonElement c : cities(st.array("regions"), code)) list.add(pick(c.getAsJsonObject(), "name", "cityCode"));
            return ok("", listOf(list));
        });

        // counties of the city (W: citynum); "citycode" is the county's own code
        s.route("/tsyscitycode/findByCityCode.action", f -> {
            String code = str(wData(f), "citynum");
            JsonArray list = new JsonArray();
            JsonObject city = city(st.array("regions"), code);
            if (city != null && city.has("areas"))
                for (JsonElement a : city.getAsJsonArray("areas")) {
                    JsonObject o = pick(a.getAsJsonObject(), "area");
                    o.addProperty("citycode", str(a.getAsJsonObject(), "areaCode"));
                    list.add(o);
                }
            return ok("", listOf(list));
        });

        // first submit (E request, enc answer): checks the SMS code, creates the merchant with its login, answers mercId/mercNum
        s.routeE("/pmsmerchantinfo/save.action", f -> {
            String phone = f.getOrDefault("phone", "").trim(), name = f.getOrDefault("mercName", "").trim();
            String password = f.getOrDefault("passWord", "").trim();
            if (phone.isEmpty() || name.isEmpty() || password.isEmpty()) return fail("0001", "手机号、商户名称和密码不能为空");
            if (!st.captchaValid(phone, f.get("captcha"))) return fail("0003", "验证码错误");
            int n = st.merchants.size() + 1;
            while (st.merchant(String.format("M%04d", n)) != null) n++;
            JsonObject m = new JsonObject();
            m.addProperty("mercNum", String.format("M%04d", n));
            m.addProperty("mercId", String.valueOf(100000 + n));
            m.addProperty("mercName", name);
            m.addProperty("phone", phone);
            m.addProperty("password", password);
            m.addProperty("status", "0");   // 0 = form not yet complete
            st.merchants.add(m);
            return ok("保存成功", pick(m, "mercId", "mercNum"));
        });

        // the whole form (W) completes the merchant created above; the SMS code is checked again and used up
        s.route("/pmsmerchantinfo/update.action", f -> {
            Map<String, String> dto = strings(wData(f));
            JsonObject m = st.merchant(dto.get("mercNum"));
            if (m == null || !String.valueOf(str(m, "mercId")).equals(dto.get("mercId"))) return fail("0004", "商户不存在");
            if (!st.captchaValid(str(m, "phone"), dto.get("captcha"))) return fail("0003", "验证码错误");
            for (Map.Entry<String, String> e : dto.entrySet())
                if (!KEPT.contains(e.getKey())) m.addProperty(e.getKey(), e.getValue());
            m.addProperty("mercName", dto.getOrDefault("short_name", str(m, "mercName")));
            m.addProperty("status", "1");   // 1 = submitted, under review
            st.consumeCaptcha(str(m, "phone"));
            return ok("提交成功，请等待审核");
        });
    }


    private static JsonObject listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }
}
