/*
 * Tests the D0 limit screen's two tabs: registering a credit card from a photo, and reading the D0
 * limit. open logs in, stores the phone and the legal person's name 3DES-encoded, grants camera
 * and storage, and waits for the screen to show. takeFrontPhoto answers the screen's capture
 * intent by writing a PNG into the file that the app's Uri names. The PNG comes from cardPhoto,
 * which draws a ZXing QR code of the card number, so the number then appears in the card field.
 * Other tests pick gallery images that have no file path, leave the screen before answers arrive,
 * and make the card and limit endpoints return HTML error pages.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lzy.okgo.OkGo;
import com.pelrevia.hpay.activity.D0LimitActivity;
import com.pelrevia.hpay.server.ErrorPages;
import com.pelrevia.hpay.utils.Des3Util;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The D0 limit screen: the credit card check tab and the D0 limit (video check) tab. */
public class D0LimitTest extends AppTestBase {
    /**
     * The same text is put in the photo's QR code; its masked form, checked later, keeps the first
     * six digits and the last four.
     */
    private static final String CARD = "6225880112345674";   // Luhn-valid

    /**
     * Logs in as the merchant at the given place of 13800138000's list and opens the D0 limit screen as
     * the home tab does. The phone (3DES) and legal person's name (3DES) are set as findByMercNum's answer would set them.
     */
    private D0LimitActivity open(int merchant, String password) throws Exception {
        // The intent that logIn returns is not used: the main screen is never started, and the D0
        // screen is opened directly by Intent.
        logIn(merchant, password);
        BaseApplication.getInstance().set("phone", Des3Util.encode("13800138000"));
        BaseApplication.getInstance().set("corporatname", Des3Util.encode("张三"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        D0LimitActivity d0 = start(D0LimitActivity.class, new Intent(RuntimeEnvironment.getApplication(), D0LimitActivity.class));
        // Tests begin only once rl_root is visible, so no tap reaches a screen that is still
        // hidden.
        waitFor(() -> d0.findViewById(R.id.rl_root).getVisibility() == View.VISIBLE);
        return d0;
    }

    /** Takes the card's front photo: the camera (the test) fills the file the screen's Uri names with the image; returns that Uri.
     *  External storage is one folder for every test, as the app's FileProvider keeps the first root it reads. */
    private static Uri takeFrontPhoto(D0LimitActivity d0, BufferedImage photo) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "d0-external").toAbsolutePath());
        click(d0, R.id.rl_frount);
        // The photo picker is a dialog that holds a RecyclerView. It is found by type and given a
        // size, so that row 0 has a view holder to click; the AT_MOST height lets the list wrap
        // its rows.
        RecyclerView items = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 720, 1280);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();   // 拍照
        // The screen starts the capture for a result. The last path segment of the EXTRA_OUTPUT
        // Uri is used as the file name under external storage, where the PNG is written as the
        // camera's photo.
        Intent camera = shadowOf(d0).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        file.getParentFile().mkdirs();
        ImageIO.write(photo, "png", file);
        // The result comes back with no data intent, so the screen has to read the file it named
        // itself.
        shadowOf(d0).receiveResult(camera, Activity.RESULT_OK, null);
        // The wait ends on either outcome: a toast (for example when reading fails) or a number in
        // the card field.
        waitFor(() -> toast() != null || text(d0, R.id.credit_card).length() > 0);
        return output;
    }

    private static BufferedImage cardPhoto(String codeText) throws Exception {
        // A white 400x300 image. With text, a 240x240 black QR code is drawn from (80, 30) and
        // fits, since 80+240=320 ≤ 400 and 30+240=270 ≤ 300; with null, the photo stays blank.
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
        // Waits for the latest dialog to be showing and to hold lv_search, so the list is taken
        // from the bank sheet and not from an earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_search) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView banks = sheet.findViewById(R.id.lv_search);
        // Clicks with no view and with the position as the id; position 3 is the bank that the
        // first test expects by name.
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
        // Advances the main looper's clock by half a second so that delayed posts run. After that,
        // the under-review state shows with submit hidden and with the card number and name
        // masked.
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
        // Submitting with no photo only shows a toast.
        click(d0, R.id.bt_submit);
        assertEquals("请上传信用卡照片", toast());

        // With a blank photo no number is read, and the toast asks for manual entry.
        takeFrontPhoto(d0, cardPhoto(null));
        waitFor(() -> "识别失败，请手动输入".equals(toast()));
        // This differs from CARD only in the check digit, so it fails the Luhn check; the submit
        // button stays visible after the refusal.
        type(d0, R.id.credit_card, "6225880112345678");
        pickBank(d0, 0);
        click(d0, R.id.bt_submit);
        waitFor(() -> "信用卡卡号有误".equals(toast()));
        assertEquals(View.VISIBLE, d0.findViewById(R.id.bt_submit).getVisibility());
    }

    @Test
    public void noD0LimitBeforeTheVideoCheck() throws Exception {
        // The second merchant (password 222222) is expected to have no limit yet, so the D0 tab
        // shows a toast and leaves the field empty.
        D0LimitActivity d0 = open(1, "222222");
        ((ViewPager) d0.findViewById(R.id.limit_pager)).setCurrentItem(1);
        waitFor(() -> "未获取到D0额度".equals(toast()));
        assertEquals("", text(d0, R.id.d0_limit));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first over the children, never matching the root itself, and returns the
     * first view of the type, or null.
     */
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

    /** A picked image whose path the screen cannot find is passed over; the front photo and its number stay. */
    private static void pickFrontImage(D0LimitActivity d0, Uri picked) {
        click(d0, R.id.rl_frount);
        RecyclerView items = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 720, 1280);
        // Row 1 of the picker opens the gallery pick; the result then delivers the picked Uri as
        // its data.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();   // 从图库选取
        shadowOf(d0).receiveResult(shadowOf(d0).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A gallery app's provider that gives no file path (no _data column). */
    public static class NoPathGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only query does anything: it returns one row with _id and _display_name and no _data
         * column, so a path lookup finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name"});
            cursor.addRow(new Object[]{7, "card.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theCameraGetsAContentUriAndImagesPickedWithoutAPathAreLeftOut() throws Exception {
        D0LimitActivity d0 = open(0, "111111");
        Application app = RuntimeEnvironment.getApplication();
        Uri output = takeFrontPhoto(d0, cardPhoto(CARD));
        // the app's own content Uri for the photo file: a file Uri ends the app on Android 7 and later
        assertEquals(FileProvider.getUriForFile(app, "com.lzy.okgo.fileProvider", new File(Environment.getExternalStorageDirectory(), "tempImage.jpg")), output);
        assertEquals(CARD, text(d0, R.id.credit_card));

        // Registers a provider under the Downloads documents authority with the documents-provider
        // filter, so DocumentsContract treats the msf: Uri below as a document Uri.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = app.getPackageName();
        downloads.name = app.getPackageName() + ".Downloads";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Content Uris under cloud.gallery are answered by NoPathGallery.
        Robolectric.setupContentProvider(NoPathGallery.class, "cloud.gallery");
        pickFrontImage(d0, DocumentsContract.buildDocumentUri(downloads.authority, "msf:42"));   // Downloads on Android 10 and later
        pickFrontImage(d0, Uri.parse("content://cloud.gallery/images/7"));
        // After both picks, the number from the camera photo is still shown.
        assertEquals(CARD, text(d0, R.id.credit_card));
    }

    @Test
    public void leavingTheScreenBeforeItsAnswersArriveShowsNothingAndDoesNotCrash() throws Exception {
        open(0, "111111");
        // Two rounds on the same login: first with the server up, then with it stopped so that
        // requests fail.
        for (boolean serverDown : new boolean[]{false, true}) {
            if (serverDown) server.stop();
            ActivityController<D0LimitActivity> screen = Robolectric.buildActivity(D0LimitActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), D0LimitActivity.class)).setup();
            D0LimitActivity d0 = screen.get();
            waitFor(() -> d0.findViewById(R.id.rl_root).getVisibility() == View.VISIBLE);
            // Both lines send requests (the bank list and the D0 limit) just before the screen is
            // paused, stopped and destroyed.
            d0.findViewById(R.id.bank_name).performClick();                      // the bank list
            ((ViewPager) d0.findViewById(R.id.limit_pager)).setCurrentItem(1);   // the D0 limit
            screen.pause().stop().destroy();
            ShadowToast.reset();
            // Waits until OkGo's client has no running calls, then idles the looper so any late
            // callbacks run. The toast is reset before this, so only toasts raised by those
            // callbacks would show.
            waitFor(() -> OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(toast());
        }
    }

    @Test
    public void errorPagesForTheCardTheRegistrationOrTheLimitAreServerErrors() throws Exception {
        // Registered before open, so the screen's very first card check already gets the error
        // page.
        ErrorPages.answer(server, "/pmsmerchantcreditcard/isRegister.action", "<html>502</html>");
        ErrorPages.answer(server, "/pmsmerchantcreditcard/register.action", "<html>502</html>");
        ErrorPages.answer(server, "/posptransinfo/selectMercPosition.action", "<html>502</html>");
        D0LimitActivity d0 = open(0, "111111");
        assertEquals("服务器异常", toast());
        ShadowToast.reset();
        takeFrontPhoto(d0, cardPhoto(CARD));
        pickBank(d0, 3);
        ShadowToast.reset();
        click(d0, R.id.bt_submit);
        waitFor(() -> "服务器异常".equals(toast()));
        ((ViewPager) d0.findViewById(R.id.limit_pager)).setCurrentItem(1);
        // The limit endpoint's error page shows a different toast from the card endpoints' 服务器异常,
        // and the limit field stays empty.
        waitFor(() -> "服务器连接异常，请稍后再试！".equals(toast()));
        assertEquals("", text(d0, R.id.d0_limit));
    }
}
