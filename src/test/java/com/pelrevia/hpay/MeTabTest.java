/*
 * Exercises the me tab after logging in as merchant M0001: the info screen's masked details,
 * changing the settlement card, the terminal list, password change, messages, the setting links
 * and logging out. loginToMeTab waits until the merchant number is stored, and changePassword
 * walks from setting to the password screen and submits. The last test swaps two endpoints for
 * error pages and checks the failure toasts.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.activity.AgentActivity;
import com.pelrevia.hpay.activity.CardManageActivity;
import com.pelrevia.hpay.activity.ChangeCardActivity;
import com.pelrevia.hpay.activity.ChangePwbActivity;
import com.pelrevia.hpay.activity.InfoActivity;
import com.pelrevia.hpay.activity.LoginActivity;
import com.pelrevia.hpay.activity.MessageActivity;
import com.pelrevia.hpay.activity.SettingActivity;
import com.pelrevia.hpay.activity.WebActivity;
import com.pelrevia.hpay.adapter.AgentAdapter;
import com.pelrevia.hpay.adapter.MessageAdapter;
import com.pelrevia.hpay.server.ErrorPages;
import com.pelrevia.hpay.utils.Des3Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The me tab: info, settlement card and its change, terminals, password change, messages, links, log out. */
public class MeTabTest extends AppTestBase {

    /** Logs in as M0001 (13800138000 / 111111) and opens the me tab once the merchant's profile is loaded. */
    private MainActivity loginToMeTab() {
        MainActivity main = start(MainActivity.class, logIn(0, "111111"));
        click(main, R.id.tab_me);
        // Waiting for mercNum to become M0001 lets the profile request store its result before the
        // tests read fields or click further.
        waitFor(() -> "M0001".equals(BaseApplication.getInstance().get("mercNum", "")));
        return main;
    }

    /** Opens setting, then password change, and sends the old and new password. */
    private static ChangePwbActivity changePassword(MainActivity main, String old, String next) {
        click(main, R.id.rl_me_setting);
        SettingActivity setting = start(SettingActivity.class, nextStarted(main));
        click(setting, R.id.rl_change);
        ChangePwbActivity pwb = start(ChangePwbActivity.class, nextStarted(setting));
        type(pwb, R.id.et_old, old);
        type(pwb, R.id.et_new, next);
        // The new and confirm fields get the same value, so these two fields always agree.
        type(pwb, R.id.et_confirm, next);
        click(pwb, R.id.bt_change);
        return pwb;
    }

    /**
     * Reads the current text of the TextView with this id; an id that is not a TextView fails on
     * the cast.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsTheStoredDetailsOfTheMerchant() throws Exception {
        MainActivity main = loginToMeTab();
        assertEquals("商户编号：M0001", text(main, R.id.tv_business_number));
        // The stored ID number is Des3Util-encoded in app settings. Decoding it gives the full
        // number, while the info screen below shows it masked.
        assertEquals("110101199001011234", Des3Util.decode(BaseApplication.getInstance().get("id", "")));
        click(main, R.id.rl_me_info);
        InfoActivity info = start(InfoActivity.class, nextStarted(main));
        waitFor(() -> "测试商户一".equals(text(info, R.id.business_name)));
        assertEquals("张*", text(info, R.id.legal_name));
        // Masking keeps the first six and last four characters: the 18-character ID becomes 6 + 8
        // stars + 4, and the 19-digit card becomes 6 + 9 stars + 4.
        assertEquals("110101********1234", text(info, R.id.id_number));
        assertEquals("622202*********3445", text(info, R.id.card_number));
        assertEquals("中国工商银行", text(info, R.id.card_bank));
        assertEquals("贷0.60      借0.55", text(info, R.id.common_d0));
    }

    @Test
    public void changedSettlementCardIsStoredAndShownOnTheCardScreen() {
        MainActivity main = loginToMeTab();
        click(main, R.id.rl_me_card_manage);
        // Built through a controller instead of start so the test can later cycle the screen
        // through pause, stop, restart and resume.
        ActivityController<CardManageActivity> card = Robolectric.buildActivity(CardManageActivity.class, nextStarted(main)).setup();
        waitFor(() -> "622202*********3445".equals(text(card.get(), R.id.bank_number)));
        click(card.get(), R.id.bt_change);
        ChangeCardActivity change = start(ChangeCardActivity.class, nextStarted(card.get()));
        type(change, R.id.et_card_number, "6217000010001234567");
        type(change, R.id.et_bank_name, "中国建设银行");
        type(change, R.id.et_card_name, "张三");
        click(change, R.id.bt_submit);
        waitFor(change::isFinishing);
        // The screen shows the new card only after being restarted and resumed. The number
        // 6217000010001234567 is shown as 621700, nine stars and 4567.
        card.pause().stop().restart().resume();
        waitFor(() -> "621700*********4567".equals(text(card.get(), R.id.bank_number)));
        assertEquals("中国建设银行", text(card.get(), R.id.bank_name));
    }

    @Test
    public void changeCardRefusesAnEmptyFieldThenABadCardNumber() {
        MainActivity main = loginToMeTab();
        click(main, R.id.rl_me_card_manage);
        CardManageActivity card = start(CardManageActivity.class, nextStarted(main));
        waitFor(() -> !text(card, R.id.bank_number).isEmpty());
        click(card, R.id.bt_change);
        ChangeCardActivity change = start(ChangeCardActivity.class, nextStarted(card));
        type(change, R.id.et_card_number, "6217000010001234567");
        type(change, R.id.et_card_name, "张三");
        // With the bank name blank the submit is refused at once, so the toast is read without
        // waiting.
        click(change, R.id.bt_submit);
        assertEquals("请输入开户银行！", toast());
        type(change, R.id.et_card_number, "1234");
        type(change, R.id.et_bank_name, "中国建设银行");
        click(change, R.id.bt_submit);
        // Unlike the empty-field refusal, this one arrives asynchronously and is awaited.
        waitFor(() -> "结算卡号格式错误".equals(toast()));
        assertFalse(change.isFinishing());
        // The server's stored card for this merchant is unchanged after both refusals.
        assertEquals("6222020200112233445", server.merchantsOf("13800138000").get(0).get("clrMerc").getAsString());
    }

    @Test
    public void agentListsTheMerchantsTerminals() {
        MainActivity main = loginToMeTab();
        click(main, R.id.rl_agent);
        AgentActivity agent = start(AgentActivity.class, nextStarted(main));
        RecyclerView list = agent.findViewById(R.id.agent_list);
        waitFor(() -> list.getAdapter() != null);
        AgentAdapter adapter = (AgentAdapter) list.getAdapter();
        // The test server holds two terminals for this merchant. The adapter's list is read
        // directly to check the first one's number and the second one's vendor and model.
        assertEquals(2, adapter.getItemCount());
        assertEquals("MF90001001", adapter.getList().get(0).getPosNum());
        assertEquals("魔方 MP63", adapter.getList().get(1).getPosVendorNamePosModel());
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheNewOneLogsIn() {
        MainActivity main = loginToMeTab();
        ChangePwbActivity pwb = changePassword(main, "000000", "654321");
        // A wrong old password is refused with the server's message. The same screen is reused,
        // with only the old field changed before resubmitting.
        waitFor(() -> "原密码错误".equals(toast()));
        type(pwb, R.id.et_old, "111111");
        click(pwb, R.id.bt_change);
        waitFor(() -> "修改成功".equals(toast()));

        // A fresh login with the new password shows that the change reached the server.
        LoginActivity login = launchToLogin();
        fillLogin(login, "13800138000", 0, "654321");
        click(login, R.id.iv_login);
        waitFor(login::isFinishing);
    }

    @Test
    public void messagesListTheNoticesSettingLinksOpenWebPagesAndLogOutReturnsToLogin() {
        MainActivity main = loginToMeTab();
        click(main, R.id.rl_me_message);
        MessageActivity messages = start(MessageActivity.class, nextStarted(main));
        RecyclerView list = messages.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter() != null);
        // The server's notices fill three rows, and the first row's title is read through the
        // adapter's list.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("费率调整公告", ((MessageAdapter) list.getAdapter()).getList().get(0).getTitle());

        click(main, R.id.rl_me_setting);
        SettingActivity setting = start(SettingActivity.class, nextStarted(main));
        click(setting, R.id.tv_service);
        Intent intent = nextStarted(setting);
        // The privacy link passes its address in the url extra, and the web screen takes its title
        // from the same intent.
        assertEquals("https://app.example/ys.html", intent.getStringExtra("url"));
        WebActivity web = start(WebActivity.class, intent);
        assertEquals("隐私政策", text(web, R.id.top_title));

        // Logging out from the main screen starts login and finishes main.
        click(main, R.id.tv_exit);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cardAndPasswordScreensTakeAnErrorPageAsAFailure() {
        MainActivity main = loginToMeTab();
        // The card-info endpoint now returns an HTML error page. The card screen reports a server
        // error, yet its change button still opens the change screen.
        ErrorPages.answer(server, "/merController/selectAccCardInfoBymercNum.action", "<html>502</html>");
        click(main, R.id.rl_me_card_manage);
        CardManageActivity card = start(CardManageActivity.class, nextStarted(main));
        waitFor(() -> "服务器异常".equals(toast()));
        click(card, R.id.bt_change);
        assertEquals(ChangeCardActivity.class.getName(), nextStarted(card).getComponent().getClassName());

        ErrorPages.answer(server, "/merController/changeMercPassword.action", "<html>502</html>");
        // With the password endpoint also failing, the change reports a data error and the screen
        // stays open.
        ChangePwbActivity pwb = changePassword(main, "111111", "654321");
        waitFor(() -> "数据异常".equals(toast()));
        assertFalse(pwb.isFinishing());
    }
}
