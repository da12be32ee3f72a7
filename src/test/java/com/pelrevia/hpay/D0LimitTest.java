package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pelrevia.hpay.activity.D0LimitActivity;
import com.pelrevia.hpay.utils.Des3Util;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The D0 limit screen: the credit card check tab and the D0 limit (video check) tab. */
public class D0LimitTest extends AppTestBase {
    private static final String CARD = "6225880112345674";   // Luhn-valid

    /**
     * Logs in as the merchant at the given place of 13800138000's list and opens the D0 limit screen as
     * the home tab does. The phone (3DES) and legal person's name (3DES) are set as findByMercNum's answer would set them.
     */
    private D0LimitActivity open(int merchant, String password) throws Exception {
        logIn(merchant, password);
        BaseApplication.getInstance().set("phone", Des3Util.encode("13800138000"));
        BaseApplication.getInstance().set("corporatname", Des3Util.encode("张三"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        D0LimitActivity d0 = start(D0LimitActivity.class, new Intent(RuntimeEnvironment.getApplication(), D0LimitActivity.class));
        waitFor(() -> d0.findViewById(R.id.rl_root).getVisibility() == View.VISIBLE);
        return d0;
    }

    /** Takes the card's front photo: the camera (the test) fills the file the screen asked for with the image. */
    private static void takeFrontPhoto(D0LimitActivity d0, BufferedImage photo) throws Exception {
        click(d0, R.id.rl_frount);
        RecyclerView items = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 720, 1280);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();   // 拍照
        Intent camera = shadowOf(d0).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        ImageIO.write(photo, "png", file);
        shadowOf(d0).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> toast() != null || text(d0, R.id.credit_card).length() > 0);
    }

    private static BufferedImage cardPhoto(String codeText) throws Exception {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, 0xFFFFFF);
        if (codeText != null) {
            BitMatrix code = new MultiFormatWriter().encode(codeText, BarcodeFormat.QR_CODE, 240, 240);
            for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) if (code.get(x, y)) img.setRGB(80 + x, 30 + y, 0);
        }
        return img;
    }

    private static void pickBank(D0LimitActivity d0, int position) {
        click(d0, R.id.bank_name);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_search) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView banks = sheet.findViewById(R.id.lv_search);
        banks.performItemClick(null, position, position);
    }

    @Test
    public void registersACreditCardFromItsPhotoThenShowsItUnderReviewAndTheD0Limit() throws Exception {
        D0LimitActivity d0 = open(0, "111111");
        QMUITabSegment tabs = d0.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("信用卡验卡", tabs.getTab(0).getText().toString());
        assertEquals("D0额度", tabs.getTab(1).getText().toString());
        assertEquals(View.VISIBLE, d0.findViewById(R.id.bt_submit).getVisibility());
        assertEquals("张三", text(d0, R.id.credit_name));
        assertEquals("13800138000", text(d0, R.id.credit_phone));

        takeFrontPhoto(d0, cardPhoto(CARD));
        assertEquals(CARD, text(d0, R.id.credit_card));   // read from the photo by the server
        pickBank(d0, 3);
        assertEquals("招商银行", text(d0, R.id.bank_name));
        click(d0, R.id.bt_submit);
        waitFor(() -> "提交成功，请等待审核".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> "审核中".equals(text(d0, R.id.tv_info)));
        assertEquals(View.GONE, d0.findViewById(R.id.bt_submit).getVisibility());
        assertEquals("622588******5674", text(d0, R.id.credit_card));
        assertEquals("张*", text(d0, R.id.credit_name));

        ((ViewPager) d0.findViewById(R.id.limit_pager)).setCurrentItem(1);
        waitFor(() -> text(d0, R.id.d0_limit).length() > 0);
        assertEquals("20000.00", text(d0, R.id.d0_limit));
        assertEquals("20000.00", text(d0, R.id.d0_limit_rest));
    }

    @Test
    public void refusesACardWithoutPhotoOrWithAWrongNumber() throws Exception {
        D0LimitActivity d0 = open(0, "111111");
        click(d0, R.id.bt_submit);
        assertEquals("请上传信用卡照片", toast());

        takeFrontPhoto(d0, cardPhoto(null));
        waitFor(() -> "识别失败，请手动输入".equals(toast()));
        type(d0, R.id.credit_card, "6225880112345678");
        pickBank(d0, 0);
        click(d0, R.id.bt_submit);
        waitFor(() -> "信用卡卡号有误".equals(toast()));
        assertEquals(View.VISIBLE, d0.findViewById(R.id.bt_submit).getVisibility());
    }

    @Test
    public void noD0LimitBeforeTheVideoCheck() throws Exception {
        D0LimitActivity d0 = open(1, "222222");
        ((ViewPager) d0.findViewById(R.id.limit_pager)).setCurrentItem(1);
        waitFor(() -> "未获取到D0额度".equals(toast()));
        assertEquals("", text(d0, R.id.d0_limit));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                T found = find((ViewGroup) v, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
