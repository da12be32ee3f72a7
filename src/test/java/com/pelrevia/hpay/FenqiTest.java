/*
 * Drives the installment screen under Robolectric against the test server from AppTestBase. Each
 * test logs in, types an amount, picks a bank and a period count from popup lists and reads the
 * fee, then submits and follows the started activities to the web payment page and the order list.
 * The polling tests depend on two pieces of shared state. One is the reply the test server is
 * scripted to give for the result query. The other is ShadowLog, where each "pending" reply the
 * app receives shows up as one log entry that the helpers count.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.activity.FenqiActivity;
import com.pelrevia.hpay.activity.FenqiDetailActivity;
import com.pelrevia.hpay.activity.WebActivity;
import com.pelrevia.hpay.server.ErrorPages;
import com.pelrevia.hpay.utils.Des3Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Installments: banks, count and fee, the order and its payment page, the order list; the refusals. */
public class FenqiTest extends AppTestBase {

    /** Logs in as M0001 and opens the installment screen as the home tab's "分期支付" does. */
    private FenqiActivity open() {
        // Every test here uses the first merchant's account, so the orders listed later belong to
        // that merchant.
        logIn(0, "111111");
        return start(FenqiActivity.class, new Intent(RuntimeEnvironment.getApplication(), FenqiActivity.class));
    }

    /** Taps the field, waits for its popup list and picks the row at position; returns the rows shown. */
    private static String pick(FenqiActivity fenqi, int field, int position) {
        // The popup from before the tap is recorded so the wait can demand a different window.
        // Without it, a popup left over from an earlier pick would satisfy the wait at once and
        // the wrong list would be read.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(fenqi, field);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder shown = new StringBuilder();
        // Rows are joined with commas, for example "3期,6期,12期", so a whole list can be checked in
        // one assertion.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.append(i == 0 ? "" : ",").append(rows.getAdapter().getItem(i));
        // The clicked row's position is also passed as its id, and no row view is given.
        rows.performItemClick(null, position, position);
        return shown.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void submitsAnInstallmentThenOpensItsPaymentPageAndListsTheOrder() {
        FenqiActivity fenqi = open();
        type(fenqi, R.id.et_money, "10000");
        assertEquals("中国工商银行,招商银行", pick(fenqi, R.id.tv_head, 0));
        assertEquals("3期,6期,12期", pick(fenqi, R.id.tv_number, 2));
        // 720.00 on 10000 is 7.2% for 12 periods at the first bank.
        assertEquals("￥720.00元", text(fenqi, R.id.tv_fee));
        type(fenqi, R.id.et_card, "6222021234567894");
        type(fenqi, R.id.et_phone, "13800138000");
        click(fenqi, R.id.bt_check);
        waitFor(() -> shadowOf(fenqi).peekNextStartedActivity() != null);
        Intent page = nextStarted(fenqi);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("交易分期", page.getStringExtra("title"));
        // The order summary is embedded in the page URL, so only that fragment is matched, not the
        // whole URL.
        assertTrue(page.getStringExtra("url").contains("金额：￥10000.00，分12期，手续费￥720.00"));

        // The top-right entry opens the order list, and start() runs the intent it fired.
        click(fenqi, R.id.top_right_result);
        FenqiDetailActivity detail = start(FenqiDetailActivity.class, nextStarted(fenqi));
        RecyclerView list = detail.findViewById(R.id.rl_list);
        waitFor(() -> list.getAdapter() != null);
        // The new pending order comes first. The older, already successful order comes second.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = itemView(list, 0), older = itemView(list, 1);
        assertEquals("交易金额：￥10000.00", ((TextView) newest.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("交易状态：待支付", ((TextView) newest.findViewById(R.id.tv_status)).getText().toString());
        // The check button shows only on the pending order and is gone on the successful one.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_check).getVisibility());
        assertEquals("交易状态：交易成功", ((TextView) older.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, older.findViewById(R.id.tv_check).getVisibility());
    }

    @Test
    public void theFeeFollowsTheCountAndTheAmountToTheFen() {
        FenqiActivity fenqi = open();
        type(fenqi, R.id.et_money, "2500.50");
        pick(fenqi, R.id.tv_head, 1);   // 招商银行
        assertEquals("3期,6期,12期,24期", pick(fenqi, R.id.tv_number, 0));
        assertEquals("￥52.51元", text(fenqi, R.id.tv_fee));   // 2500.50 x 2.1% = 52.5105
        // Position 3 is 24期, which only the second bank offers.
        pick(fenqi, R.id.tv_number, 3);
        assertEquals("￥350.07元", text(fenqi, R.id.tv_fee));  // x 14%
        type(fenqi, R.id.et_money, "3000");
        assertEquals("", text(fenqi, R.id.tv_fee));           // a new amount asks for the count again
        // 3000 x 14% = 420.00, so the rate follows the count picked again and not an earlier pick.
        pick(fenqi, R.id.tv_number, 3);
        assertEquals("￥420.00元", text(fenqi, R.id.tv_fee));
    }

    @Test
    public void refusesAnEmptyOrOutOfRangeAmount() {
        FenqiActivity fenqi = open();
        // With no amount, tapping the count field is refused with a toast and no popup opens.
        click(fenqi, R.id.tv_number);
        assertEquals("请输入分期交易额", toast());
        pick(fenqi, R.id.tv_head, 0);
        type(fenqi, R.id.et_phone, "13800138000");
        click(fenqi, R.id.bt_check);
        assertEquals("请输入分期交易额", toast());
        type(fenqi, R.id.et_money, "100");
        click(fenqi, R.id.bt_check);
        // 100 is below the 500 floor.
        assertEquals("分期交易额不能小于500元或者大于50000元", toast());
        // "1,000" passes the local checks and reaches the server. Its refusal arrives
        // asynchronously, hence the wait below.
        type(fenqi, R.id.et_money, "1,000");
        click(fenqi, R.id.tv_number);
        waitFor(() -> "请输入正确的分期交易额".equals(toast()));   // the server's refusal
    }

    /**
     * This card differs from the one in the first test, so the log scan looks only for the number
     * this test typed.
     */
    private static final String CARD = "6222029876543210";
    /**
     * Log entries must equal this text exactly to be counted as a pending reply.
     */
    private static final String PENDING = "{\"code\":\"00G9\",\"msg\":\"结果待查\",\"response\":null}";

    /** Fills an order of 10000 at the first bank in 12 periods, with the card and phone. */
    private static void fill(FenqiActivity fenqi) {
        type(fenqi, R.id.et_money, "10000");
        pick(fenqi, R.id.tv_head, 0);
        pick(fenqi, R.id.tv_number, 2);
        type(fenqi, R.id.et_card, CARD);
        type(fenqi, R.id.et_phone, "13800138000");
    }

    /** The payment side answers the result query with this reply. */
    private void answerResult(String reply) throws Exception {
        // The scripted reply is encoded with Des3Util.encode and wrapped as responseData before
        // the server returns it to the app's result query.
        ErrorPages.answer(server, "/HuiFuAbutment/getWapPayResult.action", "{\"responseData\":\"" + Des3Util.encode(reply) + "\"}");
    }

    /** How many "still pending" replies the app has received (it logs each reply). */
    private static long pendingReplies() {
        return ShadowLog.getLogs().stream().filter(l -> PENDING.equals(l.msg)).count();
    }

    /** A poll that hears "pending" once, then after the 5 s wait a refusal that ends it. */
    private void pendingThenRefused(Runnable check) throws Exception {
        // A baseline is needed because the log keeps entries from earlier steps of the same test.
        long before = pendingReplies();
        answerResult(PENDING);
        check.run();
        // The first query must see "pending" before the reply is switched, so that only the
        // following query hears the refusal.
        waitFor(() -> pendingReplies() > before);
        answerResult("{\"code\":\"0009\",\"msg\":\"订单已关闭\"}");
        // Moving the main looper's clock on by 5 s lets the scheduled second query run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "订单已关闭".equals(toast()));
        // The reply is reset to "pending" so that the next poll in the same test starts from it.
        answerResult(PENDING);
    }

    /** A poll that only hears "pending", the clock stepped over each 5 s wait; the queries it made before giving up. */
    private static long pollsUntilGivenUp(Runnable check) {
        long before = pendingReplies();
        // A one-element array holds the count because the lambda below can only capture
        // effectively final locals.
        long[] seen = {before};
        check.run();
        waitFor(() -> {
            // Each newly seen pending reply moves the clock by one 5 s step. One step per reply
            // keeps the count exact and fires the next query.
            if (pendingReplies() > seen[0]) {
                seen[0]++;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            // The loop ends only when the app shows its give-up toast.
            return "支付结果未知，请等待回调！".equals(toast());
        });
        // For example, 4 pending replies since the baseline return 4.
        return pendingReplies() - before;
    }

    @Test
    public void aPendingResultIsAskedFourTimesFiveSecondsApartForEachPaymentAndTheCardIsNotLogged() throws Exception {
        FenqiActivity fenqi = open();
        fill(fenqi);
        // The first payment ends on a refusal. The second payment must then be polled four times
        // again, showing that the count starts over for each payment.
        pendingThenRefused(() -> click(fenqi, R.id.bt_check));
        assertEquals(4, pollsUntilGivenUp(() -> click(fenqi, R.id.bt_check)));
        // String.valueOf covers log entries with a null message.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, String.valueOf(log.msg).contains(CARD));
    }

    @Test
    public void anOrdersPendingResultIsAskedFourTimesFiveSecondsApartEachTimeItIsChecked() throws Exception {
        FenqiActivity fenqi = open();
        fill(fenqi);
        click(fenqi, R.id.bt_check);
        waitFor(() -> shadowOf(fenqi).peekNextStartedActivity() != null);   // the order is placed, its page opens
        // The order list is opened with a fresh intent rather than the page intent that was just
        // fired.
        FenqiDetailActivity detail = start(FenqiDetailActivity.class, new Intent(fenqi, FenqiDetailActivity.class));
        RecyclerView list = detail.findViewById(R.id.rl_list);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is the order placed just above, which is still pending, so its check button is
        // visible.
        View check = itemView(list, 0).findViewById(R.id.tv_check);
        pendingThenRefused(check::performClick);
        assertEquals(4, pollsUntilGivenUp(check::performClick));
    }
}
