// Stand-in for the app's backend: card-reader sign-in and card sale.
package com.pelrevia.hpay.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.str;

/**
 * A reader signs in as one of the merchant's seed "terminals" (posNum); its first sign-in of a day gets
 * new keys (stored on the terminal as signDate). A sale from a signed-in terminal is stored in seed
 * "transactions" (as TransApi reads them); the card's bank and type come from seed "cardBins", the fee
 * from the merchant's T0 rate for that type.
 */
final class MposApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MposApi() {}

    static void register(HpayServer s) {
        Store st = s.store;

        // sign-in of a reader that is one of the merchant's terminals (E, enc, answer at top level)
        s.routeE("/mPosController/sign.action", f -> {
            JsonObject t = terminal(st, f);
            if (t == null) return fail("0001", "终端未绑定该商户");
            JsonObject r = ok("签到成功");
            String today = LocalDate.now().toString();
            if (today.equals(str(t, "signDate"))) {
                r.addProperty("reservedPrivate", "");   // already signed in today: keys are loaded
                return r;
            }
            byte[] kek = random(16);
            r.addProperty("reservedPrivate", today);
            r.addProperty("zhukek", hex(kek));
            r.addProperty("checkValue", hex(Arrays.copyOf(des3(kek, new byte[8]), 4)));
            for (String k : new String[]{"pinKey", "macKey", "trackKey"}) r.addProperty(k, hex(random(16)));
            t.addProperty("signDate", today);
            return r;
        });

        // a card sale of money fen, stored as a transaction of the merchant (E, enc)
        s.routeE("/mPosController/consum.action", f -> {
            JsonObject t = terminal(st, f);
            if (t == null) return refused("0001", "终端未绑定该商户");
            if (!LocalDate.now().toString().equals(str(t, "signDate"))) return refused("0002", "终端未签到，请重新连接设备");
            long money;
            try {
                money = Long.parseLong(f.getOrDefault("money", ""));
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (money <= 0) return refused("0003", "交易金额错误");
            if (f.getOrDefault("sign", "").isEmpty()) return refused("0004", "缺少持卡人签名");
            String cardNo = f.getOrDefault("cardNo", "");
            JsonObject bin = bin(st, cardNo);
            if (bin == null) return refused("0005", "不支持该卡");

            JsonObject m = st.merchant(f.get("mercNum"));
            BigDecimal amount = BigDecimal.valueOf(money, 2);
            String rate = str(m.getAsJsonObject("commonlyList"), "01".equals(str(bin, "cardType")) ? "T0creditCardFee" : "T0debitCardFee");
            LocalDateTime now = LocalDateTime.now();
            String day = now.format(DateTimeFormatter.BASIC_ISO_DATE);
            int seq = 0, daySeq = 0;
            for (JsonElement e : st.array("transactions")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "mercSysNo").startsWith("T" + day)) daySeq++;
                if (str(o, "mercNum").equals(str(m, "mercNum"))) seq = Math.max(seq, Integer.parseInt(str(o, "seqNo")));
            }
            JsonObject sale = new JsonObject();
            sale.addProperty("mercSysNo", String.format("T%s%03d", day, daySeq + 1));
            sale.addProperty("mercNum", str(m, "mercNum"));
            sale.addProperty("posNum", str(t, "posNum"));
            sale.addProperty("amount", amount.toPlainString());
            sale.addProperty("senddate", now.format(TransApi.SEND));
            sale.addProperty("transStatus", TransApi.SUCCESS);
            sale.addProperty("cardType", str(bin, "cardType"));
            sale.addProperty("cardNo", cardNo);
            for (String k : new String[]{"bankName", "bnkNum"}) sale.addProperty(k, str(bin, k));
            sale.addProperty("bnkCd", "48020000");
            sale.addProperty("fee", amount.multiply(new BigDecimal(rate)).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString());
            sale.addProperty("payStatus", "未代付");
            sale.addProperty("mccValue", "消费");
            sale.addProperty("transType", "消费");
            sale.addProperty("operator", "01");
            sale.addProperty("seqNo", String.format("%06d", seq + 1));
            sale.addProperty("batNo", "000001");
            sale.addProperty("signImagePath", "data:image/jpeg;base64," + f.get("sign"));
            st.array("transactions").add(sale);

            return ok("交易成功", "消费 " + amount.toPlainString() + " 元，订单号 " + str(sale, "mercSysNo"));
        });
    }

    /** The terminal posNum if it is bound to mercNum, else null. */
    private static JsonObject terminal(Store st, Map<String, String> f) {
        for (JsonElement e : st.array("terminals")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "posNum").equals(f.get("posNum")) && str(t, "mercNum").equals(f.get("mercNum"))
                    && st.merchant(f.get("mercNum")) != null) return t;
        }
        return null;
    }

    /** The seed "cardBins" entry whose bin starts the card number, else null. */
    private static JsonObject bin(Store st, String cardNo) {
        for (JsonElement e : st.array("cardBins"))
            if (cardNo.length() > 12 && cardNo.startsWith(str(e.getAsJsonObject(), "bin"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject refused(String code, String msg) {
        JsonObject r = fail(code, msg);
        r.addProperty("response", "交易失败");
        return r;
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** Double-length 3DES (K1 K2 K1), ECB, of one block: the key check value's computation. */
    static byte[] des3(byte[] key16, byte[] block) throws Exception {
        byte[] k = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(block);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
