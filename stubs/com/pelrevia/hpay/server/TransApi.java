// Stand-in for the app's backend: the merchant's transactions, one transaction's detail and its sign order.
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrevia.hpay.utils.Des3Util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

/**
 * Transactions live in the seed's "transactions" section: mercSysNo, mercNum, posNum, amount (yuan),
 * senddate (yyyyMMddHHmmss), transStatus ("0000" success, "1111" failed), failReason, cardType
 * ("00".."03"), cardNo (plain), bankName, bnkNum, bnkCd, fee, payStatus, mccValue, transType,
 * operator, seqNo, batNo, signImagePath.
 */
final class TransApi {
    static final DateTimeFormatter SEND = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final String SUCCESS = "0000";

    private TransApi() {}

    static void register(HpayServer s) {
        Store st = s.store;

        // today's amount and count, yesterday's and this month's amount of successful transactions
        s.route("/merController/findMercTransInfo.action", f -> {
            if (st.merchant(f.get("mercNum")) == null) return fail("0001", "商户不存在");
            return ok("", summary(of(st, f.get("mercNum")), LocalDate.now()));
        });

        // the merchant's transactions from a start day on, of a status and card type ("" = any)
        s.route("/posptransinfo/selectTransactionDetails.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            LocalDate from;
            try {
                String d = blank(f.get("senddate"));
                from = d.isEmpty() ? null : LocalDate.parse(d);
            } catch (DateTimeParseException e) {
                return fail("0002", "日期格式错误");
            }
            String status = blank(f.get("transStatus")), cardType = blank(f.get("cardType"));
            JsonArray list = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject t : of(st, str(m, "mercNum"))) {
                if (from != null && time(t).toLocalDate().isBefore(from)) continue;
                if (!status.isEmpty() && !status.equals(str(t, "transStatus"))) continue;
                if (!cardType.isEmpty() && !cardType.equals(str(t, "cardType"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("MERCNAME", str(m, "mercName"));
                row.addProperty("TRANSAMOUNT", str(t, "amount"));
                row.addProperty("MERCSYSNO", str(t, "mercSysNo"));
                row.addProperty("mccValue", str(t, "mccValue"));
                list.add(row);
                total = total.add(new BigDecimal(str(t, "amount")));
            }
            JsonObject r = new JsonObject();
            r.addProperty("count", list.size());
            r.addProperty("transamount", total.setScale(2).toPlainString());
            r.add("list", list);
            return ok("", r);
        });

        // one transaction by its order number; the card number goes out 3DES-encoded
        s.route("/posptransinfo/selectTransSingleDetails.action", f -> {
            JsonObject t = find(st, f.get("mercSysNo"));
            if (t == null) return fail("0001", "交易不存在");
            boolean success = SUCCESS.equals(str(t, "transStatus"));
            JsonObject r = new JsonObject();
            r.addProperty("SENDDATE", str(t, "senddate"));
            r.addProperty("BNK_NM", str(t, "bankName"));
            r.addProperty("CARD_NO", Des3Util.encode(str(t, "cardNo")));
            r.addProperty("POUNDAGE", success ? str(t, "fee") : "");
            r.addProperty("MERC_SYS_NO", str(t, "mercSysNo"));
            r.addProperty("SYSERRCODE", success ? "交易成功" : "交易失败：" + str(t, "failReason"));
            r.addProperty("isPop", String.valueOf(success));
            r.addProperty("CRD_TYP", str(t, "cardType"));
            r.addProperty("PAYFORANTHOR", str(t, "payStatus"));
            return ok("", r);
        });

        // the electronic sales slip of a successful transaction (E request, enc response)
        s.routeE("/posptransinfo/electronicPurchaseOrder.action", f -> {
            JsonObject t = find(st, f.get("mercSysNo"));
            if (t == null) return fail("0001", "交易不存在");
            if (!SUCCESS.equals(str(t, "transStatus"))) return fail("0002", "该交易没有签购单");
            JsonObject m = st.merchant(str(t, "mercNum"));
            JsonObject r = pick(t, "mercNum", "posNum", "cardNo", "bnkNum", "operator", "bnkCd", "transType", "mercSysNo", "seqNo", "batNo");
            r.addProperty("mercName", m == null ? "" : str(m, "mercName"));
            r.addProperty("transamt", str(t, "amount"));
            r.addProperty("senddate", time(t).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            r.addProperty("signImagePath", str(t, "signImagePath") == null ? "" : str(t, "signImagePath"));
            return ok("", r);
        });
    }

    /** The merchant's transactions, newest first. */
    static List<JsonObject> of(Store st, String mercNum) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.array("transactions"))
            if (mercNum != null && mercNum.equals(str(e.getAsJsonObject(), "mercNum"))) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparing(TransApi::time).reversed());
        return out;
    }

    static JsonObject find(Store st, String mercSysNo) {
        for (JsonElement e : st.array("transactions"))
            if (mercSysNo != null && mercSysNo.equals(str(e.getAsJsonObject(), "mercSysNo"))) return e.getAsJsonObject();
        return null;
    }

    /** Successful transactions summed for today, yesterday and today's month. */
    static JsonObject summary(List<JsonObject> txns, LocalDate today) {
        BigDecimal todayAmount = BigDecimal.ZERO, yesterday = BigDecimal.ZERO, month = BigDecimal.ZERO;
        int todayNumber = 0;
        for (JsonObject t : txns) {
            if (!SUCCESS.equals(str(t, "transStatus"))) continue;
            LocalDate day = time(t).toLocalDate();
            BigDecimal amount = new BigDecimal(str(t, "amount"));
            if (day.equals(today)) {
                todayAmount = todayAmount.add(amount);
                todayNumber++;
            }
            if (day.equals(today.minusDays(1))) yesterday = yesterday.add(amount);
            if (YearMonth.from(day).equals(YearMonth.from(today))) month = month.add(amount);
        }
        JsonObject r = new JsonObject();
        r.addProperty("todayAmount", todayAmount.setScale(2).toPlainString());
        r.addProperty("todayNumber", String.valueOf(todayNumber));
        r.addProperty("yesterdayAmount", yesterday.setScale(2).toPlainString());
        r.addProperty("monthAmount", month.setScale(2).toPlainString());
        return r;
    }

    static LocalDateTime time(JsonObject t) {
        return LocalDateTime.parse(str(t, "senddate"), SEND);
    }

    private static String blank(String s) {
        return s == null ? "" : s.trim();
    }
}
