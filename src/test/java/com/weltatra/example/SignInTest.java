package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platformstub.PlatformServer;
import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** The sign-in jobs, driven through WeltatraSuper and the login screen as the example game and a player would. */
@RunWith(NewProcessRunner.class)
public class SignInTest {
    private static final String PHONE = "13800000001";
    private final Phone phone = new Phone();
    private PlatformServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        ExampleGameActivity.CALLBACKS.clear();
    }

    private void start(String... options) throws Exception {
        server = PlatformServer.start(Launcher.settingPort(), options);
        phone.startGame();
    }

    private void login() {
        WeltatraSuper.getInstance().login(phone.game());
        phone.settle();
    }

    private String last() {
        return ExampleGameActivity.CALLBACKS.get(ExampleGameActivity.CALLBACKS.size() - 1);
    }

    private static String string(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Registers PHONE with an SMS code and this password on the login screen's register page. */
    private void register(String password) {
        login();
        phone.click("niuviewid_rel_choose_account_login");
        phone.click("niuviewid_txv_goto_register");
        phone.type("niuviewid_edt_account_register_phone", PHONE);
        phone.click("niuviewid_btn_get_register_account_verify_code");
        phone.type("niuviewid_edt_input_verify_code_register", server.smsCode(PHONE));
        phone.type("niuviewid_edt_phone_login_pwd", password);
        phone.click("niuviewid_mAgreeView_register_phone_chb2");
        phone.click("niuviewid_btn_register_and_login_account");
    }

    @Test
    public void registerWithPhoneCodeAndPasswordLogsTheNewAccountIn() throws Exception {
        start();
        register("secret123");
        assertEquals("callback 66173000", last().substring(0, 17));
        assertTrue(WeltatraSuper.getInstance().isLogined());
        assertTrue(NiuSuperUserInfo.getInstance().getUserId().startsWith("100001_"));
        assertTrue(NiuSuperUserInfo.getInstance().getUserToken().matches("[0-9a-f]{32}"));
    }

    @Test
    public void accountLoginTakesTheRightPasswordOnly() throws Exception {
        start();
        register("secret123");
        WeltatraSuper.getInstance().logout(phone.game());
        login();
        phone.type("niuviewid_edt_account_login_pwd", "");
        phone.click("niuviewid_btn_login_account");
        assertEquals(string("niustring_hint_password_length"), ShadowToast.getTextOfLatestToast());
        phone.type("niuviewid_edt_account_login_pwd", "wrong123");
        phone.click("niuviewid_btn_login_account");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(WeltatraSuper.getInstance().isLogined());
        phone.type("niuviewid_edt_account_login_pwd", "secret123");
        phone.click("niuviewid_btn_login_account");
        assertEquals("callback 66173000", last().substring(0, 17));
        assertTrue(WeltatraSuper.getInstance().isLogined());
    }
}
