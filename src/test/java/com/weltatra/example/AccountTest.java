/*
 * Robolectric tests that drive the account centre and account-security screens as a signed-in
 * player would, by clicking and typing into views found by id through the phone helper. Each test
 * signs up by phone or plays as a guest, opens the centre from the grid menu and checks shown
 * text, toasts, callback lines or the inner SDK's account state. SMS codes are read back from the
 * test server and captcha codes from the generator, so no screen value is guessed. Small private
 * helpers chain the repeated steps.
 */
package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltatraGameAcountCenterActivity;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.util.CaptchaGenerator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** The account centre and account security, from the grid menu as a signed-in player uses them. */
public class AccountTest extends GameTest {
    /**
     * Shown in the centre as the login name, and masked as its first three and last four digits on
     * the phone row.
     */
    private static final String MOBILE = "13800001111";

    /**
     * Runs before each test: serve first, then the game start, so every test begins from a started
     * game.
     */
    @Before
    public void start() throws Exception {
        serve();
        phone.startGame();
    }

    @Test
    public void centreShowsLoginNameMaskedPhoneAndThatNoPasswordIsSet() {
        signUpByPhone(MOBILE);
        openCentre();
        // The centre prefixes the login name with a label; an account made by phone has no
        // password yet, so the password row offers setting one rather than changing it.
        assertEquals("用户名：" + MOBILE, text("niuviewid_txv_nickname"));
        assertEquals("138****1111", text("niuviewid_txv_safe_phone_bind"));
        assertEquals("设置密码", text("niuviewid_txv_change_password"));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenLogsOutAndTheNewOneSignsIn() {
        quickPlay("guest12");
        openCentre();
        phone.click("niuviewid_rel_change_password");
        type("niuviewid_mNewPasswordView_act_old_password", "wrong12", "niuviewid_mNewPasswordView_act_reset_password", "newpw34",
                "niuviewid_mNewPasswordView_act_sure_reset_password", "newpw34");
        phone.click("niuviewid_mSubmitView_act_reset_password");
        // A wrong old password keeps the player on the screen with an error; the new-password
        // fields keep their text, so only the old one is retyped.
        assertEquals("原密码错误", text("niuviewid_textview_retrivepassword_phone"));
        phone.type("niuviewid_mNewPasswordView_act_old_password", "guest12");
        phone.click("niuviewid_mSubmitView_act_reset_password");
        // A successful change ends with the same callback prefix as the centre's logout test, and
        // signInWith then proves the new password works.
        assertTrue(lastCallback().startsWith("callback 66173001"));
        signInWith("newpw34");
    }

    @Test
    public void forgottenPasswordIsResetWithTheBoundPhonesCodeAndSignsIn() {
        signUpByPhone(MOBILE);
        // Logs out first so the login screen and its forgotten-password link are reachable.
        WeltatraSuper.getInstance().logout(phone.game());
        login();
        phone.click("niuviewid_txv_forget_pwd");
        phone.type("niuviewid_forget_act_edt_input_phone_or_name", MOBILE);
        phone.click("niuviewid_forget_act_btn_do_next_step");
        sendCode("niuviewid_mMessageBtn_act_retrieve_textmessage", MOBILE, "niuviewid_mMessageView_act_retrieve_textmessage");
        phone.click("niuviewid_mSubmitView_act_retrieve_password");
        // The code field is filled again with the same server code, together with the new password
        // typed twice.
        type("niuviewid_mNewPasswordView_act_reset_password", "fresh77", "niuviewid_mNewPasswordView_act_sure_reset_password", "fresh77",
                "niuviewid_mMessageView_act_retrieve_textmessage", server.smsCode(MOBILE));
        phone.click("niuviewid_mSubmitView_act_reset_password");
        signInWith("fresh77");
    }

    @Test
    public void forgottenPasswordOfAnAccountWithoutPhoneLeadsToSupport() {
        quickPlay("guest12");
        // Read before logout, because the guest's generated login name is what the
        // forgotten-password form is given.
        String name = AccountManager.getInstance().getLoginName();
        WeltatraSuper.getInstance().logout(phone.game());
        login();
        phone.click("niuviewid_txv_forget_pwd");
        phone.type("niuviewid_forget_act_edt_input_phone_or_name", name);
        phone.click("niuviewid_forget_act_btn_do_next_step");
        phone.click("niuviewid_forget_act_btn_to_kefu");
        // An account without a bound phone is sent to customer support; the screen text must
        // contain the feedback page's path.
        assertTrue(phone.screen().contains("/feedback.php?act=account_retrieve"));
    }

    @Test
    public void phoneBoundToAnAccountWithoutOneShowsInTheCentre() {
        quickPlay("guest12");
        openCentre();
        // A guest has no phone, so the row invites binding; after binding, reopening the centre
        // shows the new number masked.
        assertEquals("绑定手机", text("niuviewid_txv_safe_phone_bind"));
        phone.click("niuviewid_rel_safe_phone");
        phone.type("niuviewid_mAccountView_act_bind_safe_phone", "13700003333");
        sendCode("niuviewid_mMessageBtn_act_bind_safe_phone_request", "13700003333", "niuviewid_mMessageView_act_bind_safe_phone_textmessage");
        phone.type("niuviewid_mPasswordView_act_bind_safe_phone_password", "bound99");
        phone.click("niuviewid_mCommitView_act_bind_safe_phone_confirm");
        openCentre();
        assertEquals("137****3333", text("niuviewid_txv_safe_phone_bind"));
    }

    @Test
    public void bindScreensCodeButtonComesBackAfterItsCountdownEvenWhenAnotherScreenWasOpen() throws Exception {
        quickPlay("guest12");
        openCentre();
        phone.click("niuviewid_rel_safe_phone");
        // Checked twice: first from the centre's bind screen, then from the guest upgrade screen
        // reached through the pay page's goupdateaccount call, each with a customer-service window
        // opened and closed while the countdown runs.
        codeAwayAndBack("13700003333");
        WeltatraSuper.getInstance().pay(phone.game(), ExampleSession.payParams("gold", 600, "cp1"));
        phone.settle();
        phone.js("goupdateaccount");
        codeAwayAndBack("13600004444");
    }

    @Test
    public void boundPhoneIsChangedAfterBothNumbersAreVerified() {
        signUpByPhone(MOBILE);
        openCentre();
        phone.click("niuviewid_rel_safe_phone");
        phone.click("niuviewid_btn_rebind_old_phone");
        // Rebinding verifies the old number first and then the new one, each with its own server
        // code in the same code field.
        sendCode("niuviewid_btn_rebind_phone", MOBILE, "niuviewid_mMessageView_act_retrieve_textmessage");
        phone.click("niuviewid_mSubmitView_act_retrieve_password");
        phone.type("niuviewid_act_edt_rebind_phone", "13900002222");
        sendCode("niuviewid_btn_rebind_phone", "13900002222", "niuviewid_mMessageView_act_retrieve_textmessage");
        phone.click("niuviewid_mSubmitView_act_retrieve_password");
        assertEquals("139****2222", text("niuviewid_txv_safe_phone_bind"));
    }

    @Test
    public void realNameIsCheckedStoredShownAndChangedAfterAPhoneCheck() {
        signUpByPhone(MOBILE);
        openCentre();
        phone.click("niuviewid_rel_verify_idcard");
        identity("张三", "110105194912310021"); // wrong check digit: the code's validator refuses it
        assertEquals("姓名或身份证号码不正确", ShadowToast.getTextOfLatestToast());
        identity("张三", "11010519491231002X");
        // The valid ID passes and the row reads as verified; reopening it shows the name cut to
        // its first character and a star.
        assertEquals("已认证", text("niuviewid_txv_verify_idcard_tip"));
        phone.click("niuviewid_rel_verify_idcard");
        assertEquals("张*", text("niuviewid_txv_verify_name"));
        phone.click("niuviewid_txv_change_verify_idnumber");
        phone.type("niuviewid_mAccountView_act_verify_phone", MOBILE);
        sendCode("niuviewid_mMessageBtn_act_verify_phone_textmessage", MOBILE, "niuviewid_mMessageView_act_verify_phone_textmessage");
        phone.click("niuviewid_mSubmitView_act_verify_phone");
        // After the phone check both identities are submitted; the row then shows the last ID with
        // only four characters kept at each end of its 18.
        identity("张三", "11010519491231002X");
        identity("李四", "110101199003071233");
        phone.click("niuviewid_rel_verify_idcard");
        assertEquals("1101**********1233", text("niuviewid_txv_verify_idnumber"));
    }

    @Test
    public void guestUpgradedFromThePayPageBecomesThePhonesAccountAndGetsTheCentre() throws Exception {
        quickPlay("guest12");
        WeltatraSuper.getInstance().pay(phone.game(), ExampleSession.payParams("gold", 600, "cp1"));
        phone.settle();
        phone.js("goupdateaccount");
        phone.type("niuviewid_mAccountView_act_bind_safe_phone", "13600004444");
        sendCode("niuviewid_mMessageBtn_act_bind_safe_phone_request", "13600004444", "niuviewid_mMessageView_act_bind_safe_phone_textmessage");
        phone.type("niuviewid_mPasswordView_act_bind_safe_phone_password", "upgr55");
        phone.click("niuviewid_mCommitView_act_bind_safe_phone_confirm");
        assertEquals("13600004444", AccountManager.getInstance().getCurrentUser().getMobile());
        // The guest's record now carries the bound phone, and its isAutoAssign value is "0".
        assertEquals("0", AccountManager.getInstance().getCurrentUser().getIsAutoAssign());
        // Idles the phone before checking that the account centre has come to the top with the new
        // number masked.
        phone.idle(6);
        assertEquals(WeltatraGameAcountCenterActivity.class, phone.top().getClass());
        assertEquals("136****4444", text("niuviewid_txv_safe_phone_bind"));
    }

    @Test
    public void aboutUsRecordPagesAndLogoutFromTheCentre() {
        signUpByPhone(MOBILE);
        openCentre();
        phone.click("niuviewid_rel_about_us");
        // About-us shows the version string; each record row opens a web container whose URL
        // ending is checked, and its notice close button is clicked before the next row.
        assertEquals("v.5.0.0.3", text("niuviewid_dialog_about_us_txv_ver"));
        phone.click("niuviewid_mLeftView_view_titlebar");
        phone.click("niuviewid_rel_payrecord");
        assertTrue(((WebView) phone.find("niuviewid_web_container")).getUrl().endsWith("/pay_list.php"));
        phone.click("niuviewid_mCloseView_view_notice");
        phone.click("niuviewid_rel_niu_coin");
        assertTrue(((WebView) phone.find("niuviewid_web_container")).getUrl().endsWith("/nnb_rechagre_list.php"));
        phone.click("niuviewid_mCloseView_view_notice");
        phone.click("niuviewid_do_logout");
        // Logging out from the centre gives the same callback prefix and leaves WeltatraSuper
        // reporting nobody signed in.
        assertTrue(lastCallback().startsWith("callback 66173001"));
        assertFalse(WeltatraSuper.getInstance().isLogined());
    }

    /** A guest account with a password, from the login screen's quick play. */
    private void quickPlay(String password) {
        // Sets the guest's password, ticks the agreement box and enters the game; the login name
        // is generated and read later through AccountManager.
        login();
        phone.click("niuviewid_lin_choose_fast_game");
        phone.type("niuviewid_edt_register_fast_setpwd", password);
        phone.click("niuviewid_mAgreeView_register_fast_chb");
        phone.click("niuviewid_btn_setpwd_nextstep");
        phone.click("niuviewid_btn_goto_game");
    }

    /** Signs the last user in again on the login screen's account page. */
    private void signInWith(String password) {
        login();
        phone.type("niuviewid_edt_account_login_pwd", password);
        phone.click("niuviewid_btn_login_account");
        // Every successful sign-in through this helper must end with this callback prefix.
        assertTrue(lastCallback().startsWith("callback 66173000"));
    }

    private void openCentre() {
        WeltatraGame.getInstance().showMenu(phone.game());
        // settle lets the menu appear before its account button is clicked.
        phone.settle();
        phone.click("niuviewid_menu_btn_account");
    }

    /** Asks a code on the bind or guest upgrade screen, opens customer service and closes it, waits out the countdown. */
    private void codeAwayAndBack(String mobile) {
        phone.type("niuviewid_mAccountView_act_bind_safe_phone", mobile);
        phone.click("niuviewid_mMessageBtn_act_bind_safe_phone_request");
        WeltatraGame.getInstance().showCustomerService(phone.game());
        phone.settle();
        phone.click("niuviewid_mCloseView_view_notice");
        phone.idle(121);
        // The label check after the idle proves the countdown ran out even though the
        // customer-service screen had been opened over it.
        assertEquals("获取验证码", text("niuviewid_mMessageBtn_act_bind_safe_phone_request"));
    }

    private void sendCode(String button, String mobile, String codeField) {
        phone.click(button);
        // The button asks the test server to send a code, and server.smsCode reads that code back
        // for the same number.
        phone.type(codeField, server.smsCode(mobile));
    }

    /** Fills the identity dialog, with the code its picture shows, and submits it. */
    private void identity(String name, String idNumber) {
        type("niuviewid_edt_input_name", name, "niuviewid_edt_input_idnumber", idNumber,
                "niuviewid_edt_input_verify_code", CaptchaGenerator.getInstance().getCode());
        phone.click("niuviewid_btn_goto_verify");
    }

    private void type(String... idsAndTexts) {
        // Takes ids and texts in pairs: even indexes are view ids, odd indexes the text typed into
        // them; an odd-length list throws ArrayIndexOutOfBoundsException on its last id.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            phone.type(idsAndTexts[i], idsAndTexts[i + 1]);
        }
    }

    private String text(String id) {
        // The cast requires the id to name a TextView, else ClassCastException.
        return ((TextView) phone.find(id)).getText().toString();
    }

    private static String lastCallback() {
        // The newest callback is last in the list; an empty list throws.
        return ExampleGameActivity.CALLBACKS.get(ExampleGameActivity.CALLBACKS.size() - 1);
    }
}
