/*
 * Drives the resource pool screen after logging in as the first merchant of 13800138000's list.
 * The helpers tap a region field, wait for the bottom sheet it opens, and tap an item there by its
 * text. The first test follows the list from the merchant's own region down to a district, sets
 * one pool merchant as default and cancels it, and checks counts and texts at each step. The
 * second makes every pool endpoint answer with an HTML page, then checks that each tap only raises
 * the ERROR toast and that the screen stays open.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.activity.BusinessChoiceActivity;
import com.pelrevia.hpay.server.ErrorPages;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The resource pool: region pick, the pool found there, the merchant's default pool merchant set and cancelled. */
public class BusinessChoiceTest extends AppTestBase {
    /**
     * The toast text that the second test waits for after each request is answered with an HTML
     * error page.
     */
    private static final String ERROR = "服务器连接异常，请稍后再试！";

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The view under root showing text, or null. */
    private static View find(View root, String text) {
        // Searches depth-first, the root before its children and the children in index order, so
        // the first TextView whose whole text equals the given text wins; a partial match never
        // counts.
        if (root instanceof TextView && text.equals(text(root))) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Taps the field and the item of the bottom sheet it opens. */
    private static void pick(Activity screen, int field, String item) {
        // Kept so that the wait below can tell a newly shown sheet from one left over by an
        // earlier pick.
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, field);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof QMUIBottomSheet);
        // The matched view may be a label inside a clickable row, so the loop below climbs parents
        // until one has a click listener; if find returns null, or nothing up to the root has a
        // listener, this throws instead of clicking.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void picksProvinceCityAndDistrictThenSetsAPoolMerchantAsDefaultAndCancelsIt() {
        start(MainActivity.class, logIn(0, "111111"));
        // Waits until the stored provinceCity is "11-1100" before opening the pool screen, so the
        // screen starts only after that value is set.
        waitFor(() -> "11-1100".equals(BaseApplication.getInstance().get("provinceCity", "")));
        BusinessChoiceActivity pool = start(BusinessChoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessChoiceActivity.class));
        RecyclerView list = pool.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter() != null);                     // the pool of the merchant's own city
        assertEquals("北京市", text(pool.findViewById(R.id.tV_province)));
        // The own-city pool has two rows, and tv_none is visible because no default merchant is
        // set yet.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pool.findViewById(R.id.tv_none).getVisibility());

        pick(pool, R.id.tV_province, "广东省");
        // A pick that reloads the list sets a new adapter, so the old adapter is kept to wait for
        // the change; the province pick alone is not waited on.
        RecyclerView.Adapter<?> own = list.getAdapter();
        pick(pool, R.id.tV_city, "广州市");
        waitFor(() -> list.getAdapter() != own);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.Adapter<?> city = list.getAdapter();
        pick(pool, R.id.tv_area, "天河区");
        waitFor(() -> list.getAdapter() != city);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 of the district's two rows is the row checked here and then made the default.
        View row = itemView(list, 1);
        assertEquals("天河鲜果超市", text(row.findViewById(R.id.name)));
        assertEquals("广东省 广州市 天河区", text(row.findViewById(R.id.pc)));

        // Tapping the row's focus icon makes this merchant the default; the focused panel then
        // shows its name, its province and city, its trade count and its amount.
        row.findViewById(R.id.iv_focus).performClick();
        waitFor(() -> pool.findViewById(R.id.ll_focused).getVisibility() == View.VISIBLE);
        assertEquals("已关注", toast());
        assertEquals("天河鲜果超市", text(pool.findViewById(R.id.business_name)));
        assertEquals("广东省 广州市", text(pool.findViewById(R.id.pc)));
        assertEquals("交易笔数：75 笔", text(pool.findViewById(R.id.count)));
        assertEquals("交易额：12300.00 元", text(pool.findViewById(R.id.money)));

        // Cancelling hides the panel and shows tv_none again, which is the same state as before
        // the default was set.
        click(pool, R.id.tv_cancel);
        waitFor(() -> pool.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
        assertEquals("已取消", toast());
        assertEquals(View.GONE, pool.findViewById(R.id.ll_focused).getVisibility());
    }

    @Test
    public void errorPagesOfThePoolServerAreToldAndTheScreenStays() {
        start(MainActivity.class, logIn(0, "111111"));
        waitFor(() -> "11-1100".equals(BaseApplication.getInstance().get("provinceCity", "")));
        // Each listed path under /customBilling/ answers with an HTML 502 page. These are
        // registered before the screen starts, so its very first requests already get the page.
        for (String path : new String[]{"searchDefaultBus", "setDefaultMerchant", "area", "city", "mcc", "province", "resourcePool"})
            ErrorPages.answer(server, "/customBilling/" + path + ".action", "<html>502</html>");
        ShadowToast.reset();
        BusinessChoiceActivity pool = start(BusinessChoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessChoiceActivity.class));
        RecyclerView list = pool.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter() != null && ERROR.equals(toast()));   // the default merchant's page
        assertEquals(View.VISIBLE, pool.findViewById(R.id.tv_none).getVisibility());
        // There is one tap for each kind of request: focusing row 0, each region field, the mcc
        // field, and a search from the keyboard action. The toast is reset before each tap, so
        // each tap must raise ERROR by itself.
        Runnable[] taps = {() -> itemView(list, 0).findViewById(R.id.iv_focus).performClick(),
                () -> click(pool, R.id.tv_area), () -> click(pool, R.id.tV_city), () -> click(pool, R.id.tv_mcc),
                () -> click(pool, R.id.tV_province), () -> ((TextView) pool.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH)};
        for (Runnable tap : taps) {
            ShadowToast.reset();
            tap.run();
            waitFor(() -> ERROR.equals(toast()));
        }
        // After all these error answers, the activity has still not finished.
        assertFalse(pool.isFinishing());
    }
}
