// Stand-in for the app's backend: login, merchant lookup, update check, SMS captcha, password reset.
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.pelrevia.hpay.server.HpayServer.decodeOrNull;
import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.str;

final class AccountApi {
    private AccountApi() {}

    static void register(HpayServer s) {
        Store st = s.store;

        // merchants registered under a phone
        s.route("/merController/findMerByPhone.action", f -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : st.merchantsByPhone(f.get("phone") == null ? null : f.get("phone").trim())) {
                JsonObject o = new JsonObject();
                o.addProperty("mercName", str(m, "mercName"));
                o.addProperty("mercNum", str(m, "mercNum"));
                list.add(o);
            }
            return ok("", list);
        });

        // login with mercNum + 3DES password
        s.route("/merController/loginMerUser.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "信息错误");
            String pw = decodeOrNull(f.get("passWord"));
            return pw != null && pw.equals(str(m, "password")) ? ok("登录成功") : fail("0002", "密码错误");
        });

        // latest release for type/telephone
        s.route("/appstore/info.action", f -> {
            JsonObject r = st.latestRelease(f.get("type"), f.get("telephone"));
            if (r == null) return fail("0001", "暂无版本信息");
            JsonObject app = new JsonObject();
            app.addProperty("versionCode", r.get("versionCode").getAsInt());
            for (String k : new String[]{"versionName", "content", "flag", "url"}) app.addProperty(k, str(r, k));
            JsonObject resp = new JsonObject();
            resp.add("app", app);
            return ok("", resp);
        });

        // issue a 6-digit captcha (no SMS: read it with HpayServer.lastCode or the log)
        s.route("/commsmscaptcha/sms/send.action", f -> {
            String mobile = f.get("mobile") == null ? "" : f.get("mobile").trim();
            if (mobile.isEmpty()) return fail("0001", "手机号不能为空");
            System.out.println("[hpay] sms captcha for " + mobile + ": " + st.issueCaptcha(mobile));
            return ok("验证码已发送");
        });

        // reset password with captcha
        s.route("/merController/forgetPassword.action", f -> {
            String mobile = f.get("mobile") == null ? null : f.get("mobile").trim();
            String captcha = f.get("captcha") == null ? null : f.get("captcha").trim();
            if (!st.captchaValid(mobile, captcha)) return fail("0003", "验证码错误");
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null || !mobile.equals(str(m, "phone"))) return fail("0004", "商户不存在");
            String pw = decodeOrNull(f.get("newPassWord"));
            if (pw == null || pw.isEmpty()) return fail("0005", "新密码格式错误");
            m.addProperty("password", pw);
            st.consumeCaptcha(mobile);
            return ok("修改成功");
        });
    }
}
