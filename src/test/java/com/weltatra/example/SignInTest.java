/*
 * Exercises each sign-in path through the login screen and WeltatraSuper. The paths are
 * registering with an SMS code and password, password login with its captcha after repeated
 * failures, SMS login, guest accounts and their saved picture, silent re-login of the last user,
 * logout and real-name checks. Helpers script the clicks from the first page of the login screen.
 * signedIn needs both the last callback to be 66173000 and isLogined to be true, so a login that
 * is reported but not held fails, and so does the reverse. Each test has its own server, so the
 * first user's id is 100001.
 */
package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.util.CaptchaGenerator;
import com.weltatra.android.sdk.util.IdCardValidator;
import com.weltatra.android.sdk.util.verifyImage.SwipeCaptchaView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platformstub.PlatformServer;
import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** The sign-in jobs, driven through WeltatraSuper and the login screen as the example game and a player would. */
public class SignInTest extends GameTest {
    /**
     * The one number used by register and by the SMS-login test.
     */
    private static final String PHONE = "13800000001";

    private void start(String... options) throws Exception {
        serve(options);
        phone.startGame();
    }

    /**
     * Throws IndexOutOfBoundsException when no callback has been recorded yet.
     */
    private String last() {
        return ExampleGameActivity.CALLBACKS.get(ExampleGameActivity.CALLBACKS.size() - 1);
    }

    private static String string(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // Looks the resource up by name, so expected texts follow the app's resources. An unknown
        // name gives id 0, and getString then throws Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private boolean signedIn() {
        return last().startsWith("callback 66173000") && WeltatraSuper.getInstance().isLogined();
    }

    /** Logs out and opens the login screen again, which shows the last account with its password. */
    private void loginAgain() {
        // Logging out first is what makes login open the screen, prefilled with the last account,
        // instead of signing in silently.
        WeltatraSuper.getInstance().logout(phone.game());
        login();
    }

    /** A new guest account, from the first page of the login screen up to its "enter game" page. */
    private void guest() {
        login();
        phone.click("niuviewid_lin_choose_fast_game");
        phone.type("niuviewid_edt_register_fast_setpwd", "guest123");
        phone.click("niuviewid_mAgreeView_register_fast_chb");
        phone.click("niuviewid_btn_setpwd_nextstep");
    }

    /** Registers PHONE with an SMS code and the password secret123 on the login screen's register page. */
    private void register() {
        login();
        phone.click("niuviewid_rel_choose_account_login");
        phone.click("niuviewid_txv_goto_register");
        phone.type("niuviewid_edt_account_register_phone", PHONE);
        phone.click("niuviewid_btn_get_register_account_verify_code");
        // The code is taken from the server for PHONE, so it must have been requested with the
        // button just before.
        phone.type("niuviewid_edt_input_verify_code_register", server.smsCode(PHONE));
        phone.type("niuviewid_edt_phone_login_pwd", "secret123");
        phone.click("niuviewid_mAgreeView_register_phone_chb2");
        phone.click("niuviewid_btn_register_and_login_account");
    }

    @Test
    public void registerWithPhoneCodeAndPasswordLogsTheNewAccountIn() throws Exception {
        start();
        register();
        assertTrue(signedIn());
        // The first user of a fresh server has an id starting with 100001, followed by "_" and
        // more characters.
        assertTrue(NiuSuperUserInfo.getInstance().getUserId().startsWith("100001_"));
        // The token has exactly 32 lowercase hex digits.
        assertTrue(NiuSuperUserInfo.getInstance().getUserToken().matches("[0-9a-f]{32}"));
    }

    @Test
    public void accountLoginTakesTheRightPasswordOnly() throws Exception {
        start();
        register();
        loginAgain();
        // An empty password is refused on the phone with the length hint. A wrong one reaches the
        // platform and comes back as a toast, and the user stays logged out.
        phone.type("niuviewid_edt_account_login_pwd", "");
        phone.click("niuviewid_btn_login_account");
        assertEquals(string("niustring_hint_password_length"), ShadowToast.getTextOfLatestToast());
        phone.type("niuviewid_edt_account_login_pwd", "wrong123");
        phone.click("niuviewid_btn_login_account");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(WeltatraSuper.getInstance().isLogined());
        phone.type("niuviewid_edt_account_login_pwd", "secret123");
        phone.click("niuviewid_btn_login_account");
        assertTrue(signedIn());
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        start();
        register();
        loginAgain();
        // Leaves the prefilled account page for the list of login choices.
        phone.click("niuviewid_imb_goto_choose_page3");
        phone.click("niuviewid_lin_choose_phone_login");
        phone.type("niuviewid_edt_input_phone_num", PHONE);
        phone.click("niuviewid_btn_input_phone_nextstep");
        // Switches the phone page from password login to code login.
        phone.click("niuviewid_txv_phone_login_with_verify");
        phone.click("niuviewid_btn_get_login_verify_code");
        phone.type("niuviewid_edt_input_verify_code_login", server.smsCode(PHONE));
        phone.click("niuviewid_btn_login_phone");
        assertTrue(signedIn());
    }

    @Test
    public void guestAccountShowsItsNameAndPasswordThenEntersTheGame() throws Exception {
        start();
        guest();
        // The closing quote makes each match the whole value shown, the account name wt100001 and
        // the password typed in guest().
        assertTrue(phone.screen().contains("wt100001\""));
        assertTrue(phone.screen().contains("guest123\""));
        // The guest page reports 66173005 first. The login code only comes after "enter game" is
        // clicked.
        assertTrue(last().startsWith("callback 66173005"));
        phone.click("niuviewid_btn_goto_game");
        assertTrue(signedIn());
    }

    @Test
    public void guestAccountIsSavedAsAPictureWhereStorageIsAllowed() throws Exception {
        start();
        // With storage permission granted, the guest's account name and password are also saved as
        // a picture under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        guest();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "账号信息/wt100001.jpg").length() > 0);
        phone.click("niuviewid_btn_goto_game");
        assertTrue(signedIn());
    }

    @Test
    public void guestAccountPictureIsSavedWithAnAdaptiveLauncherIcon() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // An adaptive icon with a white background and a 108 by 108 bitmap foreground, to check
        // that the picture is still written with such a launcher icon.
        Drawable foreground = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), foreground));
        guest();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "账号信息/wt100001.jpg").length() > 0);
    }

    @Test
    public void lastUserSignsInAgainWithoutTheScreenUnlessThePlatformDoesNotKnowIt() throws Exception {
        start();
        register();
        // finish keeps the last user, so the next login returns to the game without the login
        // screen.
        WeltatraSuper.getInstance().finish(phone.game());
        ExampleGameActivity.CALLBACKS.clear();
        login();
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
        assertTrue(signedIn());
        WeltatraSuper.getInstance().finish(phone.game());
        server.stop();
        // A new server with no options has no record of that user. Login then shows the screen and
        // does not sign in.
        server = PlatformServer.start(Launcher.settingPort());
        login();
        assertEquals(WeltatraGameLoginActivity.class, phone.top().getClass());
        assertFalse(WeltatraSuper.getInstance().isLogined());
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginShowsTheScreen() throws Exception {
        start();
        register();
        // Logging out reports 66173001 to the game.
        WeltatraSuper.getInstance().logout(phone.game());
        phone.settle();
        assertTrue(last().startsWith("callback 66173001"));
        assertFalse(WeltatraSuper.getInstance().isLogined());
        login();
        assertEquals(WeltatraGameLoginActivity.class, phone.top().getClass());
    }

    @Test
    public void optionalRealNamePromptVerifiesTheUserThenLetsThemIn() throws Exception {
        // --autonym 1 makes the real-name prompt optional. Its dialog's cannel button leads to the
        // form used below.
        start("--autonym", "1");
        guest();
        phone.click("niuviewid_btn_goto_game");
        phone.click("niuviewid_dialog_btn_cannel");
        phone.type("niuviewid_edt_input_name", "张三");
        // The ID check rejects this number and accepts the next one, which differs only in its
        // last character. The captcha code is read afresh for each try.
        phone.type("niuviewid_edt_input_idnumber", "110105194912310021");
        phone.type("niuviewid_edt_input_verify_code", CaptchaGenerator.getInstance().getCode());
        phone.click("niuviewid_btn_goto_verify");
        assertEquals(string("niustring_account_inupt_error_nameorid"), ShadowToast.getTextOfLatestToast());
        phone.type("niuviewid_edt_input_idnumber", "11010519491231002X");
        phone.type("niuviewid_edt_input_verify_code", CaptchaGenerator.getInstance().getCode());
        phone.click("niuviewid_btn_goto_verify");
        assertTrue(signedIn());
        assertTrue(NiuSuperUserInfo.getInstance().isIdVerify());
    }

    @Test
    public void realNameOfAPlayerWhoTurns18LaterThisYearIsNotYetAnAdult() throws Exception {
        start("--autonym", "1");
        guest();
        phone.click("niuviewid_btn_goto_game");
        phone.click("niuviewid_dialog_btn_cannel");
        // Builds region 110105, a birth date one day after today's date 18 years ago, and sequence
        // 002. The player turns 18 tomorrow, so the age is still 17.
        String id = "110105" + LocalDate.now().plusDays(1).minusYears(18).format(DateTimeFormatter.BASIC_ISO_DATE) + "002";
        for (char check : "0123456789X".toCharArray()) {
            // Keeps the candidate with the check character the validator accepts. The test relies
            // on exactly one of the eleven characters being taken.
            id = new IdCardValidator(id + check).isValid() ? id + check : id;
        }
        phone.type("niuviewid_edt_input_name", "张三");
        phone.type("niuviewid_edt_input_idnumber", id);
        phone.type("niuviewid_edt_input_verify_code", CaptchaGenerator.getInstance().getCode());
        phone.click("niuviewid_btn_goto_verify");
        assertTrue(signedIn());
        assertEquals(17, NiuSuperUserInfo.getInstance().getUserAge());
        assertFalse(NiuSuperUserInfo.getInstance().isAdult());
    }

    @Test
    public void requiredRealNameKeepsAnUnverifiedPlayerOutAndOffersAnotherAccount() throws Exception {
        // --autonym 2 makes real name required. Choosing "next time" brings the change-account
        // offer, and confirming it never reports 66173000 or leaves the user logged in.
        start("--autonym", "2");
        guest();
        phone.click("niuviewid_btn_goto_game");
        phone.click("niuviewid_btn_verify_id_nexttime");
        assertTrue(phone.screen().contains(string("niustring_menu_text_changeaccount")));
        phone.click("niuviewid_dialog_btn_sure");
        assertFalse(ExampleGameActivity.CALLBACKS.toString().contains("66173000"));
        assertFalse(WeltatraSuper.getInstance().isLogined());
    }

    /** Four wrong passwords after registering bring the captcha: its view, then the view a finger drags. */
    private String[] captcha() throws Exception {
        // Four failed logins with the wrong password bring up a captcha of one of two kinds. For
        // the slider kind, the piece view and the drag bar differ. Otherwise the same view both
        // shows the captcha and is dragged.
        start();
        register();
        loginAgain();
        phone.type("niuviewid_edt_account_login_pwd", "wrong123");
        for (int i = 0; i < 4; i++) {
            phone.click("niuviewid_btn_login_account");
        }
        boolean slider = phone.screen().contains("niuviewid_dragBar");
        String captcha = slider ? "niuviewid_swipeCaptchaView" : "niuviewid_verify";
        return new String[] {captcha, slider ? "niuviewid_dragBar" : captcha};
    }

    /** Where the piece of the captcha on screen fits. */
    private int hole(String captcha) throws Exception {
        // Reads the private holeX of SwipeCaptchaView by reflection, giving the drag distance that
        // fits the piece.
        Field hole = SwipeCaptchaView.class.getDeclaredField("holeX");
        hole.setAccessible(true);
        return (int) hole.get(phone.find(captcha));
    }

    @Test
    public void captchaAfterRepeatedWrongPasswordsKeepsAWrongPositionAndPassesTheRightOne() throws Exception {
        String[] captcha = captcha();
        // Half the distance leaves the captcha on screen. The full distance passes it, and the
        // right password then logs in.
        phone.drag(captcha[1], hole(captcha[0]) / 2);
        assertTrue(phone.screen().contains(captcha[0]));
        phone.drag(captcha[1], hole(captcha[0]));
        assertFalse(phone.screen().contains(captcha[0]));
        phone.type("niuviewid_edt_account_login_pwd", "secret123");
        phone.click("niuviewid_btn_login_account");
        assertTrue(signedIn());
    }

    @Test
    public void captchaCheckThatCannotReachThePlatformSaysSoAndCanBeSolvedAgain() throws Exception {
        String[] captcha = captcha();
        // With the server stopped, the captcha check fails with a toast. serve() starts a server
        // on the same port again, and the same captcha can then be passed.
        server.stop();
        phone.drag(captcha[1], hole(captcha[0]));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证失败，请重试"));
        serve();
        phone.drag(captcha[1], hole(captcha[0]));
        assertFalse(phone.screen().contains(captcha[0]));
    }
}
