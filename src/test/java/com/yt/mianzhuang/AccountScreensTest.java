/*
 * Drives the login, registration, mobile change and company detail screens under Robolectric by
 * typing into and clicking their real views. It then checks the toasts, the next started screens,
 * the saved preferences and the records on the server the tests run against. Requests complete
 * asynchronously, so each step waits with waitUntil for the result it expects, and settle covers
 * checks that nothing happens. Static state the screens set is cleared after every test, so one
 * test cannot see another's login.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.HttpTools;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends AppTest {

    /**
     * A number used as unregistered, both for sign-up and as the target of the mobile change.
     */
    private static final String NEW_PHONE = "13700000003";

    @After
    public void forgetAccountState() {
        // The screens set these static fields; without clearing them, a login from one test would
        // still show in the next.
        SearchDataHolder.loginedUserModel = null;
        SearchDataHolder.USER_PERMISSION = "";
        CompanyInforActivity.mobile = null;
        RegisterActivity.ref = null;
        RegisterVerifyActivity.ref = null;
    }

    /**
     * Extras come as key/value pairs: start(X, "back", "详情") puts "back" → "详情". An odd count
     * throws at extras[i + 1]. setup() takes the screen through its start-up lifecycle.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(MianzhuangApp.getInstance(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // Waits until from has started a screen, checks that its class is screen, then builds it
        // from the same intent so its extras carry over.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = nextScreen(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitForToast(String text) throws Exception {
        // Only the latest toast counts, so if the same text was already shown earlier, this
        // returns at once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the looper and the stand-in run a while, for checks that nothing more happens. */
    private static void settle() throws Exception {
        // Runs 25 rounds of 20 ms, about half a second, each running what the main looper has
        // queued. A check that nothing happened cannot wait for a change, so it waits this long
        // instead.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The login screen with both fields typed. */
    private static ZhuangLoginActivity typedLogin(String user, String password) {
        ZhuangLoginActivity login = start(ZhuangLoginActivity.class);
        type(login, R.id.username_input, user);
        type(login, R.id.password_input, password);
        return login;
    }

    /** The old login screen, typed and sent. */
    private static LoginActivity oldLogIn(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.userName, user);
        type(login, R.id.userPassword, password);
        click(login, R.id.loginButton);
        return login;
    }

    /** The code the stand-in last sent to a number, as the phone would show it. */
    private String smsCode(String phone) {
        // Reads the code field of the smsCodes record the server holds for that mobileNumber.
        return server.find("smsCodes", "mobileNumber", phone).get("code").getAsString();
    }

    /** Asks the stand-in for a code to a number, as an earlier screen would have. */
    private void sendCode(String phone) throws Exception {
        // Goes straight through HttpTools.send with no body, authorization or client info; element
        // 0 of the result is the status.
        assertEquals("200", HttpTools.send("GET", server.baseUrl() + "/api/user-app/user/sms-code?mobileNumber=" + phone,
                null, null, "", "")[0]);
    }

    /** The next start of the app logs in again silently with what the last login saved. */
    private void nextStartLogsIn(String phone) throws Exception {
        // Keeps the stored user model from before the restart; a changed value afterwards shows
        // that the silent login wrote a fresh one.
        String saved = prefs.getValue("improvementuserModel");
        restartApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !prefs.getValue("improvementuserModel").equals(saved));
        assertNotNull(app.getUserLoginModel());
        assertEquals(phone, app.getUserLoginModel().getUserLoginId());
        assertEquals(phone, prefs.getValue("userLoginId"));
        // No screen was started, so the start did not ask for a login.
        assertNull(nextScreen(main));
    }

    // ---- ZhuangLoginActivity ----

    @Test
    public void logInKeepsTheUserForTheNextStart() throws Exception {
        ZhuangLoginActivity login = typedLogin("13900000002", "buyer888");
        login.findViewById(R.id.login).performClick();
        // Read straight after the click, before the answer arrives, while the button shows
        // progress.
        assertEquals("登录中...", text(login, R.id.login));
        waitUntil(login::isFinishing);

        // A successful login finishes with RESULT_OK, and the password is kept in preferences for
        // the silent login.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("P1002", app.getUserLoginModel().getPartyId());
        assertEquals("13900000002", app.getUserLoginModel().getUserLoginId());
        assertEquals("buyer888", prefs.getValue("password"));
        nextStartLogsIn("13900000002");
    }

    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        ZhuangLoginActivity login = typedLogin("13900000002", "buyer999");
        click(login, R.id.login);
        waitForToast("用户名或者密码错误！");
        // A refused login relabels the button and stays open with no user set.
        assertEquals("重新登录", text(login, R.id.login));
        assertFalse(login.isFinishing());
        assertNull(app.getUserLoginModel());
    }

    @Test
    public void emptyPasswordIsNotSent() throws Exception {
        ZhuangLoginActivity login = typedLogin("13900000002", "");
        click(login, R.id.login);
        // Nothing should be sent, so the test only lets things run, then checks the toast and the
        // unchanged label.
        settle();
        assertEquals("请输入完整的用户名和密码！", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", text(login, R.id.login));
    }

    @Test
    public void loginLinksOpenRegisterAndTheFindPasswordPage() {
        ZhuangLoginActivity login = start(ZhuangLoginActivity.class);
        click(login, R.id.goto_register);
        assertEquals(RegisterActivity.class.getName(), nextScreen(login).getComponent().getClassName());

        click(login, R.id.forget_password);
        Intent page = nextScreen(login);
        assertEquals(RNCommonActivity.class.getName(), page.getComponent().getClassName());
        // The find-password page is a React Native screen, named by the RnDefinitionModel extra.
        assertEquals("FindPassword", ((RnDefinitionModel) page.getSerializableExtra("rnDefinition")).getName());
    }

    @Test
    public void clearIconsEmptyTheFieldsAndBackLeaves() {
        // A saved user name fills the field and shows its clear icon; emptying a field hides its
        // icon.
        prefs.saveStringValueForShared("userName", "13800000001");
        ZhuangLoginActivity login = start(ZhuangLoginActivity.class);
        assertEquals("13800000001", text(login, R.id.username_input));
        assertEquals(View.VISIBLE, login.findViewById(R.id.clearIcon).getVisibility());
        click(login, R.id.clearIcon);
        assertEquals("", text(login, R.id.username_input));
        assertEquals(View.GONE, login.findViewById(R.id.clearIcon).getVisibility());

        type(login, R.id.password_input, "secret");
        assertEquals(View.VISIBLE, login.findViewById(R.id.clearPasswordIcon).getVisibility());
        click(login, R.id.clearPasswordIcon);
        assertEquals("", text(login, R.id.password_input));
        assertEquals(View.GONE, login.findViewById(R.id.clearPasswordIcon).getVisibility());

        click(login, R.id.backBtn);
        assertTrue(login.isFinishing());
    }

    // ---- LoginTranslateActivity ----

    @Test
    public void pleaseLogInOpensTheLoginAndCloses() {
        LoginTranslateActivity prompt = start(LoginTranslateActivity.class, "back", "详情");
        // The "back" extra labels the back button; without it the label falls back to the default.
        assertEquals("详情", text(prompt, R.id.backBtn));
        click(prompt, R.id.btn_login);
        assertEquals(ZhuangLoginActivity.class.getName(), nextScreen(prompt).getComponent().getClassName());
        // Asking to log in opens the login screen and closes the prompt. Plain back closes the
        // prompt without opening anything.
        assertTrue(prompt.isFinishing());

        LoginTranslateActivity plain = start(LoginTranslateActivity.class);
        assertEquals("返回", text(plain, R.id.backBtn));
        click(plain, R.id.backBtn);
        assertTrue(plain.isFinishing());
        assertNull(nextScreen(plain));
    }

    // ---- registration ----

    @Test
    public void registerCreatesTheAccountLogsInAndKeepsItForTheNextStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        RegisterActivity phone = start(RegisterActivity.class);
        type(phone, R.id.inputPhone, NEW_PHONE);
        phone.findViewById(R.id.next).performClick();
        // The label changes as soon as the number is being checked, before the confirm dialog
        // appears.
        assertEquals("验证中…", text(phone, R.id.next));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("我们将发送验证码短信到这个号码：" + NEW_PHONE,
                ((TextView) confirm.findViewById(R.id.showMessage)).getText().toString());
        // Only confirming sends the code, and the dialog closes on the click.
        confirm.findViewById(R.id.sure_exit).performClick();
        assertFalse(confirm.isShowing());

        RegisterVerifyActivity verify = next(phone, RegisterVerifyActivity.class);
        assertEquals(NEW_PHONE, text(verify, R.id.user_phone));
        type(verify, R.id.captcha, smsCode(NEW_PHONE));
        click(verify, R.id.next);
        RegisterForPasswordActivity password = next(verify, RegisterForPasswordActivity.class);
        // The verified code travels on to the password screen as the activateCode extra.
        assertEquals(smsCode(NEW_PHONE), password.getIntent().getStringExtra("activateCode"));

        type(password, R.id.inputPassword, "cotton66");
        type(password, R.id.inputPasswordAgain, "cotton66");
        click(password, R.id.gotoRegister);
        RegisterResultActivity result = next(password, RegisterResultActivity.class);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        // The earlier sign-up screens close once the account exists.
        assertTrue(phone.isFinishing() && verify.isFinishing() && password.isFinishing());

        // By the time the buttons show, the app holds the new user, still UNCERTIFIED.
        waitUntil(() -> result.findViewById(R.id.gotoMianzhuang).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.gotoCertification).getVisibility());
        assertEquals(NEW_PHONE, app.getUserLoginModel().getUserLoginId());
        assertEquals("UNCERTIFIED", app.getUserLoginModel().getCertifiedStatus());
        click(result, R.id.gotoMianzhuang);
        assertTrue(result.isFinishing());
        nextStartLogsIn(NEW_PHONE);
    }

    @Test
    public void registerResultOffersTheCertification() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Started directly, with a known account's login and password as extras.
        RegisterResultActivity result = start(RegisterResultActivity.class, "userLoginId", "13900000002", "password", "buyer888");
        waitUntil(() -> result.findViewById(R.id.gotoCertification).getVisibility() == View.VISIBLE);
        click(result, R.id.gotoCertification);
        Intent page = nextScreen(result);
        assertEquals(RNCommonActivity.class.getName(), page.getComponent().getClassName());
        // Certification opens the UserVerification React Native page and closes the result screen.
        assertEquals("UserVerification", ((RnDefinitionModel) page.getSerializableExtra("rnDefinition")).getName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void registeredOrShortPhoneIsRefused() throws Exception {
        RegisterActivity phone = start(RegisterActivity.class);
        click(phone, R.id.next);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // A seven-digit number is refused and cleared from the field.
        type(phone, R.id.inputPhone, "1370000");
        click(phone, R.id.next);
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(phone, R.id.inputPhone));

        type(phone, R.id.inputPhone, "13900000002");
        click(phone, R.id.next);
        // A number that is already registered is refused after the check: no confirm dialog opens
        // and the label returns.
        waitForToast("手机号已被注册！");
        assertEquals("下一步", text(phone, R.id.next));
        assertNull(ShadowDialog.getLatestDialog());
        click(phone, R.id.back);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void cancelInTheConfirmDialogSendsNoCode() throws Exception {
        RegisterActivity phone = start(RegisterActivity.class);
        type(phone, R.id.inputPhone, NEW_PHONE);
        click(phone, R.id.next);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Cancelling restores the button and leaves no code record for the number.
        ShadowDialog.getLatestDialog().findViewById(R.id.cannel_exit).performClick();
        assertEquals("下一步", text(phone, R.id.next));
        assertTrue(phone.findViewById(R.id.next).isClickable());
        assertEquals(0, server.find("smsCodes", "mobileNumber", NEW_PHONE).size());
        assertNull(nextScreen(phone));
    }

    @Test
    public void wrongOrMissingCodeIsNotAccepted() throws Exception {
        RegisterVerifyActivity verify = start(RegisterVerifyActivity.class, "userPhone", NEW_PHONE);
        click(verify, R.id.next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A code typed before any code was sent is refused with the send-failure toast.
        type(verify, R.id.captcha, "1234");
        click(verify, R.id.next);
        waitForToast("验证码发送失败，请重试");

        sendCode(NEW_PHONE);
        // Picks a six-digit code that is certain to differ from the real one.
        String wrong = smsCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
        type(verify, R.id.captcha, wrong);
        click(verify, R.id.next);
        waitForToast("验证码不正确");
        assertEquals("下一步", text(verify, R.id.next));
        assertNull(nextScreen(verify));
        click(verify, R.id.back);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void codeCanBeSentAgainAfterTheCountdown() throws Exception {
        RegisterVerifyActivity verify = start(RegisterVerifyActivity.class, "userPhone", NEW_PHONE);
        // idleFor advances the main looper's clock. The checks pin the timer text at 30 s, and
        // again after a further 61 s, when it offers a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("59s", text(verify, R.id.timer));
        assertFalse(verify.findViewById(R.id.timer).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(verify, R.id.timer));
        assertTrue(verify.findViewById(R.id.timer).isClickable());

        verify.findViewById(R.id.timer).performClick();
        assertEquals("验证码发送中…", text(verify, R.id.next));
        waitForToast("验证码已发送，请注意查收短信");
        // A resend leaves a six-digit code on the server, and the label returns to its normal
        // text.
        assertEquals(6, smsCode(NEW_PHONE).length());
        assertEquals("下一步", text(verify, R.id.next));

        // a resend that fails leaves the code to be submitted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        // With the server stopped, the resend fails, yet the label must still come back.
        server.stop();
        verify.findViewById(R.id.timer).performClick();
        waitUntil(() -> text(verify, R.id.next).equals("下一步"));
        type(verify, R.id.captcha, "123456");
        assertTrue(verify.findViewById(R.id.next).isClickable());
    }

    @Test
    public void passwordsMustBeLongAndEqual() throws Exception {
        RegisterForPasswordActivity password = start(RegisterForPasswordActivity.class, "userPhone", NEW_PHONE, "activateCode", "123456");
        // Five characters are under the six-character minimum.
        type(password, R.id.inputPassword, "abc12");
        type(password, R.id.inputPasswordAgain, "abc12");
        click(password, R.id.gotoRegister);
        assertEquals("密码长度不能小于6位！", ShadowToast.getTextOfLatestToast());

        // The two entries have equal length but different content; the loading view stays hidden
        // after the refusal.
        type(password, R.id.inputPasswordAgain, "abc123");
        type(password, R.id.inputPassword, "abc124");
        click(password, R.id.gotoRegister);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, password.findViewById(R.id.loading).getVisibility());
    }

    // ---- old login and old company registration ----

    @Test
    public void oldLoginSavesTheUserWithItsRightsAndLoadsItsComparison() throws Exception {
        LoginActivity login = oldLogIn("13900000002", "buyer888");
        waitUntil(login::isFinishing);
        assertEquals("P1002", SearchDataHolder.loginedUserModel.getPartyId());
        // The permission string follows the account: a buyer gets ECOMMERCE_CUSTOMER, and the
        // owner account below gets Supplier.
        assertEquals("ECOMMERCE_CUSTOMER", SearchDataHolder.USER_PERMISSION);
        assertEquals("buyer888", prefs.getValue("password"));
        // No requested address contains the password, so it never travelled in a URL.
        assertTrue(server.addresses.stream().noneMatch(address -> address.contains("buyer888")));
        // The comparison list loads after the login finishes, so the test waits for it separately.
        waitUntil(() -> SearchDataHolder.comparisonBatches.size() == 1);
        assertEquals("65100161002", SearchDataHolder.comparisonBatches.get(0).getBatchNo());

        // an owner's account gives supplier rights
        LoginActivity owner = oldLogIn("13800000001", "mz123456");
        waitUntil(owner::isFinishing);
        assertEquals("Supplier", SearchDataHolder.USER_PERMISSION);
    }

    @Test
    public void oldLoginWithWrongPasswordSaysSo() throws Exception {
        LoginActivity login = oldLogIn("13800000001", "wrong");
        waitForToast("用户名或密码错误");
        // The label returns to its default and no user is stored.
        assertEquals("登录", text(login, R.id.loginButton));
        assertNull(SearchDataHolder.loginedUserModel);

        click(login, R.id.fast_registed);
        assertEquals(RegisterActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        click(login, R.id.cancel);
        assertTrue(login.isFinishing());
    }

    @Test
    public void oldCompanyRegistrationCreatesAnAccount() throws Exception {
        RegisterActivity phone = start(RegisterActivity.class);
        // The first two sign-up screens are started only so the test can check that a finished
        // registration closes them.
        RegisterVerifyActivity verify = start(RegisterVerifyActivity.class, "userPhone", NEW_PHONE);
        sendCode(NEW_PHONE);
        RegisterLastActivity last = start(RegisterLastActivity.class, "userPhone", NEW_PHONE, "activateCode", smsCode(NEW_PHONE));
        type(last, R.id.companyName, "天山棉业");
        type(last, R.id.inputPassword, "cotton66");
        type(last, R.id.inputPasswordAgain, "cotton66");
        click(last, R.id.registed);
        // A company name already in use is refused, and the screen stays open.
        waitForToast("公司名称已被注册！");
        assertFalse(last.isFinishing());

        type(last, R.id.companyName, "昌吉棉纺");
        click(last, R.id.registed);
        waitUntil(last::isFinishing);
        assertTrue(phone.isFinishing() && verify.isFinishing());
        assertTrue(server.addresses.stream().noneMatch(address -> address.contains("cotton66")));
        // Logging in with the new password shows the account was created with the chosen company
        // name.
        logIn(NEW_PHONE, "cotton66");
        assertEquals("昌吉棉纺", app.getUserLoginModel().getPartyName());
    }

    // ---- change of mobile ----

    @Test
    public void changeMobileProvesTheOldNumberThenMovesToTheNewOne() throws Exception {
        logIn("13800000001", "mz123456");
        ChangeMobileVerify verify = start(ChangeMobileVerify.class, "mobile", "13800000001");
        assertEquals("验证你的手机号码13800000001", text(verify, R.id.mobileLable));
        click(verify, R.id.timer);
        waitForToast("验证码已发送！");
        // Once a code is sent, the timer counts down in seconds and cannot be clicked.
        waitUntil(() -> text(verify, R.id.timer).matches("\\d+s") && !verify.findViewById(R.id.timer).isClickable());
        type(verify, R.id.captcha, smsCode("13800000001"));
        assertTrue(verify.findViewById(R.id.submit).isEnabled());
        click(verify, R.id.submit);
        ChangeMobile change = next(verify, ChangeMobile.class);
        assertTrue(verify.isFinishing());

        // The send-code button stays disabled for a seven-digit number and turns on for an
        // eleven-digit one.
        type(change, R.id.mobile, "1370000");
        assertFalse(change.findViewById(R.id.timer).isEnabled());
        type(change, R.id.mobile, NEW_PHONE);
        assertTrue(change.findViewById(R.id.timer).isEnabled());
        // The same toast text appeared for the first code, and waitForToast reads only the latest
        // toast, so the toasts are reset so that the wait sees the new one.
        ShadowToast.reset();
        click(change, R.id.timer);
        waitForToast("验证码已发送！");
        waitUntil(() -> text(change, R.id.timer).matches("\\d+s") && !change.findViewById(R.id.timer).isClickable());
        type(change, R.id.captcha, smsCode(NEW_PHONE));
        click(change, R.id.submit);
        waitUntil(change::isFinishing);
        // The new number is handed over in CompanyInforActivity.mobile, which the company screen
        // then shows.
        assertEquals(NEW_PHONE, CompanyInforActivity.mobile);

        CompanyInforActivity company = start(CompanyInforActivity.class);
        waitUntil(() -> text(company, R.id.mobilePhone).equals(NEW_PHONE));
    }

    @Test
    public void changeMobileRefusesAWrongCode() throws Exception {
        ChangeMobileVerify verify = start(ChangeMobileVerify.class, "mobile", "13800000001");
        click(verify, R.id.timer);
        waitForToast("验证码已发送！");
        type(verify, R.id.captcha, "12");
        // A two-digit code keeps submit disabled.
        assertFalse(verify.findViewById(R.id.submit).isEnabled());
        String wrong = smsCode("13800000001").equals("000000") ? "111111" : "000000";
        type(verify, R.id.captcha, wrong);
        click(verify, R.id.submit);
        waitForToast("短信验证码不匹配！");
        assertNull(nextScreen(verify));
        click(verify, R.id.back);
        assertTrue(verify.isFinishing());

        // When started without the earlier verification, any change is refused and the screen
        // stays open.
        ChangeMobile change = start(ChangeMobile.class);
        type(change, R.id.mobile, NEW_PHONE);
        type(change, R.id.captcha, "123456");
        click(change, R.id.submit);
        waitForToast("更新手机信息失败");
        assertFalse(change.isFinishing());
    }

    // ---- company details ----

    @Test
    public void companyDetailsShowEditCancelAndSave() throws Exception {
        logIn("13900000002", "buyer888");
        CompanyInforActivity company = start(CompanyInforActivity.class);
        waitUntil(() -> text(company, R.id.companyName).equals("齐鲁纺织"));
        assertEquals("李明", text(company, R.id.law_person_edit));
        assertEquals("6222 0216 0200 1234 567", text(company, R.id.bank_number_edit));
        // Details load read-only. Edit unlocks the fields except the company name, and swaps the
        // back button for cancel.
        assertFalse(company.findViewById(R.id.law_person_edit).isEnabled());

        click(company, R.id.edit);
        assertTrue(company.findViewById(R.id.law_person_edit).isEnabled());
        assertFalse(company.findViewById(R.id.companyName).isEnabled());
        assertEquals(View.VISIBLE, company.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, company.findViewById(R.id.back).getVisibility());
        type(company, R.id.law_person_edit, "王伟");
        // digits typed one by one stay in order when a space comes in before them
        type(company, R.id.bank_number_edit, "6222");
        EditText bank = (EditText) company.findViewById(R.id.bank_number_edit);
        // Inserting at the cursor types the way a keyboard does, while the field adds a space
        // after every four digits.
        for (String digit : new String[] { "0", "2" }) {
            bank.getText().insert(bank.getSelectionEnd(), digit);
        }
        assertEquals("6222 02", text(company, R.id.bank_number_edit));
        // Cancel restores the loaded values and locks the fields again.
        click(company, R.id.cancel);
        assertEquals("李明", text(company, R.id.law_person_edit));
        assertFalse(company.findViewById(R.id.law_person_edit).isEnabled());

        click(company, R.id.edit);
        type(company, R.id.law_person_edit, "王伟");
        type(company, R.id.bank_number_edit, "62220216");
        assertEquals("6222 0216", text(company, R.id.bank_number_edit));
        // Finish saves, and the back button coming back marks the end of editing.
        click(company, R.id.finish);
        waitUntil(() -> company.findViewById(R.id.back).getVisibility() == View.VISIBLE);

        // A second screen shows the saved values, so they were kept and not only displayed.
        CompanyInforActivity again = start(CompanyInforActivity.class);
        waitUntil(() -> text(again, R.id.law_person_edit).equals("王伟"));
        assertEquals("6222 0216", text(again, R.id.bank_number_edit));
        click(again, R.id.back);
        assertTrue(again.isFinishing());
    }
}
