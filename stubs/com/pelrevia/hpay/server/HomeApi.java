// Stand-in for the app's backend: the home tab - banners and ad icons, tutorials, DuiYu mall entry, smart matching (getDuiYuRsaMercNum).
package com.pelrevia.hpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrevia.hpay.utils.Des3Util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.pelrevia.hpay.server.HpayServer.fail;
import static com.pelrevia.hpay.server.HpayServer.ok;
import static com.pelrevia.hpay.server.Store.find;
import static com.pelrevia.hpay.server.Store.pick;
import static com.pelrevia.hpay.server.Store.str;

final class HomeApi {
    private HomeApi() {}

    static final String DUIYU_MALL = "http://mall.duiyu.example/login.html";

    static void register(HpayServer s) {
        Store st = s.store;

        // the app's images of one kind (carousel or advert), in their order
        s.routeE("/appiconimage/getAppIconList.action", f -> {
            if (st.merchant(f.get("mercNum")) == null) return fail("0001", "商户不存在");
            String goalType = f.get("goalType");
            if (!"carousel".equals(goalType) && !"advert".equals(goalType)) return fail("0002", "图片类型错误");
            List<JsonObject> icons = new ArrayList<>();
            for (JsonElement e : st.array("appIcons")) {
                JsonObject i = e.getAsJsonObject();
                if (String.valueOf(f.get("appType")).equals(str(i, "app")) && goalType.equals(str(i, "goalType"))) icons.add(i);
            }
            icons.sort(Comparator.comparingInt(i -> i.get("sort").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonObject i : icons) list.add(pick(i, "appType", "imageName", "imageUrl", "goalUrl"));
            return ok("", list);
        });

        // the tutorials
        s.route("/sysrole/useTutorial.action", f -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.array("tutorials")) list.add(pick(e.getAsJsonObject(), "contentId", "title", "subTitle", "iconUrl"));
            return ok("", list);
        });

        // the image pages of one tutorial
        s.route("/sysrole/tutorialDetails.action", f -> {
            JsonObject t = find(st.array("tutorials"), "contentId", f.get("contentId"));
            if (t == null) return fail("0001", "教程不存在");
            JsonArray list = new JsonArray();
            for (JsonElement page : t.getAsJsonArray("pages")) {
                JsonObject o = new JsonObject();
                o.addProperty("imgUrl", page.getAsString());
                list.add(o);
            }
            return ok("", list);
        });

        // the DuiYu mall: the merchant number wrapped (3DES) for the mall, and the mall's page that takes it
        s.route("/DuiYuAbutment/getDuiYuRsaMercNum.action", f -> {
            String mercNum = f.get("mercNum");
            if (st.merchant(mercNum) == null) return fail("0001", "商户不存在");
            String wrapped = Des3Util.encode(mercNum);
            JsonObject r = new JsonObject();
            r.addProperty("rsaMercNum", wrapped);
            r.addProperty("url", DUIYU_MALL + "?mercNum=" + URLEncoder.encode(wrapped, StandardCharsets.UTF_8));
            return ok("", r);
        });

        // the merchant's smart-matching switch ("off" until set)
        s.routeE("/pmsmerchantinfosub/selintelligentMatchStatus.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            return ok("", m.has("witStatus") ? str(m, "witStatus") : "off");
        });

        // turns the switch on or off
        s.routeE("/pmsmerchantinfosub/intelligentMatch.action", f -> {
            JsonObject m = st.merchant(f.get("mercNum"));
            if (m == null) return fail("0001", "商户不存在");
            String status = f.get("witStatus");
            if (!"on".equals(status) && !"off".equals(status)) return fail("0002", "状态错误");
            m.addProperty("witStatus", status);
            return ok("on".equals(status) ? "智能匹配已开启" : "智能匹配已关闭");
        });
    }
}
