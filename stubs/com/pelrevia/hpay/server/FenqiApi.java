// Stand-in for the app's backend: installments (HuiFu): banks, counts and fees, order, payment page, order list.
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.find;
import static com.pelrevia.hpay.server.Store.money;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class FenqiApi {
    private FenqiApi() {}

    static final BigDecimal MIN_AMOUNT = new BigDecimal("500"), MAX_AMOUNT = new BigDecimal("50000");
    static final String PENDING = "00G9";

    static void register(HpayServer s) {
        Store st = s.store;
        if (!st.seed.has("fenqiOrders")) st.seed.add("fenqiOrders", new JsonArray());
        JsonArray orders = st.seed.getAsJsonArray("fenqiOrders");

        // banks offering installments
        s.routeE("/HuiFuAbutment/getWapPayBank.action", f -> {
            if (st.merchant(f.get("mercNum")) == null) return fail("0001", "商户不存在");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.array("fenqiBanks")) {
                JsonObject b = new JsonObject();
                b.addProperty("wap_bank_name", str(e.getAsJsonObject(), "wap_bank_name"));
                b.addProperty("wap_bank_code", str(e.getAsJsonObject(), "wap_bank_code"));
                list.add(b);
            }
            return ok("", list);
        });

        // the bank's installment counts, each with its fee for the amount sent
        s.routeE("/HuiFuAbutment/getWapPayNumberAndFee.action", f -> {
            JsonObject bank = find(st.array("fenqiBanks"), "wap_bank_code", f.get("wapBankCode"));
            if (bank == null) return fail("0002", "该银行暂不支持分期");
            BigDecimal amount = amount(f.get("transAmount"));
            if (amount == null) return fail("0003", "请输入正确的分期交易额");
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, BigDecimal> r : rates(bank).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("wapDivideNum", r.getKey() + "期");
                o.addProperty("wapPayFee", fee(amount, r.getValue()));
                list.add(o);
            }
            return ok("", list);
        });

        // a pending installment order; the fee must be the one for the amount and count
        s.routeE("/HuiFuAbutment/periodizationTrans.action", f -> {
            String mercNum = f.get("mercNum");
            if (st.merchant(mercNum) == null) return fail("0001", "商户不存在");
            JsonObject bank = find(st.array("fenqiBanks"), "wap_bank_code", f.get("wapBankCode"));
            if (bank == null) return fail("0002", "该银行暂不支持分期");
            BigDecimal amount = amount(f.get("transAmount"));
            if (amount == null || amount.compareTo(MIN_AMOUNT) < 0 || amount.compareTo(MAX_AMOUNT) > 0)
                return fail("0003", "分期交易额须在500元至50000元之间");
            BigDecimal rate;
            try {
                rate = rates(bank).get(Integer.parseInt(f.getOrDefault("wapDivideNum", "")));
            } catch (NumberFormatException e) {
                rate = null;
            }
            if (rate == null) return fail("0004", "不支持该分期数");
            if (!fee(amount, rate).equals(f.get("wapPayFee"))) return fail("0005", "手续费有误，请重新选择分期数");
            if (!f.getOrDefault("cardNum", "").matches("\\d{13,19}")) return fail("0006", "卡号有误");
            if (!f.getOrDefault("phone", "").matches("1\\d{10}")) return fail("0006", "手机号有误");
            Date now = new Date();
            String number = "FQ" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%03d", orders.size() + 1);
            JsonObject o = new JsonObject();
            o.addProperty("mercSysNum", number);
            o.addProperty("mercNum", mercNum);
            o.addProperty("wapBankCode", f.get("wapBankCode"));
            o.addProperty("bankName", str(bank, "wap_bank_name"));
            o.addProperty("transAmount", money(amount));
            o.addProperty("wapDivideNum", f.get("wapDivideNum"));
            o.addProperty("wapPayFee", f.get("wapPayFee"));
            o.addProperty("cardNum", f.get("cardNum"));
            o.addProperty("phone", f.get("phone"));
            o.addProperty("deviceGps", f.getOrDefault("deviceGps", ""));
            o.addProperty("deviceID", f.getOrDefault("deviceID", ""));
            o.addProperty("transDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            o.addProperty("transStatus", PENDING);
            o.addProperty("transMsg", "待支付");
            orders.add(o);
            JsonObject r = fail(PENDING, "下单成功");
            r.addProperty("response", number);
            return r;
        });

        // a pending order's payment page (HTML); any other stored status is told by its code and message
        s.routeE("/HuiFuAbutment/getWapPayResult.action", f -> {
            JsonObject o = find(orders, "mercSysNum", f.get("mercSysNum"));
            if (o == null || !String.valueOf(f.get("mercNum")).equals(str(o, "mercNum"))) return fail("0001", "订单不存在");
            if (!PENDING.equals(str(o, "transStatus"))) return fail(str(o, "transStatus"), str(o, "transMsg"));
            JsonObject r = fail(PENDING, "待支付");
            r.addProperty("response", "<html><body><h3>" + str(o, "bankName") + " 分期支付</h3>"
                    + "<p>订单号：" + str(o, "mercSysNum") + "</p><p>金额：￥" + str(o, "transAmount") + "，分" + str(o, "wapDivideNum")
                    + "期，手续费￥" + str(o, "wapPayFee") + "</p>"
                    + "<form method=\"post\" action=\"https://pay-gateway.example/HuiFuAbutment/wapPay.action\">"
                    + "<input type=\"hidden\" name=\"mercSysNum\" value=\"" + str(o, "mercSysNum") + "\"/>"
                    + "<input type=\"submit\" value=\"去支付\"/></form></body></html>");
            return r;
        });

        // the merchant's installment orders, newest first, with their stored status
        s.routeE("/HuiFuAbutment/getWapPayOrder.action", f -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : orders)
                if (String.valueOf(f.get("mercNum")).equals(str(e.getAsJsonObject(), "mercNum"))) mine.add(e.getAsJsonObject());
            mine.sort((a, b) -> str(b, "transDate").compareTo(str(a, "transDate")));
            JsonArray list = new JsonArray();
            for (JsonObject o : mine) {
                list.add(pick(o, "mercSysNum", "transDate", "transMsg", "transAmount", "transStatus"));
            }
            return ok("", list);
        });
    }

    /** The amount in yuan, or null if it is empty, not a number or not above 0. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text == null ? "" : text.trim());
            return a.signum() > 0 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Installment count -> fee rate of the bank, by count. */
    static TreeMap<Integer, BigDecimal> rates(JsonObject bank) {
        TreeMap<Integer, BigDecimal> rates = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : bank.getAsJsonObject("rates").entrySet())
            rates.put(Integer.parseInt(e.getKey()), new BigDecimal(e.getValue().getAsString()));
        return rates;
    }

    /** The fee: amount times the count's rate, to the fen (half up). */
    static String fee(BigDecimal amount, BigDecimal rate) {
        return money(amount.multiply(rate));
    }
}
