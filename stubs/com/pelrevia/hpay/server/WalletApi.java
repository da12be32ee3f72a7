// Stand-in for the app's backend: the wallet's credit cards with their bills, delete, and quick bind-card (quickbindcard/*).
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrevia.hpay.utils.Des3Util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

/**
 * Cards live in seed "creditCards" (mercNum, cardNum, cardName, bankName, bankIcon, cardPhone, bills[]);
 * a bill is {transTime "yyyy-MM-dd HH:mm:ss", type, mercName, transAmount}. Banks that can be bound
 * are seed "quickBanks".
 */
final class WalletApi {
    private WalletApi() {}

    static void register(HpayServer s) {
        Store st = s.store;
        Map<String, JsonObject> orders = new HashMap<>();   // quick-bind orderId -> the card waiting for its SMS code

        // the merchant's cards (E, enc); cardValue, if given, must occur in the holder, number or bank
        s.routeE("/quickbindcard/getQuickBindCardList.action", f -> {
            String q = f.getOrDefault("cardValue", "").trim();
            JsonArray list = new JsonArray();
            for (JsonObject c : cardsOf(st, f.get("mercNum"))) {
                if (!q.isEmpty() && !(str(c, "cardName").contains(q) || str(c, "cardNum").contains(q) || str(c, "bankName").contains(q)))
                    continue;
                JsonObject o = pick(c, "bankName", "cardName", "bankIcon", "cardPhone");
                o.addProperty("cardNum", Des3Util.encode(str(c, "cardNum")));
                BigDecimal spent = BigDecimal.ZERO;
                for (JsonElement b : c.getAsJsonArray("bills")) spent = spent.add(new BigDecimal(str(b.getAsJsonObject(), "transAmount")));
                o.addProperty("transMoney", spent.setScale(2).toPlainString());
                list.add(o);
            }
            return ok("", list);
        });

        // the card's bills (P, plain, answer in "data"): from beginDate to endDate (days included; absent = open),
        // of the types containing merchantClass, grouped by type in the order met
        s.route("/pmsmerchantcreditcard/ConDetail.action", f -> {
            JsonObject card = card(st, f.get("mercNum"), f.get("cardNo"));
            if (card == null) return fail("0001", "未找到该卡");
            String begin = f.getOrDefault("beginDate", "").trim(), end = f.getOrDefault("endDate", "").trim();
            String type = f.getOrDefault("merchantClass", "").trim();
            if (!isDate(begin) || !isDate(end)) return fail("0002", "日期格式应为yyyy-MM-dd");
            if (!begin.isEmpty() && !end.isEmpty() && begin.compareTo(end) > 0) return fail("0003", "开始日期不能晚于结束日期");
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            int count = 0;
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : card.getAsJsonArray("bills")) {
                JsonObject b = e.getAsJsonObject();
                String day = str(b, "transTime").substring(0, 10);
                if (!begin.isEmpty() && day.compareTo(begin) < 0 || !end.isEmpty() && day.compareTo(end) > 0
                        || !str(b, "type").contains(type)) continue;
                JsonObject g = groups.computeIfAbsent(str(b, "type"), k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("type", k);
                    n.addProperty("moneySum", "0.00");
                    n.add("lists", new JsonArray());
                    return n;
                });
                BigDecimal amount = new BigDecimal(str(b, "transAmount"));
                g.addProperty("moneySum", new BigDecimal(str(g, "moneySum")).add(amount).setScale(2).toPlainString());
                g.getAsJsonArray("lists").add(b.deepCopy());
                count++;
                total = total.add(amount);
            }
            JsonObject data = new JsonObject();
            data.addProperty("countMon", count);
            data.addProperty("traySum", total.doubleValue());
            JsonArray back = new JsonArray();
            groups.values().forEach(back::add);
            data.add("conDetailBack", back);
            JsonObject r = ok("查询成功");
            r.add("data", data);
            return r;
        });

        // unbind one of the merchant's cards (P, plain)
        s.route("/pmsmerchantcreditcard/delete.action", f -> {
            JsonObject card = card(st, f.get("mercNum"), f.get("cardNo"));
            if (card == null) return fail("0001", "未找到该卡");
            st.array("creditCards").remove(card);
            return ok("删除成功");
        });

        // quick bind, step 0 (E, enc): the banks it supports
        s.routeE("/quickbindcard/getQuickBankList.action", f -> ok("", st.array("quickBanks")));

        // quick bind, step 1 (E, enc): check the card, text a code to the reserved phone, answer the order id
        s.routeE("/quickbindcard/addQuickBindCard.action", f -> {
            String merc = f.get("mercNum"), cardNo = f.getOrDefault("cardNo", "").trim();
            String name = f.getOrDefault("cardName", "").trim(), phone = f.getOrDefault("phone", "").trim();
            if (st.merchant(merc) == null) return fail("0001", "商户不存在");
            JsonObject bank = null;
            for (JsonElement e : st.array("quickBanks"))
                if (str(e.getAsJsonObject(), "bankCode").equals(f.get("bankCode"))) bank = e.getAsJsonObject();
            if (bank == null) return fail("0002", "不支持该银行");
            if (!cardNo.matches("\\d{13,19}")) return fail("0003", "卡号格式错误");
            if (name.isEmpty()) return fail("0004", "持卡人姓名不能为空");
            if (!phone.matches("1\\d{10}")) return fail("0005", "手机号格式错误");
            JsonObject c = new JsonObject();
            c.addProperty("mercNum", merc);
            c.addProperty("cardNum", cardNo);
            c.addProperty("cardName", name);
            c.addProperty("bankName", str(bank, "bankName"));
            c.addProperty("bankIcon", str(bank, "bankIcon"));
            c.addProperty("cardPhone", phone);
            String orderId = "QB" + System.currentTimeMillis() + orders.size();
            orders.put(orderId, c);
            System.out.println("[hpay] bind-card captcha for " + phone + ": " + st.issueCaptcha(phone));
            JsonObject r = new JsonObject();
            r.addProperty("orderId", orderId);
            return ok("验证码已发送", r);
        });

        // quick bind, step 2 (E, enc): the code binds the card; a card the merchant already has is updated, bills kept
        s.routeE("/quickbindcard/quickBindCardConfirm.action", f -> {
            JsonObject c = orders.get(f.get("orderId"));
            if (c == null) return fail("0006", "绑卡订单不存在");
            if (!st.captchaValid(str(c, "cardPhone"), f.get("smsCode"))) return fail("0007", "验证码错误");
            JsonObject old = card(st, str(c, "mercNum"), str(c, "cardNum"));
            if (old != null) {
                for (String k : new String[]{"cardName", "bankName", "bankIcon", "cardPhone"}) old.addProperty(k, str(c, k));
            } else {
                c.add("bills", new JsonArray());
                st.array("creditCards").add(c);
            }
            orders.remove(f.get("orderId"));
            st.consumeCaptcha(str(c, "cardPhone"));
            return ok("绑卡成功");
        });
    }

    static List<JsonObject> cardsOf(Store st, String mercNum) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.array("creditCards"))
            if (str(e.getAsJsonObject(), "mercNum").equals(mercNum)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject card(Store st, String mercNum, String cardNo) {
        for (JsonObject c : cardsOf(st, mercNum)) if (str(c, "cardNum").equals(cardNo)) return c;
        return null;
    }

    /** Empty, or a real day as yyyy-MM-dd. */
    static boolean isDate(String s) {
        if (s.isEmpty()) return true;
        try {
            return s.matches("\\d{4}-\\d{2}-\\d{2}") && LocalDate.parse(s) != null;
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
