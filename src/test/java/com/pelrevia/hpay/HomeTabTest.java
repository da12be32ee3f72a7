/*
 * Tests the home tab of MainActivity and the screens it opens, against the test server. home()
 * finds the MainFragment and waits until both the adverts and the stored agentNum are in place. It
 * also sets the main field, which open() and the intent checks read, so home() must run first.
 * RecyclerView rows are bound only after layout() measures the list at a fixed size, so tests call
 * it before reading rows and again after the data changes. The second withdraw overload posts
 * straight to the server with OkHttp, which checks the server's refusals without the UI.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelrevia.hpay.Bean.QuestionDTO;
import com.pelrevia.hpay.activity.BusinessFeeActivity;
import com.pelrevia.hpay.activity.ColdActivity;
import com.pelrevia.hpay.activity.D0LimitActivity;
import com.pelrevia.hpay.activity.FenqiActivity;
import com.pelrevia.hpay.activity.HelpActivity;
import com.pelrevia.hpay.activity.HelpDetailActivity;
import com.pelrevia.hpay.activity.MessageActivity;
import com.pelrevia.hpay.activity.OrderActivity;
import com.pelrevia.hpay.activity.QuestionActivity;
import com.pelrevia.hpay.activity.WalletActivity;
import com.pelrevia.hpay.activity.WebActivity;
import com.pelrevia.hpay.fragment.MainFragment;
import com.pelrevia.hpay.utils.Des3Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The home tab: banners, notice and entries; cashback withdrawal; help, questions, business fee, smart matching. */
public class HomeTabTest extends AppTestBase {
    /**
     * This field is set by home() and read for started intents by open() and the assertions, so it
     * is null until home() runs.
     */
    private MainActivity main;

    /** Logs in as M0001 (agent A0001) and returns the home tab once its adverts and the merchant's keys are loaded. */
    private MainFragment home() {
        main = start(MainActivity.class, logIn(0, "111111"));
        MainFragment home = null;
        // If several fragments match, the last MainFragment wins. If none matches, home stays null
        // and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MainFragment) home = (MainFragment) f;
        ViewPager ads = home.requireView().findViewById(R.id.ad_viewpager);
        // A stored agentNum of A0001 is the sign that the merchant's keys have arrived.
        waitFor(() -> ads.getAdapter() != null && "A0001".equals(BaseApplication.getInstance().get("agentNum", "")));
        return home;
    }

    /** Opens a home entry and the screen it starts. */
    private <T extends android.app.Activity> T open(MainFragment home, int entry, Class<T> screen) {
        home.requireView().findViewById(entry).performClick();
        return start(screen, nextStarted(main));
    }

    private static void layout(View list) {
        // EXACTLY specs force a full measure at 720x2560, so the rows the tests read get laid out
        // and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // callers lay out the list first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void homeShowsTheServersBannersAndNoticeAndEachEntryOpensItsScreen() throws Exception {
        MainFragment home = home();
        View v = home.requireView();
        ViewPager carousel = v.findViewById(R.id.fragment_viewpager);
        waitFor(() -> carousel.getAdapter() != null);
        assertEquals(3, carousel.getAdapter().getCount());     // the merchant app's carousel, not the agent app's
        assertEquals(2, ((ViewPager) v.findViewById(R.id.ad_viewpager)).getAdapter().getCount());
        waitFor(() -> "自4月1日起扫码费率调整为0.38%。".equals(text(v.findViewById(R.id.tv_title))));   // the newest notice
        // The carousel has no child view to click until it has been laid out.
        layout(carousel);
        carousel.getChildAt(0).performClick();
        assertEquals("https://pay-service.example/helpDoc.html", nextStarted(main).getStringExtra("url"));

        // Entries and screens are paired by index, so the two arrays must keep the same length and
        // order.
        int[] entries = {R.id.ll_wallet, R.id.ll_order, R.id.ll_limit, R.id.ll_cold, R.id.iv_question, R.id.ll_fee, R.id.iv_help, R.id.ll_title, R.id.iv_web};
        Class<?>[] screens = {WalletActivity.class, OrderActivity.class, D0LimitActivity.class, ColdActivity.class, QuestionActivity.class,
                BusinessFeeActivity.class, HelpActivity.class, MessageActivity.class, WebActivity.class};
        for (int i = 0; i < entries.length; i++) {
            v.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        RecyclerView grid = v.findViewById(R.id.rl_bottom);
        layout(grid);
        assertEquals("分期支付", text(row(grid, 0, R.id.tv_text)));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FenqiActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();   // 兑鱼商城: the mall with the wrapped merchant number
        // The mall's intent is fired asynchronously, so the test waits for it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent mall = nextStarted(main);
        assertEquals("兑鱼商城", mall.getStringExtra("title"));
        // Decoding mercNum with Des3Util.decode must give back the logged-in merchant number.
        assertEquals("M0001", Des3Util.decode(Uri.parse(mall.getStringExtra("url")).getQueryParameter("mercNum")));
    }

    /** Taps a row's withdraw button and confirms. */
    private static void withdraw(RecyclerView list, int position) {
        row(list, position, R.id.ll_up).performClick();
        // button1 is the dialog's positive button, which confirms the withdrawal.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void orderListsTheCashbackThenAWithdrawalIsAcceptedAndOnePastTheActivitysBalanceRefused() {
        OrderActivity order = open(home(), R.id.ll_order, OrderActivity.class);
        RecyclerView list = order.findViewById(R.id.up_list);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("激活返现一期返现活动", text(row(list, 0, R.id.name)));
        assertEquals("确认提现", text(row(list, 0, R.id.tv_submit)));
        assertEquals("否", text(row(list, 2, R.id.given)));
        assertEquals("未达标", text(row(list, 2, R.id.tv_submit)));

        withdraw(list, 0);                                       // 200.00 of the activity's 300.00
        waitFor(() -> "提现申请已提交".equals(toast()));
        // The list is laid out again so the row rebinds after the refresh that follows the
        // accepted withdrawal.
        layout(list);
        assertEquals("正在审核", text(row(list, 0, R.id.tv_submit)));
        withdraw(list, 1);                                       // 150.00, only 100.00 left
        waitFor(() -> "活动返现余额不足".equals(toast()));
        // The refused row keeps its withdraw button.
        assertEquals("确认提现", text(row(list, 1, R.id.tv_submit)));
    }

    private String withdraw(String mercNum, String record, String type, String money) throws Exception {
        FormBody form = new FormBody.Builder().add("mercNum", mercNum).add("eventRecordNum", record).add("type", type).add("money", money).build();
        Request request = new Request.Builder().url(server.url() + "/merController/mercActivWithdraw.action").post(form).build();
        // Only the reply's msg field is returned.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("msg");
    }

    @Test
    public void withdrawalIsRefusedForAnotherMerchantsRecordAnotherAmountOrARecordNotWithdrawable() throws Exception {
        // R004 belongs to M0002, so M0001 asking for it gets "record not found".
        assertEquals("活动记录不存在", withdraw("M0001", "R004", "E02", "300.00"));
        assertEquals("提现金额有误", withdraw("M0002", "R004", "E02", "3000.00"));
        // R003 is refused as not withdrawable for its own merchant.
        assertEquals("该活动不可提现", withdraw("M0001", "R003", "E02", "0.00"));
        assertEquals("提现申请已提交", withdraw("M0002", "R004", "E02", "300.00"));
        assertEquals("该活动不可提现", withdraw("M0002", "R004", "E02", "300.00"));
    }

    @Test
    public void helpListsTheTutorialsAndOpensOneAndQuestionsShowFromTheAssets() {
        MainFragment home = home();
        HelpActivity help = open(home, R.id.iv_help, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.help_list);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("变更结算卡", text(row(list, 1, R.id.tv_title)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HelpDetailActivity detail = start(HelpDetailActivity.class, nextStarted(help));
        assertEquals("刷卡收款", text(detail.findViewById(R.id.top_title)));
        LinearLayout pages = detail.findViewById(R.id.ll_detail);
        // The tutorial's pages load asynchronously; this tutorial has three.
        waitFor(() -> pages.getChildCount() == 3);

        QuestionActivity questions = open(home, R.id.iv_question, QuestionActivity.class);
        ExpandableListAdapter q = ((ExpandableListView) questions.findViewById(R.id.main_question_list)).getExpandableListAdapter();
        // The eight question groups come from the app's assets, not the server.
        assertEquals(8, q.getGroupCount());
        assertEquals("Q8.其他问题", q.getGroup(7));
        assertEquals("如何修改登录密码？", ((QuestionDTO.DataListBean.MyAgentListBean) q.getChild(7, 0)).getQuestion());
    }

    private static boolean chosen(RecyclerView list, int position) {
        layout(list);
        // A visible rl_cover marks the fee currently chosen.
        return row(list, position, R.id.rl_cover).getVisibility() == View.VISIBLE;
    }

    @Test
    public void businessFeeListsTheAgentsFeesRefusesAUsedUpOneAndStoresTheChoice() {
        BusinessFeeActivity fee = open(home(), R.id.ll_fee, BusinessFeeActivity.class);
        RecyclerView list = fee.findViewById(R.id.business_fee_list);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(chosen(list, 2));                             // 标准价 is the merchant's fee
        assertEquals(3, list.getAdapter().getItemCount());       // agent A0001's options only
        assertEquals("秒杀价", text(row(list, 1, R.id.fee_title)));
        row(list, 1, R.id.tv_select).performClick();             // its day's amount is used up
        waitFor(() -> "今日额度已满".equals(toast()));
        row(list, 0, R.id.tv_select).performClick();
        waitFor(() -> "费率选择成功".equals(toast()));
        // The update is asynchronous, so the new choice shown and the old one cleared are checked
        // in one wait.
        waitFor(() -> chosen(list, 0) && !chosen(list, 2));
        // The server must now hold 0.55 as the T0creditCardFee for the merchant with this phone.
        assertEquals("0.55", server.merchantsOf("13800138000").get(0).getAsJsonObject("commonlyList").get("T0creditCardFee").getAsString());
    }

    @Test
    public void coldShowsTheSmartMatchingSwitchAndTurnsItOnAtTheServer() {
        ColdActivity cold = open(home(), R.id.ll_cold, ColdActivity.class);
        TextView button = cold.findViewById(R.id.bt_check);
        waitFor(() -> "一键开启".equals(text(button)));
        click(cold, R.id.bt_check);
        waitFor(() -> "关闭".equals(text(button)));
        assertEquals("智能匹配已开启", toast());
        // The server must have stored witStatus "on" for the merchant.
        assertEquals("on", server.merchantsOf("13800138000").get(0).get("witStatus").getAsString());
        click(cold, R.id.top_left);
        assertTrue(cold.isFinishing());
    }
}
