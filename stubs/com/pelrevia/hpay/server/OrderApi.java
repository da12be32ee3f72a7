// Stand-in for the app's backend: cashback activities - the merchant's records, the fee note, withdrawal against the activity's balance.
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.find;
import static com.pelrevia.hpay.server.Store.money;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class OrderApi {
    private OrderApi() {}

    /** Record fields answered as stored. */
    private static final String[] FIELDS = {"eventRecordNum", "mercNum", "eventNum", "childEventName", "posNum", "transamt",
            "activeTarget", "startCreateTime", "endCreateTime", "standardStatus", "money"};

    static void register(HpayServer s) {
        Store st = s.store;

        // the merchant's activity records, with the activity's name and whether the target is reached
        s.route("/merController/findActivitySubByMercNum.action", f -> {
            String mercNum = f.get("mercNum");
            if (st.merchant(mercNum) == null) return fail("0001", "商户不存在");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.array("activitySubs")) {
                JsonObject r = e.getAsJsonObject();
                if (!mercNum.equals(str(r, "mercNum"))) continue;
                JsonObject o = pick(r, FIELDS);
                o.addProperty("eventName", str(find(st.array("activityEvents"), "eventNum", str(r, "eventNum")), "eventName"));
                boolean reached = new BigDecimal(str(r, "transamt")).compareTo(new BigDecimal(str(r, "activeTarget"))) >= 0;
                o.addProperty("thowStatus", reached ? "是" : "否");
                list.add(o);
            }
            return ok("", list);
        });

        // the fee note for the asking side
        s.route("/merController/agentFeeShow.action", f -> {
            for (JsonElement e : st.array("feeNotes")) {
                JsonObject n = e.getAsJsonObject();
                if (String.valueOf(f.get("msgType")).equals(str(n, "msgType")) && String.valueOf(f.get("msgFrom")).equals(str(n, "msgFrom")))
                    return ok("", str(n, "content"));
            }
            return fail("0001", "暂无费率说明");
        });

        // withdrawal of a record's cashback: only a withdrawable record, its own amount, within the activity's balance
        s.route("/merController/mercActivWithdraw.action", f -> {
            JsonObject r = find(st.array("activitySubs"), "eventRecordNum", f.get("eventRecordNum"));
            if (r == null || !String.valueOf(f.get("mercNum")).equals(str(r, "mercNum"))) return fail("0001", "活动记录不存在");
            if (!String.valueOf(f.get("type")).equals(str(r, "eventNum"))) return fail("0002", "活动类型不符");
            if (!"0".equals(str(r, "standardStatus"))) return fail("0003", "该活动不可提现");
            BigDecimal amount = new BigDecimal(str(r, "money"));
            if (!money(amount).equals(f.get("money"))) return fail("0004", "提现金额有误");
            JsonObject event = find(st.array("activityEvents"), "eventNum", str(r, "eventNum"));
            BigDecimal balance = new BigDecimal(str(event, "balance"));
            if (amount.compareTo(balance) > 0) return fail("0005", "活动返现余额不足");
            event.addProperty("balance", money(balance.subtract(amount)));
            r.addProperty("standardStatus", "1");
            return ok("提现申请已提交");
        });
    }
}
