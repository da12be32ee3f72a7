/*
 * Tests the transactions tab: searching from a start date picked in the date dialog, totals and
 * rows for merchant M0001, the empty state, a transaction's detail and sign-order screens, unknown
 * orders, error pages, and leaving before answers arrive. openTransTab sets the shared main and
 * trans fields, and text and searchFrom read views through trans, so they must follow it. The
 * fragment's mTipDialog shows while a request runs, and the tests wait for it to close before
 * reading results.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.pelrevia.hpay.activity.SignOrderActivity;
import com.pelrevia.hpay.activity.TransDetailActivity;
import com.pelrevia.hpay.fragment.TransFragment;
import com.pelrevia.hpay.server.ErrorPages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Transactions tab: the list by start date, a transaction's detail and its electronic sign order. */
public class TransTest extends AppTestBase {
    /**
     * Set by openTransTab, or directly in the leaving test; fragment() searches this activity's
     * fragment manager.
     */
    private MainActivity main;
    /**
     * Stays null until openTransTab has waited for the tab to load.
     */
    private TransFragment trans;

    /** Logs in as M0001 (测试商户一) and opens the transactions tab. */
    private void openTransTab() {
        main = start(MainActivity.class, logIn(0, "111111"));
        click(main, R.id.tab_trans);
        // once the tab is shown the fragment loads its day/month figures; wait until that is done
        waitFor(() -> fragment() != null && fragment().isResumed() && !fragment().mTipDialog.isShowing());
        trans = fragment();
    }

    private TransFragment fragment() {
        // Returns the first TransFragment in the manager, or null before the tab has added one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TransFragment) return (TransFragment) f;
        }
        return null;
    }

    private String text(int id) {
        // requireView throws when the fragment has no view, so this helper works only while the
        // tab is shown.
        return ((TextView) trans.requireView().findViewById(id)).getText().toString();
    }

    /** Picks the start date in the tab's date picker as a user would, then searches. */
    private RecyclerView searchFrom(int year, int month, int day) {
        trans.requireView().findViewById(R.id.tv_start_data).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the calendar month is reduced by one: month 4 is
        // passed as 3.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback update the start-date field before the
        // search reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier toasts are cleared so a later toast() reads only what this search shows.
        ShadowToast.reset();
        trans.requireView().findViewById(R.id.bt_search).performClick();
        // Waiting for the tip dialog to close gives the search's answer time to fill the list and
        // totals.
        waitFor(() -> !trans.mTipDialog.isShowing());
        RecyclerView list = trans.requireView().findViewById(R.id.trans_list);
        return list;
    }

    /**
     * Reads a TextView inside the row at the given adapter position.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) itemView(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void searchingFromAChosenDateListsTheMerchantsSuccessfulTransactionsWithTotals() {
        openTransTab();
        RecyclerView list = searchFrom(2024, 4, 15);
        assertEquals("2024-04-15", text(R.id.tv_start_data));
        // 04-15 14:02 1280.50, 05-02 888.00, 05-20 99.90; not 03-01 (before), the failed one, nor M0002's
        assertEquals("3 笔", text(R.id.tv_trans_count));
        // Total: 1280.50 + 888.00 + 99.90 = 2268.40.
        assertEquals("2268.40 元", text(R.id.tv_trans_money));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("测试商户一", row(list, 0, R.id.name));
        // Rows run newest first: row 0 is the 99.90 sale and row 2 the earliest, 1280.50.
        assertEquals("￥99.90", row(list, 0, R.id.money));
        assertEquals("￥1280.50", row(list, 2, R.id.money));
    }

    @Test
    public void aStartDateAfterTheLastTransactionShowsTheEmptyState() {
        openTransTab();
        RecyclerView list = searchFrom(2024, 5, 21);
        assertEquals("0 笔", text(R.id.tv_trans_count));
        assertEquals("0 元", text(R.id.tv_trans_money));
        // With no matches the list is hidden, both totals show zero and a not-found toast is
        // shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("未查询到数据", toast());
    }

    @Test
    public void tappingATransactionShowsItsDetailAndItsElectronicSignOrder() {
        openTransTab();
        RecyclerView list = searchFrom(2024, 5, 2);
        // Starting on the day of the 888.00 sale leaves it and the later 99.90 sale, newest first,
        // so row 1 is the 888.00 sale whose order number goes in the extra.
        itemView(list, 1).performClick();
        Intent detailIntent = nextStarted(main);
        assertEquals("T20240502001", detailIntent.getStringExtra("order"));
        TransDetailActivity detail = start(TransDetailActivity.class, detailIntent);
        // The detail fills its fields after its request returns, so an empty order field means it
        // is still loading.
        waitFor(() -> !((TextView) detail.findViewById(R.id.tv_order)).getText().toString().isEmpty());
        assertEquals("T20240502001", ((TextView) detail.findViewById(R.id.tv_order)).getText().toString());
        assertEquals("+888.00", ((TextView) detail.findViewById(R.id.trans_money)).getText().toString());
        assertEquals("测试商户一", ((TextView) detail.findViewById(R.id.business_name)).getText().toString());
        assertEquals("贷记卡", ((TextView) detail.findViewById(R.id.card_type)).getText().toString());
        assertEquals("625809******7812", ((TextView) detail.findViewById(R.id.card_number)).getText().toString());
        assertEquals("2024年05月02日 09:12:33", ((TextView) detail.findViewById(R.id.time)).getText().toString());
        // The visible top-right button leads to the sign order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.top_right).getVisibility());

        click(detail, R.id.top_right);
        SignOrderActivity sign = start(SignOrderActivity.class, nextStarted(detail));
        // The sign order's root becomes visible once its data is shown.
        waitFor(() -> sign.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE);
        assertEquals("T20240502001", ((TextView) sign.findViewById(R.id.ref_num)).getText().toString());
        assertEquals("RMB 888.00", ((TextView) sign.findViewById(R.id.amount)).getText().toString());
        assertEquals("M0001", ((TextView) sign.findViewById(R.id.merc_num)).getText().toString());
        assertEquals("625809******7812", ((TextView) sign.findViewById(R.id.card_num)).getText().toString());
    }

    @Test
    public void anUnknownOrderShowsNoDetailAndNoSignOrder() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowToast.reset();
        // Started straight from an intent with an order the server does not know. The detail shows
        // the not-found toast and leaves its fields empty.
        TransDetailActivity detail = start(TransDetailActivity.class, new Intent(app, TransDetailActivity.class)
                .putExtra("order", "T00000000000").putExtra("money", "1.00").putExtra("name", "测试商户一"));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("交易不存在", toast());
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_order)).getText().toString());

        ShadowToast.reset();
        SignOrderActivity sign = start(SignOrderActivity.class,
                new Intent(app, SignOrderActivity.class).putExtra("order", "T00000000000"));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("交易不存在", toast());
        // For the unknown order the sign order's root is GONE.
        assertEquals(View.GONE, sign.findViewById(R.id.ll_root).getVisibility());
    }

    @Test
    public void theSignOrderIsNotLogged() {
        SignOrderActivity sign = start(SignOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignOrderActivity.class).putExtra("order", "T20240502001"));
        waitFor(() -> sign.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE);
        // String.valueOf keeps a null log message from failing the check; no log line may contain
        // cardNo.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, String.valueOf(log.msg).contains("cardNo"));
    }

    @Test
    public void aSearchAnsweredWithAnErrorPageOrNothingIsAServerError() {
        openTransTab();
        // An HTML error page and an empty body must each give the same server-error toast; the
        // loop searches once with each.
        for (String page : new String[]{"<html>502</html>", ""}) {
            ErrorPages.answer(server, "/posptransinfo/selectTransactionDetails.action", page);
            searchFrom(2024, 4, 15);
            assertEquals("服务器异常", toast());
        }
    }

    @Test
    public void leavingTheMainScreenBeforeTheTabsAnswersArriveShowsNothingAndDoesNotCrash() {
        // Built through a controller so the screen can be torn down while its requests are still
        // pending.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn(0, "111111")).setup();
        main = screen.get();
        main.findViewById(R.id.tab_trans).performClick();                        // the tab loads its figures
        fragment().requireView().findViewById(R.id.bt_search).performClick();   // and a search
        // Destroyed while the tab load and the search may still be pending.
        screen.pause().stop().destroy();
        ShadowToast.reset();
        // Waits until OkGo's client has no running calls, then idles the main looper so any late
        // callbacks run; none of them may show a toast.
        waitFor(() -> OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toast());
    }
}
