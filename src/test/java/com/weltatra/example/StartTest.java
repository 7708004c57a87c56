/*
 * Robolectric tests drive the example game's start through the phone helper from GameTest and
 * check what reaches ExampleGameActivity.CALLBACKS or the screen. Each test except the no-network
 * one calls serve(...) before phone.startGame(). The no-network test instead empties the shadow
 * ConnectivityManager. The tests cover an init with no notice, a notice that holds back the init
 * callback until it is closed, a notice link that no app can open, and the exit dialog's cancel
 * button.
 */
package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.weltatra.android.sdk.activity.WeltatraGameNoticeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** The start: init, the notice, init without the server and exit, as the example game calls them. */
public class StartTest extends GameTest {
    @Test
    public void initWithNothingAnnouncedTellsTheGameItIsReady() throws Exception {
        serve();
        phone.startGame();
        // "callback 66173005" is 17 characters long, so substring(0, 17) keeps only the code and
        // ignores anything the callback carries after it.
        assertEquals("callback 66173005", ExampleGameActivity.CALLBACKS.get(0).substring(0, 17));
    }

    @Test
    public void announcedNoticeShowsAndClosingItFinishesInit() throws Exception {
        serve("--notice", "Maintenance tonight");
        phone.startGame();
        assertEquals(WeltatraGameNoticeActivity.class, phone.top().getClass());
        // While the notice is on top, no callback has arrived yet; the one checked below appears
        // only after the close view is clicked.
        assertTrue(ExampleGameActivity.CALLBACKS.isEmpty());
        phone.click("niuviewid_mCloseView_view_notice");
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
        assertEquals("callback 66173005", ExampleGameActivity.CALLBACKS.get(0).substring(0, 17));
    }

    @Test
    public void noticeLinkThatNoAppOpensIsToldAndTheNoticeStays() throws Exception {
        serve("--notice", "Maintenance tonight");
        phone.startGame();
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no declared activity resolves, instead of quietly recording it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a phone: no app, no start
        WebView page = (WebView) phone.find("niuviewid_web_container");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/chat"); // a tap on the link
        phone.settle();
        assertEquals("没有可以打开此链接的应用", ShadowToast.getTextOfLatestToast());
        assertEquals(WeltatraGameNoticeActivity.class, phone.top().getClass());
    }

    @Test
    public void initWithoutANetworkGivesTheErrorCallbackWithTheCodesMessage() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active NetworkInfo makes the app see no connection, and serve() is not called in
        // this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.startGame();
        // The expected text is looked up by resource name at run time, so the assertion follows
        // whatever the string resource holds.
        String message = app.getString(app.getResources().getIdentifier("niustring_hint_has_not_network", "string", app.getPackageName()));
        // Unlike the success tests, this compares the whole entry: the code, then the resource
        // message inside "{=" and "}".
        assertEquals("callback 66173008 {=" + message + "}", ExampleGameActivity.CALLBACKS.get(0));
    }

    @Test
    public void exitAsksWithTheAppNameAndCancelLetsTheGameGoOn() throws Exception {
        serve();
        phone.startGame();
        WeltatraSuper.getInstance().doExitGame(phone.game());
        phone.settle();
        // phone.screen() is also the assertion message, so a failure prints what was on screen.
        assertTrue(phone.screen(), phone.screen().contains("Weltatra Example"));
        phone.click("niuviewid_dialog_btn_cannel");
        // Once cancel is clicked, the dialog's confirm button is gone and the game activity is
        // still running.
        assertFalse(phone.screen().contains("niuviewid_dialog_btn_sure"));
        assertFalse(phone.game().isFinishing());
    }
}
