// Stand-in for the app's backend: D0 limit, credit card check (register, isRegister, card photo recognition, banks) and video check.
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import static com.pelrevia.hpay.server.HpayServer.decodeOrNull;
import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.HpayServer.wData;
import static com.pelrevia.hpay.server.Store.find;
import static com.pelrevia.hpay.server.Store.money;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class D0LimitApi {
    private D0LimitApi() {}

    static void register(HpayServer s) {
        Store st = s.store;
        JsonObject d0 = st.seed.has("d0Limit") ? st.seed.getAsJsonObject("d0Limit") : new JsonObject();
        if (!d0.has("merchants")) d0.add("merchants", new JsonArray());
        if (!st.seed.has("creditCardChecks")) st.seed.add("creditCardChecks", new JsonArray());
        JsonArray checks = st.seed.getAsJsonArray("creditCardChecks");

        // the D0 limit and what is left of it today (limit less today's successful sales); only after the video check
        s.route("/posptransinfo/selectMercPosition.action", f -> {
            JsonObject limit = find(d0.getAsJsonArray("merchants"), "mercNum", f.get("mercNum"));
            if (limit == null || !"1".equals(str(limit, "videoCheck"))) return fail("0002", "未通过视频认证，暂无D0额度");
            BigDecimal total = new BigDecimal(str(limit, "d0Limit")), used = BigDecimal.ZERO;
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            for (JsonElement e : st.array("transactions")) {
                JsonObject t = e.getAsJsonObject();
                if (f.get("mercNum").equals(str(t, "mercNum")) && "0000".equals(str(t, "transStatus"))
                        && String.valueOf(str(t, "senddate")).startsWith(today))
                    used = used.add(new BigDecimal(str(t, "amount")));
            }
            JsonObject r = new JsonObject();
            r.addProperty("D0limit", money(total));
            r.addProperty("surplusAmount", money(total.subtract(used).max(BigDecimal.ZERO)));
            return ok("", r);
        });

        // the legal person's face image; name and ID must be the merchant's, then the video check is passed
        s.routeE("/pmsmerchantinfo/mercVedioCheck.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            if (image(f.get("imageStr")) == null) return fail("0003", "人脸照片无效");
            if (!f.getOrDefault("corName", "").equals(str(m, "corporationName")) || !f.getOrDefault("crpIdNo", "").equals(str(m, "crpIdNo")))
                return fail("0002", "身份信息与商户法人不符");
            JsonObject limit = find(d0.getAsJsonArray("merchants"), "mercNum", f.get("mercNum"));
            if (limit == null) {
                limit = new JsonObject();
                limit.addProperty("mercNum", f.get("mercNum"));
                limit.addProperty("d0Limit", str(d0, "default"));
                d0.getAsJsonArray("merchants").add(limit);
            }
            limit.addProperty("videoCheck", "1");
            return ok("视频认证通过");
        });

        // banks whose credit cards can be checked
        s.route("/pmssupportbankinfo/findPSBankInfo.action", f -> {
            JsonObject r = new JsonObject();
            r.add("list", st.array("creditBanks"));
            return ok("", r);
        });

        // card photo recognition: the card number is read from the bar or QR code on the photo, "[]" if there is none
        s.route("/Pmsimage/findImageInfo.action", f -> {
            JsonObject r = new JsonObject();
            BufferedImage img = image(str(wData(f), "base64"));
            r.addProperty("cardno", img == null ? "[]" : cardNumberOn(img));
            JsonObject o = img == null ? fail("0001", "图片无效") : ok("");
            o.add("response", r);   // the app reads response before it checks the code
            return o;
        });

        // a credit card check application (3DES name, phone, card number), stored under review ("2")
        s.route("/pmsmerchantcreditcard/register.action", f -> {
            String mercNum = f.get("mercNum");
            if (st.merchant(mercNum) == null) return fail("0001", "商户不存在");
            String name = decodeOrNull(f.get("userName")), phone = decodeOrNull(f.get("phoneNum")), card = decodeOrNull(f.get("cardNo"));
            if (name == null || name.isEmpty()) return fail("0004", "持卡人姓名不能为空");
            if (phone == null || !phone.matches("1\\d{10}")) return fail("0004", "手机号有误");
            if (card == null || !luhn(card)) return fail("0004", "信用卡卡号有误");
            if (find(st.array("creditBanks"), "bankname", f.get("bankName")) == null) return fail("0004", "暂不支持该银行");
            if (image(f.get("creditFont")) == null) return fail("0004", "请上传信用卡正面照片");
            JsonObject old = find(checks, "mercNum", mercNum);
            if (old != null && ("0".equals(str(old, "status")) || "2".equals(str(old, "status"))))
                return fail("0003", "已提交验卡申请，请勿重复提交");
            if (old != null) checks.remove(old);
            JsonObject c = new JsonObject();
            c.addProperty("mercNum", mercNum);
            c.addProperty("status", "2");
            c.addProperty("username", f.get("userName"));
            c.addProperty("cardNo", f.get("cardNo"));
            c.addProperty("mobile", f.get("phoneNum"));
            c.addProperty("bankName", f.get("bankName"));
            c.addProperty("validity", f.getOrDefault("validity", ""));
            c.addProperty("cardType", f.getOrDefault("cardType", ""));
            c.addProperty("rejectionMsg", "");
            c.addProperty("creditFont", f.get("creditFont"));
            c.addProperty("creditBack", f.getOrDefault("creditBack", ""));
            checks.add(c);
            return ok("提交成功，请等待审核");
        });

        // the merchant's application and its status (in "data")
        s.route("/pmsmerchantcreditcard/isRegister.action", f -> {
            JsonObject c = find(checks, "mercNum", f.get("mercNum"));
            if (c == null) return fail("0001", "尚未提交验卡申请");
            JsonObject data = pick(c, "status", "username", "cardNo", "mobile", "bankName", "validity", "rejectionMsg");
            JsonObject o = ok("");
            o.add("data", data);
            return o;
        });
    }

    /** Base64 text -> image, or null if it is not Base64 of a readable image. */
    static BufferedImage image(String base64) {
        try {
            return base64 == null || base64.isEmpty() ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String cardNumberOn(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))))).getText();
            return luhn(text) ? text : "[]";
        } catch (Exception e) {
            return "[]";
        }
    }

    /** 13-19 digits with a valid Luhn check digit. */
    static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
