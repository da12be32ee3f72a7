/*
 * Drives the wallet screens end to end under Robolectric against the test backend held in server.
 * Each test logs in and opens WalletActivity through openWallet, then clicks views, types text,
 * picks dates and answers dialogs, and uses waitFor to wait out the asynchronous replies. The
 * shared wallet controller lets a test pause and stop the list while an activity it started runs,
 * then restart the list; the tests expect the card count to change after that restart. Helpers
 * find views by id, by type and text in a view tree, or in the latest dialog or popup.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.Bean.CardBean;
import com.pelrevia.hpay.activity.CardDetailActivity;
import com.pelrevia.hpay.activity.WalletActivity;
import com.pelrevia.hpay.activity.WalletAddActivity;
import com.pelrevia.hpay.server.ErrorPages;
import com.pelrevia.hpay.utils.AlertItemDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The wallet of merchant M0001 (two cards): card list, a card's bills, add card, delete card. */
public class WalletTest extends AppTestBase {
    /**
     * Set by openWallet; the add and delete tests stop it while another screen runs and restart it
     * afterwards to see the list change.
     */
    private ActivityController<WalletActivity> wallet;

    @Test
    public void listsTheMerchantsCardsAndShowsACardsBillsForAChosenMonth() {
        WalletActivity w = openWallet();
        assertEquals(2, cardCount(w));
        CardDetailActivity detail = openCard(w, 0);
        assertEquals("招商银行", text(detail, R.id.bank_name));
        // With no date filter the detail counts all five bills of the first card.
        waitFor(() -> "交易笔数 5 笔".equals(text(detail, R.id.top_num)));

        // Months are zero-based as in DatePickerDialog.updateDate, so 2 is March; the assertion
        // below reads the picks back as 2024-03-01 and 2024-03-31.
        pickDate(detail, R.id.start, 2024, 2, 1);
        pickDate(detail, R.id.end, 2024, 2, 31);
        assertEquals("2024-03-01 2024-03-31", text(detail, R.id.start) + " " + text(detail, R.id.end));
        click(detail, R.id.bt_search);
        // March only: 3 bills totalling 420.5, in 2 groups, the first summing "100.00" over 2
        // children.
        waitFor(() -> "交易笔数 3 笔".equals(text(detail, R.id.top_num)));
        assertEquals("交易金额 420.5 元", text(detail, R.id.top_account));
        ExpandableListAdapter bills = ((ExpandableListView) detail.findViewById(R.id.expandablelistview)).getExpandableListAdapter();
        assertEquals(2, bills.getGroupCount());
        assertEquals("100.00", ((CardBean) bills.getGroup(0)).getMoneySum());
        assertEquals(2, bills.getChildrenCount(0));
    }

    @Test
    public void anAddedCardJoinsTheListAfterReturning() {
        WalletActivity w = openWallet();
        click(w, R.id.wallet_add);
        // Stopped here so that the later restart of the wallet happens after the add screen
        // finishes.
        wallet.pause().stop();
        // nextStarted takes the intent the wallet fired, and start launches that activity.
        WalletAddActivity add = start(WalletAddActivity.class, nextStarted(w));
        // The form is used only after the add screen's tip dialog closes.
        waitFor(() -> !add.mTipDialog.isShowing());
        click(add, R.id.tv_bank);
        // The bank list is an AlertDialog list, so its shadow can click an item by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // 浦发银行
        type(add, R.id.et_card, "6225123412341234");
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_phone, "13700137000");
        click(add, R.id.tv_get_code);
        // The server records the code it sends per phone; waiting for that and for the tip dialog
        // to close means the code is typed only after the request has finished.
        waitFor(() -> server.lastCode("13700137000") != null && !add.mTipDialog.isShowing());
        type(add, R.id.et_code, server.lastCode("13700137000"));
        click(add, R.id.bt_submit);
        waitFor(add::isFinishing);
        assertEquals("绑卡成功", toast());

        wallet.restart();
        // The bound card makes three.
        waitFor(() -> cardCount(w) == 3);
    }

    @Test
    public void anEmptyCardNumberIsRefusedBeforeAnyRequest() {
        WalletActivity w = openWallet();
        click(w, R.id.wallet_add);
        WalletAddActivity add = start(WalletAddActivity.class, nextStarted(w));
        waitFor(() -> !add.mTipDialog.isShowing());
        click(add, R.id.tv_bank);
        // A bank is picked so that only the card number is missing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_phone, "13700137000");
        click(add, R.id.tv_get_code);
        // The refusal comes before any request: the toast shows and no code is recorded for the
        // phone.
        assertEquals("请输入信用卡卡号", toast());
        assertNull(server.lastCode("13700137000"));
    }

    @Test
    public void aCardDeletedFromItsDetailLeavesTheList() {
        WalletActivity w = openWallet();
        // The second card; after deleting it only the first, 招商银行, should remain.
        CardDetailActivity detail = openCard(w, 1);
        wallet.pause().stop();
        delete(detail);
        waitFor(detail::isFinishing);
        assertEquals("删除成功", toast());

        wallet.restart();
        waitFor(() -> cardCount(w) == 1);
        assertEquals("招商银行", text(cardView(w, 0), R.id.bank_name));
    }

    @Test
    public void theMonthFilterKeepsOnlyThatMonthsBillsOfTheTypeAsked() {
        openWallet();
        // The detail starts straight from an intent built by detailIntent, without going through
        // the list; name, phone and bank are fixed extras.
        CardDetailActivity detail = start(CardDetailActivity.class, detailIntent("6225880112345678"));
        // search_top becoming visible is taken as the sign that the detail has loaded.
        waitFor(() -> detail.findViewById(R.id.search_top).getVisibility() == View.VISIBLE);
        // The type and date fields are filled by typing instead of the pickers; the search uses
        // them as typed.
        type(detail, R.id.type, "餐饮");
        type(detail, R.id.start, "2024-03-01");
        type(detail, R.id.end, "2024-03-31");
        click(detail, R.id.bt_search);
        // March bills of type 餐饮: 2 bills, 100.0 yuan, in one group. The header prints "100.0",
        // while a group's sum reads "100.00".
        waitFor(() -> "交易笔数 2 笔".equals(text(detail, R.id.top_num)));
        assertEquals("交易金额 100.0 元", text(detail, R.id.top_account));
        ExpandableListAdapter bills = ((ExpandableListView) detail.findViewById(R.id.expandablelistview)).getExpandableListAdapter();
        assertEquals(1, bills.getGroupCount());
        assertEquals("餐饮", ((CardBean) bills.getGroup(0)).getType());
    }

    @Test
    public void deletingACardTheMerchantDoesNotHoldIsRefused() {
        openWallet();
        // A card of another merchant: the detail already reports 未找到该卡 while loading.
        CardDetailActivity detail = start(CardDetailActivity.class, detailIntent("6217680000001111"));   // M0003's card
        waitFor(() -> "未找到该卡".equals(toast()));
        // Cleared so the next wait sees the toast from the delete attempt, not the one from
        // loading.
        ShadowToast.reset();
        delete(detail);
        waitFor(() -> "未找到该卡".equals(toast()) && !detail.mTipDialog.isShowing());
        assertFalse(detail.isFinishing());
        // The refused delete must not set the wallet's shared refresh flag.
        assertFalse(WalletActivity.LIST.INSTANCE.isRefresh());
    }

    /** Logs in as M0001 (first merchant of 13800138000) and opens the wallet as the home tab's entry does. */
    private WalletActivity openWallet() {
        // Merchant index 0 with its password.
        logIn(0, "111111");
        wallet = Robolectric.buildActivity(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup();
        WalletActivity w = wallet.get();
        // cardCount is -1 until the adapter is set, so waiting for >= 0 means the first load has
        // given the list an adapter.
        waitFor(() -> cardCount(w) >= 0);
        return w;
    }

    private static int cardCount(WalletActivity w) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) w.findViewById(R.id.card_list)).getAdapter();
        // -1 tells "no adapter yet" apart from an empty list's 0.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static View cardView(WalletActivity w, int position) {
        return itemView(w.findViewById(R.id.card_list), position);
    }

    /** Taps the card, then the dialog it opens, and starts the detail screen that fires. */
    private static CardDetailActivity openCard(WalletActivity w, int position) {
        cardView(w, position).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        // Clicking root_view inside the card dialog is what fires the intent to the detail screen.
        card.findViewById(R.id.root_view).performClick();
        return start(CardDetailActivity.class, nextStarted(w));
    }

    private static Intent detailIntent(String cardNum) {
        return new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class)
                .putExtra("cardnum", cardNum).putExtra("name", "王五")
                .putExtra("phone", "13900139000").putExtra("bank_name", "中信银行");
    }

    private static void pickDate(CardDetailActivity detail, int id, int year, int month, int day) {
        click(detail, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's callback write the date text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The detail's menu: 删除, then 确定 in the confirmation. */
    private static void delete(CardDetailActivity detail) {
        click(detail, R.id.top_right);
        // The menu is a PopupWindow whose content holds a ListView; position 1 is the delete
        // entry.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, null);
        menu.performItemClick(null, 1, 1);
        // The confirmation button is found by its 确定 text in the latest dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
    }

    /** The first view of the type (and text, if given) in the tree. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, root is cast to TextView, so text may only be passed when the type
        // is a TextView or a subclass of it.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Depth-first, children in order; null when nothing matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Object from, int id) {
        // Accepts a View or an Activity; any other object fails the cast.
        View v = from instanceof View ? ((View) from).findViewById(id) : ((android.app.Activity) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void theCardListIsNotLoggedAndABillsErrorPageIsToldAsAServerFault() {
        openWallet();
        // No log line written while the list loads may contain "cardPhone".
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, String.valueOf(log.msg).contains("cardPhone"));
        // The bills path now answers with an HTML error page, which the detail must report as
        // 服务器异常.
        ErrorPages.answer(server, "/pmsmerchantcreditcard/ConDetail.action", "<html>502</html>");
        ShadowToast.reset();
        start(CardDetailActivity.class, detailIntent("6225880112345678"));
        waitFor(() -> "服务器异常".equals(toast()));
    }

    @Test
    public void aCardDialogShowsTheBillDayPayDayAndLimitItIsGiven() {
        // The dialog is built directly on the wallet activity; the test checks that the bill day,
        // pay day and limit land in their views.
        AlertItemDialog card = new AlertItemDialog(openWallet());
        card.setBg(R.color.card_red);
        card.setCardName("招商银行");
        card.setCard("6225880112345678");
        card.setName("张三");
        card.setTake("0");
        card.setBellDay("每月5日");
        card.setPayDay("每月23日");
        card.setLimit("20000");
        card.show();
        View shown = card.getWindow().getDecorView();
        assertEquals("每月5日 每月23日 20000", text(shown, R.id.bell_day) + " " + text(shown, R.id.pay_day) + " " + text(shown, R.id.limit));
    }
}
