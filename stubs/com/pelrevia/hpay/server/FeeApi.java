// Stand-in for the app's backend: business fee options of the merchant's agent and the merchant's choice (fee list).
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class FeeApi {
    private FeeApi() {}

    private static final String[] FIELDS = {"selectNum", "selectName", "t0DebitCardFee", "t0CreditCardFee", "logoUrl",
            "sysDaySum", "sysDayFinishSum", "realityDayFinishSum"};

    static void register(HpayServer s) {
        Store st = s.store;

        // the agent's fee options; imageFlage "1" marks the merchant's current one
        s.routeE("/pmsOptimizationFee/getOptimizationFeeList.action", f -> {
            JsonObject m = merchantOfAgent(st, f.get("mercNum"), f.get("agentNum"));
            if (m == null) return fail("0001", "商户不存在");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.array("feeOptions")) {
                JsonObject fee = e.getAsJsonObject();
                if (!f.get("agentNum").equals(str(fee, "agentNum"))) continue;
                JsonObject o = pick(fee, FIELDS);
                o.addProperty("imageFlage", str(fee, "selectNum").equals(str(m, "feeSelectNum")) ? "1" : "0");
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("optimizationFeeList", list);
            return ok("", r);
        });

        // the merchant takes an option of its agent whose daily amount is not used up; its T0 fees become the merchant's
        s.routeE("/pmsOptimizationFee/chooseFee.action", f -> {
            JsonObject m = merchantOfAgent(st, f.get("mercNum"), f.get("agentNum"));
            if (m == null) return fail("0001", "商户不存在");
            JsonObject fee = null;
            for (JsonElement e : st.array("feeOptions"))
                if (f.get("agentNum").equals(str(e.getAsJsonObject(), "agentNum")) && String.valueOf(f.get("selectNum")).equals(str(e.getAsJsonObject(), "selectNum")))
                    fee = e.getAsJsonObject();
            if (fee == null) return fail("0002", "费率方案不存在");
            if (str(fee, "selectNum").equals(str(m, "feeSelectNum"))) return fail("0003", "已是当前费率");
            BigDecimal used = new BigDecimal(str(fee, "sysDayFinishSum")).add(new BigDecimal(str(fee, "realityDayFinishSum")));
            if (used.compareTo(new BigDecimal(str(fee, "sysDaySum"))) >= 0) return fail("0004", "今日额度已满");
            m.addProperty("feeSelectNum", str(fee, "selectNum"));
            JsonObject fees = m.has("commonlyList") ? m.getAsJsonObject("commonlyList") : new JsonObject();
            fees.addProperty("T0creditCardFee", str(fee, "t0CreditCardFee"));
            fees.addProperty("T0debitCardFee", str(fee, "t0DebitCardFee"));
            m.add("commonlyList", fees);
            return ok("费率选择成功");
        });
    }

    /** The merchant, if it belongs to the agent. */
    private static JsonObject merchantOfAgent(Store st, String mercNum, String agentNum) {
        JsonObject m = st.merchant(mercNum);
        return m != null && agentNum != null && agentNum.equals(str(m, "agentnum")) ? m : null;
    }
}
