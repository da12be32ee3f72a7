/*
 * Covers merchant sign-up: filling the join form, picking province, city and optional county
 * through chained list screens, getting and entering the SMS code, and submitting. The list
 * screens' results are fed back by hand. A successful sign-up is checked against the server's
 * stored merchant record and by logging in with the new phone. Other tests check the area extras,
 * the refusal of an empty field or wrong code, and that a submission shows one toast and logs
 * neither the ID nor the card number.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrevia.hpay.activity.CityListActivity;
import com.pelrevia.hpay.activity.LoginActivity;
import com.pelrevia.hpay.activity.MerchantsJoinActivity;
import com.pelrevia.hpay.activity.ProvinceListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Merchant sign-up from the login screen's link, with the province and city lists and the SMS code. */
public class MerchantsJoinTest extends AppTestBase {
    /**
     * Differs from the phone of the merchant used in the other tests, so lastCode and merchantsOf
     * are queried for a separate number.
     */
    private static final String PHONE = "13700137000";

    @Test
    public void registerFromLoginThenLogInAsTheNewMerchant() {
        LoginActivity login = launchToLogin();
        click(login, R.id.tv_mercjoin);
        MerchantsJoinActivity join = start(MerchantsJoinActivity.class, nextStarted(login));
        fillForm(join);
        pickArea(join, 0, 0, -1);   // 北京市 - 北京市, a city without counties
        click(join, R.id.tv_get_code);
        // Waits until the server has issued a code for this phone, then types that exact code.
        waitFor(() -> server.lastCode(PHONE) != null);
        type(join, R.id.et_code, server.lastCode(PHONE));
        click(join, R.id.bt_submit);
        waitFor(join::isFinishing);
        assertEquals("提交成功，请等待审核", toast());

        JsonObject m = server.merchantsOf(PHONE).get(0);
        assertEquals("小王便利店", m.get("mercName").getAsString());
        assertEquals("440305199001011234", m.get("crp_id_no").getAsString());
        assertEquals("6222020200112233445", m.get("clr_merc").getAsString());
        // The area chosen above is stored both as the business area and as the bank's area.
        assertEquals("11-1100", m.get("province_city").getAsString());
        assertEquals("11-1100", m.get("bank_province_city").getAsString());
        // The form's fee of 0.6 is stored divided by 100 to four decimals: 0.6 / 100 = 0.0060.
        assertEquals("0.0060", m.get("creditCardFee").getAsString());
        assertEquals("1", m.get("status").getAsString());

        // The login screen is still open underneath, so the new merchant logs in there with the
        // form's password.
        fillLogin(login, PHONE, 0, "abc123");
        click(login, R.id.iv_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void provinceThenCityAndCountyAreHandedBackToTheForm() {
        MerchantsJoinActivity join = start(MerchantsJoinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantsJoinActivity.class));
        // Rows 1, 1 and 0 choose the province, city and county. The returned intent carries the
        // province name and the ids, and the form shows the three names joined by hyphens.
        Intent result = pickArea(join, 1, 1, 0);   // 广东省 - 深圳市 - 南山区
        assertEquals("广东省", result.getStringExtra("province"));
        assertEquals("44", result.getStringExtra("provinceId"));
        assertEquals("4403", result.getStringExtra("cityID"));
        assertEquals("440305", result.getStringExtra("countyId"));
        assertEquals("广东省-深圳市-南山区", text(join, R.id.select_business_area));
        assertEquals("深圳市", text(join, R.id.tv_city));
    }

    @Test
    public void refusesAnEmptyRequiredFieldThenAWrongSmsCode() {
        MerchantsJoinActivity join = start(MerchantsJoinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantsJoinActivity.class));
        fillForm(join);
        type(join, R.id.et_code, "123456");
        click(join, R.id.bt_submit);
        // Everything but the area is filled, so the area check refuses at once and the toast is
        // read without waiting.
        assertEquals("请选择经营地区", toast());

        // Typing into the area field fills it without going through the picker screens.
        type(join, R.id.select_business_area, "北京市-北京市");
        click(join, R.id.tv_get_code);
        waitFor(() -> server.lastCode(PHONE) != null);
        // Picks a code that cannot equal the issued one.
        type(join, R.id.et_code, "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
        click(join, R.id.bt_submit);
        waitFor(() -> "验证码错误".equals(toast()));
        // After a refused code the server holds no merchant for this phone.
        assertTrue(server.merchantsOf(PHONE).isEmpty());
        assertFalse(join.isFinishing());
    }

    /**
     * Fills every form field except the area and the SMS code, which callers set through the
     * picker or by typing.
     */
    private static void fillForm(Activity join) {
        type(join, R.id.et_short_name, "小王便利店");
        type(join, R.id.et_area_detail, "科技园一路1号");
        type(join, R.id.et_name, "王小明");
        type(join, R.id.et_id_number, "440305199001011234");
        type(join, R.id.et_phone, PHONE);
        type(join, R.id.et_password, "abc123");
        type(join, R.id.et_bank_card_number, "6222020200112233445");
        type(join, R.id.tv_head_bank, "工商银行");
        type(join, R.id.dj_fee, "0.6");
    }

    /** Taps the area field, picks rows of the served lists (county -1: none offered) and hands the results back; returns the province screen's result. */
    private static Intent pickArea(Activity join, int provinceRow, int cityRow, int countyRow) {
        click(join, R.id.select_business_area);
        Intent toProvince = nextStarted(join);
        ProvinceListActivity province = start(ProvinceListActivity.class, toProvince);
        ListView provinces = province.findViewById(R.id.listView);
        // The list screens fill their adapters later, so each adapter is awaited before a row is
        // clicked.
        waitFor(() -> provinces.getAdapter() != null);
        provinces.performItemClick(null, provinceRow, 0);
        Intent toCity = nextStarted(province);
        CityListActivity city = start(CityListActivity.class, toCity);
        ListView cities = city.findViewById(R.id.listView);
        waitFor(() -> cities.getAdapter() != null);
        cities.performItemClick(null, cityRow, 0);
        // The county list is an AlertDialog and is clicked only for countyRow 0 or above. With -1
        // the city screen is expected to finish on the city click alone.
        if (countyRow >= 0) {
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, countyRow, 0);
        }
        waitFor(city::isFinishing);
        // Results are handed back by hand: the city result goes to the province screen, which must
        // then finish, and its result goes to the join form.
        shadowOf(province).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertTrue(province.isFinishing());
        shadowOf(join).receiveResult(toProvince, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
        return shadowOf(province).getResultIntent();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aSubmissionIsAnsweredOnceAndLogsNoIdOrCardNumber() {
        MerchantsJoinActivity join = start(MerchantsJoinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantsJoinActivity.class));
        fillForm(join);
        pickArea(join, 0, 0, -1);
        click(join, R.id.tv_get_code);
        waitFor(() -> "验证码已发送".equals(toast()));
        type(join, R.id.et_code, server.lastCode(PHONE));
        ShadowToast.reset();
        click(join, R.id.bt_submit);
        waitFor(join::isFinishing);
        // Toasts were reset just before submitting, so the count covers only the submission.
        assertEquals(1, ShadowToast.shownToastCount());
        // No log line may contain the ID number or card number typed into the form.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("440305199001011234") || item.msg.contains("6222020200112233445"));
        }
    }
}
