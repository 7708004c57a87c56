package com.weltatra.example;

import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;

import org.junit.After;
import org.junit.runner.RunWith;

import platformstub.PlatformServer;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** What each job test starts from: a phone, and the platform stand-in on the port the manifest names. */
@RunWith(NewProcessRunner.class)
public abstract class GameTest {
    protected final Phone phone = new Phone();
    protected PlatformServer server;

    protected void serve(String... options) throws Exception {
        server = PlatformServer.start(Launcher.settingPort(), options);
    }

    @After
    public void stopServer() {
        // A test that fails before calling serve leaves server null.
        if (server != null) {
            server.stop();
        }
    }

    protected void login() {
        WeltatraSuper.getInstance().login(phone.game());
        phone.settle();
    }

    /** Registers a new phone user on the login screen with the SMS code the stand-in sent, as a player does. */
    protected void signUpByPhone(String mobile) {
        // Opens the login screen only when it is not already on top, because a switch-account path
        // has already brought it up.
        if (!(phone.top() instanceof WeltatraGameLoginActivity)) {
            login();
        }
        phone.click("niuviewid_lin_choose_phone_login");
        phone.type("niuviewid_edt_input_phone_num", mobile);
        phone.click("niuviewid_btn_input_phone_nextstep");
        phone.click("niuviewid_btn_get_register_verify_code");
        phone.type("niuviewid_edt_input_register_verify_code", server.smsCode(mobile));
        phone.click("niuviewid_mAgreeView_register_phone_chb");
        phone.click("niuviewid_btn_register_and_login_phone");
    }
}
