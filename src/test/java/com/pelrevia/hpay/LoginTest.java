/*
 * Drives the login screen against the test server. A successful login stores the chosen merchant's
 * number and phone, and wrong or empty passwords keep the screen open. An SMS code replaces a
 * forgotten password, agreement links open the web screen, and HTML error pages surface as
 * failures. Each test reads its outcome from toasts, started intents and stored settings.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelrevia.hpay.activity.ForgetPwdActivity;
import com.pelrevia.hpay.activity.LoginActivity;
import com.pelrevia.hpay.activity.WebActivity;
import com.pelrevia.hpay.server.ErrorPages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.view.ViewGroup;
import android.webkit.WebView;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInWithTheChosenMerchantAndOpensTheMainScreen() {
        LoginActivity login = launchToLogin();
        // Merchant index 1 selects the merchant whose name and stored number M0002 are checked
        // below.
        fillLogin(login, "13800138000", 1, "222222");
        assertEquals("测试商户二", ((TextView) login.findViewById(R.id.login_business)).getText().toString());
        click(login, R.id.iv_login);
        // The login answer arrives asynchronously, so the test waits on isFinishing before reading
        // the started intent.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("M0002", BaseApplication.getInstance().get("business_number", ""));
        assertEquals("13800138000", BaseApplication.getInstance().get("phone", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = launchToLogin();
        fillLogin(login, "13800138000", 0, "999999");
        click(login, R.id.iv_login);
        // The toast text comes from the server's answer, so waiting for it also shows the request
        // completed; afterwards the screen is still open and nothing was started.
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = launchToLogin();
        fillLogin(login, "13800138000", 0, "");
        click(login, R.id.iv_login);
        // There is no wait here: the empty password is refused with a toast as soon as the button
        // is clicked, before any request.
        assertEquals("请输入密码", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndOnlyTheNewOneLogsIn() {
        LoginActivity login = launchToLogin();
        fillLogin(login, "13800138000", 0, "");
        click(login, R.id.tv_forget);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, nextStarted(login));
        click(forget, R.id.yanzhengma);
        waitFor(() -> "验证码已发送".equals(toast()));     // the code's answer is in before the reset goes
        // lastCode returns the code the test server issued for this phone, so the reset uses the
        // real code.
        type(forget, R.id.et_code, server.lastCode("13800138000"));
        type(forget, R.id.et_new_pass, "654321");
        type(forget, R.id.et_new_pass_confirm, "654321");
        click(forget, R.id.input_information_button);
        waitFor(forget::isFinishing);
        assertEquals("密码修改成功", toast());

        // The login screen is still open under the reset screen. The old password is now refused,
        // and the new one then logs in.
        fillLogin(login, "13800138000", 0, "111111");
        click(login, R.id.iv_login);
        waitFor(() -> "密码错误".equals(toast()));
        type(login, R.id.login_password, "654321");
        click(login, R.id.iv_login);
        waitFor(login::isFinishing);
    }

    @Test
    public void wrongSmsCodeIsRefusedWithTheServersMessage() {
        LoginActivity login = launchToLogin();
        fillLogin(login, "13800138000", 0, "");
        click(login, R.id.tv_forget);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, nextStarted(login));
        click(forget, R.id.yanzhengma);
        waitFor(() -> "验证码已发送".equals(toast()));
        // Picks a code that cannot match the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        type(forget, R.id.et_code, "000000".equals(server.lastCode("13800138000")) ? "111111" : "000000");
        type(forget, R.id.et_new_pass, "654321");
        type(forget, R.id.et_new_pass_confirm, "654321");
        click(forget, R.id.input_information_button);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheWebPageWithTheirTitleAndUrl() {
        LoginActivity login = launchToLogin();
        click(login, R.id.tv_user);
        Intent intent = nextStarted(login);
        WebActivity web = start(WebActivity.class, intent);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
        ViewGroup root = web.findViewById(R.id.ll_root);
        // The test expects the WebView to be the last child of ll_root.
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
        // The shadow WebView records the last URL it was asked to load, so the intent's address
        // can be checked without a network.
        assertEquals("https://merchant-portal.example/agreement.html", ((ShadowWebView) shadowOf(page)).getLastLoadedUrl());
        click(web, R.id.iv_close);
        assertTrue(web.isFinishing());
    }

    @Test
    public void aChangedPasswordSendsTheMainScreenBackToLogin() {
        // The flag is set before the main screen is built so it sees the flag on setup; the last
        // assertion shows that handling it clears the flag.
        MainActivity.Companion.setPasswordChanged(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(MainActivity.Companion.getPasswordChanged());
    }

    @Test
    public void loginKeepsNoPasswordAndAnErrorPageAnswerIsShownAsAFailure() {
        logIn(1, "222222");
        // After a successful login, the login preferences hold no password key. The reopened login
        // screen refills the phone but leaves the password empty.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).contains("password"));
        LoginActivity login = launchToLogin();
        assertEquals("13800138000", ((TextView) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.login_password)).getText().toString());

        // From here the test server answers the login path with an HTML error page, which must
        // show the data error toast instead of logging in.
        ErrorPages.answer(server, "/merController/loginMerUser.action", "<html>502</html>");
        fillLogin(login, "13800138000", 0, "111111");
        click(login, R.id.iv_login);
        waitFor(() -> "数据异常".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void backOnTheAgreementPageGoesBackAPageBeforeClosing() {
        LoginActivity login = launchToLogin();
        click(login, R.id.tv_user);
        WebActivity web = start(WebActivity.class, nextStarted(login));
        ViewGroup root = web.findViewById(R.id.ll_root);
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
        ShadowWebView history = (ShadowWebView) shadowOf(page);
        // Two history entries are pushed so there is an earlier page to return to; the first back
        // therefore goes back a page instead of finishing.
        history.pushEntryToHistory("https://merchant-portal.example/agreement.html");
        history.pushEntryToHistory("https://merchant-portal.example/ys.html");
        click(web, R.id.top_back);
        assertFalse(web.isFinishing());
        assertEquals("https://merchant-portal.example/agreement.html", page.getUrl());
        // The later page is pushed again so the system back also steps back once, and only the
        // second system back finishes the screen.
        history.pushEntryToHistory("https://merchant-portal.example/ys.html");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
