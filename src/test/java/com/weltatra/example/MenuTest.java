/*
 * Drives the SDK's menu-side features end to end against a PlatformServer started with per-test
 * options: role info carried in later requests, the float and grid menus with their dots, the
 * message and feedback pages, the notice dialog and the security question. Each test starts the
 * server with the options that make its feature appear, starts the game and registers a fresh
 * phone user through signUpByPhone. It then clicks and types on the screens. Results come from the
 * top screen, Robolectric's WebView shadow and the last entry of ExampleGameActivity.CALLBACKS.
 */
package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltatraGameAcountCenterActivity;
import com.weltatra.android.sdk.activity.WeltatraGameBindSafePhoneActivity;
import com.weltatra.android.sdk.activity.WeltatraGameGridMenuActivity;
import com.weltatra.android.sdk.activity.WeltatraGameMessageActivity;
import com.weltatra.android.sdk.activity.WeltatraGameQuestionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;

import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** Role info, the float menu, the grid menu, messages, customer service and the security question, as typed in the example. */
public class MenuTest extends GameTest {
    /**
     * The server is started before the game, so whatever the game shows right after start-up, such
     * as the notice dialog, already has a server to answer it.
     */
    private void start(String... options) throws Exception {
        serve(options);
        phone.startGame();
    }

    /** A typed command of the example. */
    private void run(String line) throws Exception {
        // Splits on single spaces, so no argument can hold a space: "role r1 Hero 9 s1 North"
        // becomes six tokens. settle lets any screen the command opens come up before the test
        // looks at it.
        ExampleSession.run(phone, line.split(" "));
        phone.settle();
    }

    /**
     * There must be at least one recorded callback, or get(-1) throws IndexOutOfBoundsException.
     * Tests compare its first 17 characters, which are "callback " plus the eight-digit code, for
     * example "callback 66173000".
     */
    private String lastCallback() {
        return ExampleGameActivity.CALLBACKS.get(ExampleGameActivity.CALLBACKS.size() - 1);
    }

    /** The page the top web screen loaded. */
    private WebView page() {
        // Finds that id on whichever screen is on top, so the same helper serves both the message
        // page and the feedback page.
        return (WebView) phone.find("niuviewid_web_container");
    }

    @Test
    public void roleInfoGoesWithLaterRequestsAndItsLevelBringsTheIdentityDialog() throws Exception {
        // With --role-level 10, the same role reported at level 9 brings no IdentityVerifyDialog,
        // and reported at level 10 it does, as the two role commands below check.
        start("--role-level", "10");
        signUpByPhone("13800000011");
        run("role r1 Hero 9 s1 North");
        run("service");
        // The common query does not travel in the URL but Base64-encoded in the page's User-Agent1
        // header. Decoded as UTF-8, it shows each role field as key=value with & on both sides, so
        // that role_level=9 cannot match a longer value.
        String query = new String(Base64.getDecoder().decode(shadowOf(page()).getLastAdditionalHttpHeaders().get("User-Agent1")), "UTF-8");
        assertTrue(query, query.contains("&role_id=r1&role_name=Hero&role_level=9&area_server_id=s1&area_server_name=North&"));
        assertFalse(phone.screen().contains("IdentityVerifyDialog"));
        run("role r1 Hero 10 s1 North");
        assertTrue(phone.screen().contains("dialog com.weltatra.android.sdk.util.dialog.IdentityVerifyDialog"));
    }

    @Test
    public void floatMenuFollowsTheGameAndItsItemsOpenTheirPagesAndClearTheirDots() throws Exception {
        // The two options give the server a message and a support reply. The test checks that each
        // makes its dot show in the float menu and that opening the matching page clears that dot
        // only.
        start("--message", "Opens at ten", "--support-reply", "Order fixed");
        signUpByPhone("13800000021");
        // The first login shows this tip and then the message page. Both are closed here, so the
        // clicks that follow reach the float icon.
        assertTrue(phone.screen().contains("dialog com.weltatra.android.sdk.util.dialog.FloatTipDialog"));
        phone.click("niuviewid_dialog_btn_sure");
        phone.click("niuviewid_mCloseView_view_notice"); // the message page that login opened
        // Pausing hides the float icon and resuming brings it back, the same lifecycle calls the
        // game itself makes.
        WeltatraSuper.getInstance().onPause(phone.game());
        phone.settle();
        assertFalse(phone.screen().contains("niuviewid_imv_menu_float"));
        WeltatraSuper.getInstance().onResume(phone.game());
        phone.settle();
        phone.click("niuviewid_imv_menu_float");
        assertTrue(phone.screen().contains("niuviewid_menu_imv_msg_point"));
        phone.click("niuviewid_menu_txv_msg");
        assertTrue(shadowOf(page()).getLastLoadedUrl().endsWith("/news.php?act=list"));
        phone.click("niuviewid_mCloseView_view_notice");
        phone.click("niuviewid_imv_menu_float");
        assertFalse(phone.screen().contains("niuviewid_menu_imv_msg_point"));
        // Closing the message page cleared only its own dot. The support dot stays until the
        // feedback page has been opened.
        assertTrue(phone.screen().contains("niuviewid_menu_imv_kfmsg_point"));
        phone.click("niuviewid_menu_txv_feedback");
        assertTrue(shadowOf(page()).getLastLoadedUrl().endsWith("/feedback.php"));
        phone.click("niuviewid_mCloseView_view_notice");
        phone.click("niuviewid_imv_menu_float");
        assertFalse(phone.screen().contains("niuviewid_menu_imv_kfmsg_point"));
        phone.click("niuviewid_menu_txv_account");
        // From the account centre, this button leads back to the login choices, so signing up a
        // second phone switches the account.
        phone.click("niuviewid_imb_goto_choose_page3");
        signUpByPhone("13800000022");
        assertEquals("callback 66173000", lastCallback().substring(0, 17)); // the switch reaches the game as a login
        // User ids on a fresh server start at 100001, so the second phone registered here gets
        // 100002 before the "_".
        assertTrue(NiuSuperUserInfo.getInstance().getUserId().startsWith("100002_"));
        // After the switch, both the lower SDK and the WeltatraSuper layer must hold the same
        // token.
        assertEquals(WeltatraGame.getInstance().getUserInfo().getUserToken(), NiuSuperUserInfo.getInstance().getUserToken());
        assertFalse(phone.screen().contains("FloatTipDialog"));
    }

    @Test
    public void floatPermissionTipShowsOnTheGamesScreenWhenAskedBeforeLogin() throws Exception {
        start();
        // Asking for the logo button before any login is enough to bring up the float permission
        // tip.
        WeltatraGame.getInstance().showLogoButton(phone.game());
        phone.settle();
        assertTrue(phone.screen().contains("dialog com.weltatra.android.sdk.util.dialog.FloatTipDialog"));
    }

    @Test
    public void gridMenuClosesBackToTheGameAndOpensServiceAccountCentreAndUpgrade() throws Exception {
        start();
        signUpByPhone("13800000031");
        run("menu");
        // Closing the grid reports 66173012 to the game and takes the grid screen off the top.
        phone.click("niuviewid_mCloseView_view_menugrid");
        assertEquals("callback 66173012", lastCallback().substring(0, 17));
        assertFalse(phone.top() instanceof WeltatraGameGridMenuActivity);
        run("menu");
        phone.click("niuviewid_menu_btn_kefu");
        assertTrue(shadowOf(page()).getLastLoadedUrl().endsWith("/feedback.php"));
        phone.click("niuviewid_mCloseView_view_notice");
        run("menu");
        assertEquals(WeltatraGameAcountCenterActivity.class.getName(), opened("niuviewid_menu_btn_account"));
        run("menu");
        assertEquals(WeltatraGameBindSafePhoneActivity.class.getName(), opened("niuviewid_menu_btn_goto_update_account"));
    }

    /** The screen a grid-menu item starts (its screen comes with the account centre's resources). */
    private String opened(String item) {
        // Calls performClick directly and reads Robolectric's record of what the game activity
        // started for result. The started screen is never brought up, and only its class name is
        // returned. Each call consumes one queued entry.
        phone.find(item).performClick();
        return shadowOf(phone.game()).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void afterLoginTheStandInsMessageOpensAndTheNoticeDialogShowsItsContent() throws Exception {
        // Puts IS_SHOW_NOTICE_V2=yes into the app's manifest meta-data through the package-manager
        // shadow. This happens before start(), because the notice dialog is already checked right
        // after start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("IS_SHOW_NOTICE_V2", "yes");
        start("--notice", "Maintenance at ten", "--message", "Opens at ten");
        assertTrue(phone.screen().contains("dialog com.weltatra.android.sdk.util.dialog.NoticeDialog"));
        // The notice text is loaded into the dialog's web view as data with a base URL, not from a
        // URL.
        assertTrue(shadowOf((WebView) phone.find("niuviewid_web_view_content")).getLastLoadDataWithBaseURL().data.contains("Maintenance at ten"));
        phone.click("niuviewid_imv_view_close");
        assertEquals("callback 66173005", lastCallback().substring(0, 17));
        signUpByPhone("13800000041");
        // Right after login, the message page opens on the entry with id 1, the one message the
        // --message option gave.
        assertTrue(shadowOf(page()).getLastLoadedUrl().endsWith("/news.php?act=info&id=1"));
    }

    @Test
    public void theStandInsMessageOpensOnceForAUserAndNotAgainAtTheirNextLogin() throws Exception {
        start("--message", "Opens at ten");
        signUpByPhone("13800000081");
        assertTrue(phone.top() instanceof WeltatraGameMessageActivity);
        phone.click("niuviewid_mCloseView_view_notice");
        // finish ends the session without logging out, so the login() that follows signs the same
        // user in with no screen. The message page must not open a second time.
        WeltatraSuper.getInstance().finish(phone.game());
        login();
        assertEquals("callback 66173000", lastCallback().substring(0, 17));
        assertFalse(phone.top() instanceof WeltatraGameMessageActivity);
    }

    @Test
    public void customerServiceOpensTheFeedbackPageWithTheCommonQuery() throws Exception {
        start();
        signUpByPhone("13800000051");
        run("service");
        assertTrue(shadowOf(page()).getLastLoadedUrl().endsWith("/feedback.php"));
        String query = new String(Base64.getDecoder().decode(shadowOf(page()).getLastAdditionalHttpHeaders().get("User-Agent1")), "UTF-8");
        // The & on both sides keep the match to the whole id, 100001, the first user registered on
        // this server.
        assertTrue(query, query.contains("&user_id=100001&"));
    }

    @Test
    public void securityQuestionAfterLoginGoesOnWithTheRightAnswer() throws Exception {
        // --question-users limits the question to the listed phone, which is the one registered
        // next, so the question comes right after login.
        start("--question", "First pet?=Rex", "--question-users", "13800000061");
        signUpByPhone("13800000061");
        assertTrue(phone.top() instanceof WeltatraGameQuestionActivity);
        assertTrue(phone.screen().contains("\"First pet?\""));
        phone.type("niuviewid_edt_input_answer", "Max");
        phone.click("niuviewid_btn_submit_answer");
        // For a wrong answer, the test checks only that the toast contains "1".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));
        phone.type("niuviewid_edt_input_answer", "Rex");
        phone.click("niuviewid_btn_submit_answer");
        assertEquals("callback 66173012", lastCallback().substring(0, 17));
        assertFalse(phone.top() instanceof WeltatraGameQuestionActivity);
    }

    @Test
    public void timedSecurityQuestionLocksAfterSixWrongAnswersAndOffersLogout() throws Exception {
        // --question-in 30 delays the question for 30 seconds after login, so it is not on top
        // right away.
        start("--question", "First pet?=Rex", "--question-in", "30");
        signUpByPhone("13800000071");
        assertFalse(phone.top() instanceof WeltatraGameQuestionActivity);
        // Moves the main looper's clock on by 30 seconds, which runs the delayed post that opens
        // the question.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        phone.settle();
        // After the sixth wrong answer the submit button is gone, and only logout is offered,
        // which reports 66173001.
        for (int i = 0; i < 6; i++) {
            phone.type("niuviewid_edt_input_answer", "Max");
            phone.click("niuviewid_btn_submit_answer");
        }
        assertFalse(phone.screen().contains("niuviewid_btn_submit_answer"));
        phone.click("niuviewid_btn_logout");
        assertEquals("callback 66173001", lastCallback().substring(0, 17));
    }
}
