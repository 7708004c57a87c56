package com.weltatra.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltatra.android.sdk.activity.WeltatraGameAcountCenterActivity;
import com.weltatra.android.sdk.activity.WeltatraGameGridMenuActivity;
import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.activity.WeltatraGameMessageActivity;
import com.weltatra.android.sdk.activity.WeltatraGameQuestionActivity;
import com.weltatra.android.sdk.activity.WeltatraGameUpdateGuestActivity;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the SDK screens and sends the close, float-menu and logout broadcasts that the screens,
 * the menu service and the game listen for.
 */
public class ActivityBroadcaster {

    // Every SDK screen reads its flag from "APPAAME_flag"; a non-activity context needs a new task.
    private static void launch(Context ctx, Intent intent, String flag) {
        intent.putExtra("APPAAME_flag", flag);
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws
        // an AndroidRuntimeException.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    // Menu actions as WeltatraGameMenuService.registerMenuActions builds them.
    private static void sendMenuAction(Context ctx, String postfix) {
        // For package "a.b" and postfix "START_MENU_POSTFIX" the action is
        // "a.b.NIUNIUGAME_ACTION_START_MENU_POSTFIX". setPackage limits delivery to this app.
        ctx.sendBroadcast(new Intent(ctx.getPackageName() + ".NIUNIUGAME_ACTION_" + postfix).setPackage(ctx.getPackageName()));
    }

    /**
     * Extras go in as strings, and a null map adds none. The flag is put last, so an
     * "APPAAME_flag" key in extras is overwritten.
     */
    public static void startActivity(Context ctx, Class<?> cls, String flag, HashMap<String, String> extras) {
        Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        launch(ctx, intent, flag);
    }

    // Title and type are not read by the web screen.
    public static void openWebPage(Context ctx, String title, String url, String flag, String type) {
        launch(ctx, new Intent(ctx, WeltatraGameMessageActivity.class).putExtra("APPAAME_url", url), flag);
    }

    /**
     * Same as openWebPage; title and type are dropped here too.
     */
    public static void openWebActivity(Context ctx, String title, String url, String flag, String type) { openWebPage(ctx, title, url, flag, type); }

    public static void openWebUrl(Context ctx, String title, String url, String flag, String type) { openWebPage(ctx, title, url, flag, type); }

    /**
     * pkg is not used.
     */
    public static void openAccountCenter(Context ctx, String flag, String pkg) {
        launch(ctx, new Intent(ctx, WeltatraGameAcountCenterActivity.class), flag);
    }

    public static void openAccountPage(Context ctx, String flag, String pkg) { openAccountCenter(ctx, flag, pkg); }

    // The result comes back on action (code 37); price and count travel as strings, as the screen parses them.
    public static void openPayCenter(Context ctx, String action, String pkg, String goodsId, String cpOrderId, int price, int count) {
        Intent intent = new Intent(ctx, WeltatraGameVoucherActivity.class);
        intent.putExtra(WeltatraGame.KEY_GOODS_ID, goodsId);
        intent.putExtra(WeltatraGame.KEY_CP_ORDER_ID, cpOrderId);
        intent.putExtra("WELTATRA_TYPE", "game_type");
        intent.putExtra("GOOD_PRICE", String.valueOf(price));
        intent.putExtra("GOOD_COUNT", String.valueOf(count));
        // The action is passed as the screen flag, so the screen reads it from "APPAAME_flag".
        launch(ctx, intent, action);
    }

    public static void showQuestion(Context ctx, String type, String flag) {
        launch(ctx, new Intent(ctx, WeltatraGameQuestionActivity.class).putExtra("WELTATRA_TYPE", type), flag);
    }

    public static void sendMenuFlag(Context ctx, String flag) {
        launch(ctx, new Intent(ctx, WeltatraGameGridMenuActivity.class), flag);
    }

    /**
     * pkg is not used.
     */
    public static void sendUpdateAccountBroadcast(Context ctx, String flag, String pkg) {
        launch(ctx, new Intent(ctx, WeltatraGameUpdateGuestActivity.class), flag);
    }

    // Closes the open screens, then logs in again from the menu ("flag_menu" reports a switch as 36).
    public static void switchAccount(Context ctx, String closeFlag, String pkg) {
        // closeFlag and pkg are not used. The close goes out before the login screen is started.
        sendCloseBroadcast(ctx);
        launch(ctx, new Intent(ctx, WeltatraGameLoginActivity.class), "flag_menu");
    }

    public static void sendCloseBroadcast(Context ctx) {
        // The flag equals the close action itself, which every SDK screen finishes on.
        notifyBackToGame(ctx, WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU"));
    }

    public static void closeFloatingMenu(Context ctx) { sendCloseBroadcast(ctx); }

    // The SDK screens opened with this flag finish on it (WeltatraGameBaseActivity's closeReceiver);
    // sendCloseBroadcast's flag, the close action itself, finishes every SDK screen.
    public static void notifyBackToGame(Context ctx, String flag) {
        // The action is always the close action, so which screens finish depends only on the
        // APPAAME_CLOSEFLAG extra.
        ctx.sendBroadcast(new Intent(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU"))
                .setPackage(ctx.getPackageName()).putExtra("APPAAME_CLOSEFLAG", flag));
    }

    public static void returnToGame(Context ctx, String flag) { notifyBackToGame(ctx, flag); }

    public static void notifyMenuClosed(Context ctx, String flag) { notifyBackToGame(ctx, flag); }

    public static void closeActivity(Context ctx, String flag) { notifyBackToGame(ctx, flag); }

    public static void onLoginSuccess(Context ctx, String flag) { notifyBackToGame(ctx, flag); }

    // The only start of the float-menu service.
    public static void initMenu(Context ctx, String pkg) {
        // Calling this while the service runs makes no second instance; the running service gets
        // the intent again in onStartCommand.
        ctx.startService(new Intent(ctx, WeltatraGameMenuService.class).putExtra("APPAAME_PACKAGENAME", pkg));
    }

    // Restarts a stopped service; it shows the menu itself once started, as menuRequested is set.
    public static void showMenu(Context ctx) {
        AccountManager.getInstance().setMenuRequested(true);
        if (!ActivityHelper.isServiceRunning(WeltatraGameMenuService.class.getName())) {
            initMenu(ctx, ctx.getPackageName());
        }
        // Sent either way. A service that is still starting relies on menuRequested instead.
        sendMenuAction(ctx, "START_MENU_POSTFIX");
    }

    public static void startListening(Context ctx) { showMenu(ctx); }

    public static void onIdVerifyFinished(Context ctx) { showMenu(ctx); }

    public static void hideMenu(Context ctx) {
        sendMenuAction(ctx, "MENU_PAUSE_START_POSTFIX");
    }

    public static void hideFloatWindow(Context ctx) { hideMenu(ctx); }

    public static void onActivityResumed(Context ctx) { hideMenu(ctx); }

    public static void showFloatWindow(Context ctx) {
        sendMenuAction(ctx, "MENU_SHOW_START_POSTFIX");
    }

    // Stopping the service removes the menu (onDestroy).
    public static void closeMenu(Context ctx) {
        // Stopping a service that is not running does nothing.
        ctx.stopService(new Intent(ctx, WeltatraGameMenuService.class));
    }

    public static void notifyOrientationChange(Context ctx) {
        sendMenuAction(ctx, "SCREENORIENTATION_CHANGE");
    }

    // Result on pkg + "_GAMESDK_ACTION_LOGOUT": 6 after logging out, 38 when nobody was logged in.
    public static void sendLogoutBroadcast(Context ctx, String flag, String pkg, String msg) {
        // flag is not used. For pkg "a.b" the action is "a.b_GAMESDK_ACTION_LOGOUT".
        String action = pkg.concat("_GAMESDK_ACTION_LOGOUT");
        if (WeltatraGame.getInstance().isLogined()) {
            // Both the current and the last-login user are cleared before the screens close and
            // the result goes out.
            AccountManager.getInstance().clearCurrentUser();
            AccountManager.getInstance().clearLastLoginUser();
            hideMenu(ctx);
            sendCloseBroadcast(ctx);
            ActivityHelper.showToast(msg);
            ActivityHelper.sendBroadcast(action, WeltatraGameCode.LOGOUTSUCCESS, ctx);
        } else {
            ActivityHelper.sendBroadcast(action, WeltatraGameCode.LOGOUTFAIL_NOTLOGIN, ctx);
        }
    }

    public static void logout(Context ctx, String flag, String pkg, String msg) { sendLogoutBroadcast(ctx, flag, pkg, msg); }

    public static void sendBroadcast(Context ctx, String flag, String pkg, String msg) { sendLogoutBroadcast(ctx, flag, pkg, msg); }

    // Nothing in the tree tells what this hands the user to; the callers save the user themselves.
    public static void sendUserInfo(UserInfo info) {
    }

    public static void handleExchangeLogin(UserInfo info) { sendUserInfo(info); }

    /**
     * flag and password are not used.
     */
    public static void handleEmailLogin(UserInfo info, String flag, String password) { sendUserInfo(info); }

    // Nothing in the tree tells what follows a login result here.
    public static void startAction(Context ctx, String action) {
    }
}
