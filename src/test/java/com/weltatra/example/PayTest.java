/*
 * Checks paying from the example game as a signed-in user, one test per pay method or failure
 * path. signIn starts the server, registers one phone user, closes the tip that login shows and
 * clears the recorded callbacks, so each test sees only what paying produces. pay opens the
 * payment centre with the amount 600 and order CP1. phone.js then calls the page's JavaScript pay
 * functions. Outcomes are read from the top activity's class, the text of the result screen,
 * toasts and the exact list of callbacks.
 */
package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** Paying from the example game as a signed-in user: each pay method of the payment centre to the game's result. */
public class PayTest extends GameTest {
    /**
     * The callback expected for order CP1 whenever a pay fails or is abandoned. Its orderid comes
     * from the "CP1" that pay passes.
     */
    private static final String FAILED = "callback 66173013 {={\"codetype\":31,\"orderid\":\"CP1\"}}";
    /**
     * The same static list the example game appends to. signIn clears it after login, so only pay
     * callbacks remain.
     */
    private final List<String> callbacks = ExampleGameActivity.CALLBACKS;
    /** Starts the game and registers with a phone number and its SMS code on the login screen. */
    private void signIn(String... options) throws Exception {
        serve(options);
        phone.startGame();
        signUpByPhone("13800138000");
        // Closes the tip dialog that the first login shows, so the payment screen can come to the
        // top.
        phone.click("niuviewid_dialog_btn_sure");
        callbacks.clear();
    }

    private void pay(String goods) {
        // The goods code is passed through unchanged. The empty-code test relies on the SDK
        // refusing "" before any screen opens.
        WeltatraSuper.getInstance().pay(phone.game(), ExampleSession.payParams(goods, 600, "CP1"));
        phone.settle();
    }

    @Test
    public void alipayUnpaidShowsThePayFailedScreen() throws Exception {
        signIn();
        pay("G1");
        // PayTask reports unpaid unless answerPaidForTest(true) has been called, so this test gets
        // the failure screen and FAILED.
        phone.js("onpay", "G1");
        assertEquals(WeltatraGameVoucherResultActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("\"支付失败\""));
        assertEquals(List.of(FAILED), callbacks);
    }

    @Test
    public void alipayPaidShowsThePaymentCompleteScreenAndTellsTheGame() throws Exception {
        signIn();
        pay("G1");
        PayTask.answerPaidForTest(true);
        try {
            phone.js("onpay", "G1");
            assertEquals(WeltatraGameVoucherResultActivity.class, phone.top().getClass());
            assertTrue(phone.screen(), phone.screen().contains("\"支付成功\""));
            assertEquals(List.of("callback 66173003 {={\"codetype\":30,\"orderid\":\"CP1\"}}"), callbacks);
        } finally {
            // Put back in finally, so the paid answer is reset whether or not the assertions above
            // pass.
            PayTask.answerPaidForTest(false);
        }
    }

    @Test
    public void aSecondPayWithItsOwnListenerGetsItsResult() throws Exception {
        signIn();
        pay("G1");
        phone.js("onpay", "G1");
        List<Integer> codes = new ArrayList<>();
        // A second entry into the payment centre with its own listener. Its result, 37, goes only
        // to that listener, and the game's list still holds just the first FAILED.
        WeltatraGame.getInstance().enterPaymentCenter(phone.game(), "G1", "CP2", 6, 1, (code, data) -> codes.add(code));
        phone.settle();
        phone.js("onpay", "G1");
        assertEquals(List.of(37), codes);
        assertEquals(List.of(FAILED), callbacks);
    }

    @Test
    public void alipayOrderSignedWithAnotherKeyIsRefused() throws Exception {
        // With another app key, the order's signature does not match. The SDK shows a toast, stays
        // on the payment screen and calls nothing back.
        signIn("--app-key", "another-key");
        pay("G1");
        phone.js("onpay", "G1");
        assertEquals("订单数据有误", ShadowToast.getTextOfLatestToast());
        assertEquals(WeltatraGameVoucherActivity.class, phone.top().getClass());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void weChatAndQqWalletUnpaidGiveTheFailure() throws Exception {
        signIn();
        // Each wallet adds FAILED and then, after its back-to-game button, a 66173012 line, which
        // is why four entries are expected.
        for (String method : new String[] {"wx_pay", "qq_pay"}) {
            pay("G1");
            phone.js(method, "G1");
            assertTrue(phone.screen(), phone.screen().contains("用户取消"));
            phone.click("niuviewid_btn_pay_fail_result_goto_game");
        }
        assertEquals(List.of(FAILED, "callback 66173012 {=返回游戏}", FAILED, "callback 66173012 {=返回游戏}"), callbacks);
    }

    @Test
    public void coinsAreDebitedOnceConfirmedAndTooFewFail() throws Exception {
        signIn("--coins", "10");
        pay("G1");
        // Pays 6 of the 10 coins that --coins gives. Clicking niuviewid_dialog_btn_cannel on the
        // confirmation is what the test expects to report success with codetype 30.
        phone.js("nnb_pay", "G1", "6");
        assertTrue(phone.screen(), phone.screen().contains("\"确定使用6牛币支付此订单吗？\""));
        phone.click("niuviewid_dialog_btn_cannel");
        assertEquals(List.of("callback 66173003 {={\"codetype\":30,\"orderid\":\"CP1\"}}"), callbacks);
        phone.click("niuviewid_btn_pay_success_result_goto_game");
        callbacks.clear();
        pay("G1");
        // After the first debit, 4 of the 10 coins remain, fewer than 6, and the test expects
        // FAILED as the first callback.
        phone.js("nd_pay", "G1", "6");
        phone.click("niuviewid_dialog_btn_cannel");
        assertEquals(FAILED, callbacks.get(0));
    }

    @Test
    public void pageCompletedWebPayIsReportedAndTheGameGoesOn() throws Exception {
        signIn();
        pay("G1");
        phone.js("onpaywapcomplete", "W9");
        // A page-completed web pay is not called back to the game but broadcast. The test picks
        // the broadcast whose APPAAME_CODE is 37. get() throws if there is none.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra("APPAAME_CODE", 0) == 37).findFirst().get();
        assertEquals(27, report.getIntExtra("key_type", 0));
        assertEquals("W9", report.getStringExtra("ordercode"));
        // Returning from the page gives the game only the back-to-game callback, with no pay
        // result.
        phone.js("goto_game");
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
        assertEquals(List.of("callback 66173012 {=返回游戏}"), callbacks);
    }

    @Test
    public void backingOutOfThePaymentScreenFails() throws Exception {
        signIn();
        pay("G1");
        assertEquals(WeltatraGameVoucherActivity.class, phone.top().getClass());
        phone.click("niuviewid_mLeftView_view_titlebar");
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
        assertEquals(List.of(FAILED), callbacks);
    }

    @Test
    public void securityQuestionAnsweredDuringPaymentLeavesThePaymentScreenToItsResult() throws Exception {
        signIn("--question", "First pet?=Rex", "--question-in", "30");
        pay("G1");
        // Lets the question scheduled by --question-in come up over the payment screen. A right
        // answer leaves the payment screen on top, and backing out of it still reports FAILED.
        phone.idle(30);
        phone.type("niuviewid_edt_input_answer", "Rex");
        phone.click("niuviewid_btn_submit_answer");
        assertEquals(WeltatraGameVoucherActivity.class, phone.top().getClass());
        phone.click("niuviewid_mLeftView_view_titlebar");
        assertEquals(FAILED, callbacks.get(callbacks.size() - 1));
    }

    @Test
    public void emptyGoodsCodeOpensNoPaymentScreen() throws Exception {
        signIn();
        // An empty goods code stops at a toast: no payment screen and no callback.
        pay("");
        assertEquals("缺少商品ID", ShadowToast.getTextOfLatestToast());
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
        assertTrue(callbacks.isEmpty());
    }
}
