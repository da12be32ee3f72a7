// Stand-in for the app's backend: the me tab's data - merchant profile, settlement card and its change, password change,
// POS terminals, system notices (selectTerminalInfo, updateAccCardInfoBymercNum).
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrevia.hpay.utils.Des3Util;

import java.util.ArrayList;
import java.util.List;

import static com.pelrevia.hpay.server.HpayServer.decodeOrNull;
import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.HpayServer.wData;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class MerchantInfoApi {
    private MerchantInfoApi() {}

    /** Profile fields answered as stored. */
    private static final String[] PLAIN = {"mercNum", "mercName", "taxCertId", "mccCd", "bankname", "minAmount", "headquartersbank",
            "bankpro", "bankcity", "cleartype", "provinceCity", "bankProvinceCity", "agentnum", "agentName"};
    /** Sensitive fields: stored plain, answered 3DES-encoded. */
    private static final String[] SECRET = {"corporationName", "crpIdNo", "phone", "settlementname", "clrMerc", "corporationPhone"};

    static void register(HpayServer s) {
        Store st = s.store;

        // the merchant's profile
        s.route("/merController/findByMercNum.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            JsonObject r = new JsonObject();
            for (String k : PLAIN) r.addProperty(k, str(m, k));
            for (String k : SECRET) r.addProperty(k, str(m, k) == null ? null : Des3Util.encode(str(m, k)));
            for (String k : new String[]{"commonlyList", "wrntList", "movePayList"}) if (m.has(k)) r.add(k, m.get(k).deepCopy());
            JsonObject o = ok("", r);
            o.add("response1", new JsonArray());
            return o;
        });

        // the settlement card and the state of its last change
        s.route("/merController/selectAccCardInfoBymercNum.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            if (str(m, "clrMerc") == null) return fail("0002", "未绑定结算卡");
            JsonObject r = new JsonObject();
            r.addProperty("CLR_MERC", str(m, "clrMerc"));
            r.addProperty("HEADQUARTERSBANK", str(m, "headquartersbank"));
            r.addProperty("SETTLEMENTNAME", str(m, "settlementname"));
            r.addProperty("CRP_ID_NO", str(m, "crpIdNo"));
            r.addProperty("iconUrl", m.has("iconUrl") ? str(m, "iconUrl") : "");
            r.addProperty("status", m.has("cardStatus") ? str(m, "cardStatus") : "2");
            return ok("", r);
        });

        // change of the settlement card: the legal person's ID number must match; the new card replaces the old one
        s.route("/merController/updateAccCardInfoBymercNum.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            String card = trim(f.get("clrMerc")), bank = trim(f.get("headquartersbank")), name = trim(f.get("settlementname"));
            if (card.isEmpty() || bank.isEmpty() || name.isEmpty()) return fail("0003", "请填写完整的结算卡信息");
            if (!trim(f.get("id")).equals(str(m, "crpIdNo"))) return fail("0004", "身份信息不符");
            if (!card.matches("\\d{12,19}")) return fail("0005", "结算卡号格式错误");
            m.addProperty("clrMerc", card);
            m.addProperty("headquartersbank", bank);
            m.addProperty("settlementname", name);
            m.addProperty("iconUrl", "");
            m.addProperty("cardStatus", "2");   // 2 = the card in use, no change pending
            return ok("结算卡变更成功");
        });

        // change of the login password (W, multipart): the old password must match
        s.route("/merController/changeMercPassword.action", f -> {
            JsonObject dto = wData(f);
            JsonObject m = st.merchant(str(dto, "mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            String old = decodeOrNull(str(dto, "oPassWord")), pw = decodeOrNull(str(dto, "nPassWord"));
            if (old == null || !old.equals(str(m, "password"))) return fail("0002", "原密码错误");
            if (pw == null || pw.isEmpty()) return fail("0005", "新密码格式错误");
            m.addProperty("password", pw);
            return ok("修改成功");
        });

        // the merchant's POS terminals (URLManager.AgentInfoUrl)
        s.route("/pmsmerchantpos/selectTerminalInfo.action", f -> {
            String mercNum = f.get("mercNum");
            if (st.merchant(mercNum) == null) return fail("0001", "商户不存在");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.array("terminals")) {
                JsonObject t = e.getAsJsonObject();
                if (mercNum.equals(str(t, "mercNum"))) list.add(pick(t, "posNum", "posBnum", "posVendorNamePosModel"));
            }
            JsonObject o = ok("", new JsonObject());
            o.add("response1", list);
            return o;
        });

        // system notices, newest first
        s.route("/tsysnoticeinfo/selectlist.action", f -> {
            List<JsonObject> notices = new ArrayList<>();
            for (JsonElement e : st.array("notices")) notices.add(e.getAsJsonObject().deepCopy());
            notices.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
            JsonArray list = new JsonArray();
            notices.forEach(list::add);
            return ok("", list);
        });
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }
}
