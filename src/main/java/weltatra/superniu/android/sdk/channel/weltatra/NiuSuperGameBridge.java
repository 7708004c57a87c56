/*
 * Routes a host game's calls to the WeltatraGame SDK and turns that SDK's result codes into
 * callbacks on one NiuSuperSDKListener. Along the way it forwards login, role, order and purchase
 * events to the AppLog, GameReportHelper, GDTAction/ActionUtils, Tracking and TalkingDataAppCpa
 * reporters. initSdk must run first: it stores the listener, context and orientation in static
 * fields and builds the WeltatraGameInfo that startGameInit hands to WeltatraGame.init. Only after
 * INITCOMPLETE is the shared gameCallback registered and login allowed to proceed. Payment
 * parameters are kept in a static field from startPaymentCenter until the secure PAYCOMPLETE
 * callback reads them for reporting and clears them, while user and role data flow into SdkState
 * and PayLauncher.
 */
package weltatra.superniu.android.sdk.channel.weltatra;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import weltatra.superniu.android.sdk.data.SdkState;
import weltatra.superniu.android.sdk.pay.PayLauncher;
import weltatra.superniu.android.sdk.util.DeviceInfo;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.PreferenceStore;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

import org.json.JSONException;
import org.json.JSONObject;

public class NiuSuperGameBridge {
    /**
     * Created by getInstance on its first call; later calls return the same object.
     */
    private static NiuSuperGameBridge instance;
    /**
     * Set by initSdk and later used by startGameInit and by the login handler to show the logo
     * button, so both depend on initSdk having run.
     */
    private static Context appContext;
    /**
     * Holds the value passed to initSdk, starting as ORIENTATION_UNDEFINED, and is returned by
     * getOrientation.
     */
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Receives every toast code through showToast; it is static, so initSdk or setListener replace
     * it for all callers, and it must be set before any callback arrives.
     */
    public static NiuSuperSDKListener listener;

    /**
     * The order of the last payment started, stored by startPaymentCenter and cleared once a
     * secure payment completion has been reported.
     */
    private static NiuSuperPayParams payParams;

    /**
     * One handler for every message after init: it becomes the SDK message callback on
     * INITCOMPLETE and is also passed to login, logout and enterPaymentCenter, so each code is
     * handled here whichever call produced it.
     */
    static OnProcessListener gameCallback = new OnProcessListener() {
        @Override
        public void finishProcess(int message, Bundle data) {

            if (WeltatraGameCode.PAYCOMPLETE == message) {
                // For example, key_type 1 and ordercode A1 give {"codetype":1,"orderid":"A1"}; the
                // same text goes to either the order toast or the warning toast.
                String msg = "{\"codetype\":" + data.getInt("key_type")
                        + ",\"orderid\":\"" + data.getString("ordercode") + "\"" + "}";
                int code = data.getInt("key_type");
                if (WeltatraGameCode.PAYTYPE_SECURE == code) {
                    getInstance().showOrderToast(msg);
                    String id = data.getString("ordercode");
                    // The TalkingData pay event is sent only when the completed order id matches
                    // the stored one, and its amount is pay amount times multiple without the
                    // division by 100 used below.
                    if(payParams.getNiuOrderId().equals(id)) {
                        int amount = payParams.getPayAmount() * payParams.getGoodMultiple();
                        TalkingDataAppCpa.onPay(payParams.getUserId(), payParams.getNiuOrderId(), amount, "", "");
                    }
                    // Integer division drops the remainder: pay amount 650 with multiple 2 gives
                    // 1300 / 100 = 13.
                    int totalAmount = payParams.getGoodMultiple() * payParams.getPayAmount() / 100;
                    int reportAmount;
                    // unless the flag is "0", the reported amount is capped by a value picked from a fixed list
                    if (!DeviceInfo.getReportFlag(DeviceInfo.getContext()).equals("0")) {
                        int[] caps = {1, 6, 25, 30, 40, 50, 68};
                        // The index is the current epoch seconds modulo 7, so the cap changes
                        // every second; with remainder 3 the cap is 30, a total of 13 stays 13 and
                        // a total of 45 is reported as 30.
                        reportAmount = caps[(int) (System.currentTimeMillis() / 1000L % caps.length)];
                        if (totalAmount <= reportAmount) {
                            reportAmount = totalAmount;
                        }
                    } else {
                        reportAmount = totalAmount;
                    }
                    // ActionUtils receives the reported amount multiplied back by 100, while
                    // GameReportHelper below receives it as is.
                    ActionUtils.onPurchase(payParams.getCurrencyName(), payParams.getCurrencyName(), payParams.getGoodCode(),
                            payParams.getGoodMultiple() * payParams.getGoodCount(), "", "", reportAmount * 100, true);
                    GameReportHelper.onEventPurchase(payParams.getCurrencyName(), DeviceInfo.getGameId() + "", payParams.getNiuOrderId(),
                            1, SdkState.getInstance().getChannelName(), "", true, reportAmount);
                    // Tracking gets the total computed the same way as totalAmount, without the
                    // cap.
                    Tracking.setPayment(payParams.getNiuOrderId(), "SDK", "",
                            payParams.getGoodMultiple() * payParams.getPayAmount() / 100);
                    // Clearing here ties the stored order to one completion report; a new
                    // startPaymentCenter call must store params again.
                    NiuSuperGameBridge.payParams = null;
                } else if (WeltatraGameCode.PAYSECURE_FAIL == code) {
                    getInstance().showWarningToast(msg);
                }
            } else if (WeltatraGameCode.LOGOUTSUCCESS == message) {
                // The AppLog user id is reset before the logout toast is sent and the SdkState
                // user is cleared.
                AppLog.setUserUniqueID(null);
                NiuSuperGameBridge.getInstance().onLogoutSuccess();
            } else if (WeltatraGameCode.BACKTOGAME == message) {
                NiuSuperGameBridge.getInstance().showGoBackGameToast();
            } else if (WeltatraGameCode.LOGINSUCCESS == message || WeltatraGameCode.SWITCHACCOUNT == message) { // a login, or a sign-in as another user from the menu
                // User details come from WeltatraGame itself rather than from the Bundle, and are
                // copied into SdkState before onLoginSuccess notifies the listener.
                WeltatraGameUserInfo userInfo = WeltatraGame.getInstance().getUserInfo();
                NiuSuperGameBridge.getInstance().setUserInfo(userInfo.getUserId(), userInfo.getUserToken(), userInfo.getNickName(), userInfo.isVerify(), userInfo.getUserAge());
                NiuSuperGameBridge.getInstance().onLoginSuccess();
                WeltatraGame.getInstance().showLogoButton(appContext);
                TalkingDataAppCpa.onLogin(userInfo.getUserId());

                // The GameReportHelper register event is sent on every login or account switch,
                // while the ActionUtils register event below depends on the stored flag.
                GameReportHelper.onEventRegister(SdkState.getInstance().getChannelName(), true);
                AppLog.setUserUniqueID(userInfo.getUserId());
                Tracking.setRegisterWithAccountID(userInfo.getUserId());
                Tracking.setLoginSuccessBusiness(userInfo.getUserId());
                GDTAction.setUserUniqueId(userInfo.getUserId());

                // Only the values Guest and Phone produce a register event; the key is then
                // emptied, so the next login sends none unless it is set again.
                String strKey = PreferenceStore.getInstance().getString("isRegister", "");
                if (strKey.equals("Guest")) {
                    ActionUtils.onRegister("Guest", true);
                }else if(strKey.equals("Phone")){
                    ActionUtils.onRegister("Phone", true);
                }
                PreferenceStore.getInstance().putString("isRegister", "");

                ActionUtils.onLogin("Login", true);
            } else if (WeltatraGameCode.ERROR == message) {
                NiuSuperGameBridge.getInstance().showErrorToast(data.getString("key_error_message"));
            }
        }
    };


    /**
     * Built in initSdk from DeviceInfo's app id and key, not from the appId and appKey arguments,
     * which go to SdkState; initGameSdk passes it to WeltatraGame.init.
     */
    WeltatraGameInfo gameInfo;

    /**
     * Set only in the INITCOMPLETE branch; until then login does nothing but log.
     */
    private boolean initialized = false;
    /**
     * Makes initAppLog run once, on the first login call rather than during initSdk.
     */
    private boolean appLogInitialized = false;


    public static NiuSuperGameBridge getInstance() {
        if (instance == null) {
            instance = new NiuSuperGameBridge();
        }
        return instance;
    }

    /**
     * The lifecycle methods below each forward to the matching WeltatraGame method, so the host
     * activity should call each one from its corresponding callback.
     */
    public void onCreate(Context context) {
        WeltatraGame.getInstance().onCreate(context);
    }

    public void onConfigurationChanged(Configuration configuration) {
        WeltatraGame.getInstance().onConfigurationChanged(configuration);
    }

    public void onStop(Context context) {
        WeltatraGame.getInstance().onStop(context);
    }

    public void onDestroy(Context context) {
        WeltatraGame.getInstance().onDestroy(context);
    }

    public void onResume(Context context) {
        // START_APP is logged on every resume, not only the first.
        GDTAction.logAction("START_APP");
        WeltatraGame.getInstance().onResume(context);
    }

    public void onPause(Context context) {
        WeltatraGame.getInstance().onPause(context);
    }

    public void onStart(Context context) {
        WeltatraGame.getInstance().onStart(context);
    }

    public void onRestart(Context context) {
        WeltatraGame.getInstance().onRestart(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WeltatraGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        WeltatraGame.getInstance().onNewIntent(intent);
    }

    /**
     * Must come before startGameInit and login, because it fills the static context, listener and
     * orientation and builds gameInfo; it does not start WeltatraGame itself.
     */
    public void initSdk(Context context, int appId, String appKey, int orientation, NiuSuperSDKListener retCallback) {
        DeviceInfo.init(context);
        listener = retCallback;
        NiuSuperGameBridge.orientation = orientation;
        SdkState.getInstance().setAppId(appId);
        SdkState.getInstance().setAppKey(appKey);
        SdkState.getInstance().setExtraData("");
        SdkState.getInstance().setLoggedIn(false);

        appContext = context;
        TalkingDataAppCpa.init(context, DeviceInfo.getTalkingDataAppId(context), DeviceInfo.getChannel(context));
        WeltatraGame.getInstance().setScreenOrientation(NiuSuperGameBridge.orientation);
        WeltatraGame.getInstance().setShowLog(true);
        gameInfo = new WeltatraGameInfo();
        gameInfo.setCtx(appContext);
        // Integer.parseInt throws NumberFormatException if the configured app id is not a decimal
        // integer.
        gameInfo.setAppId(Integer.parseInt(DeviceInfo.getAppId(context)));
        gameInfo.setAppKey(DeviceInfo.getAppKey(context));

        PayLauncher.init(appContext);
    }

    public void initAppLog(Context context) {
        // The config takes DeviceInfo's AppLog id and channel; login calls this lazily the first
        // time it runs.
        InitConfig config = new InitConfig(DeviceInfo.getAppLogId(context), DeviceInfo.getChannel(context));
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(false);
        AppLog.init(context, config);
    }

    private void initTracking(Context context) {
        Tracking.initWithKeyAndChannelId(context, DeviceInfo.getTrackingAppKey(context), DeviceInfo.getChannel(context));
    }

    /**
     * Init uses its own listener: on INITCOMPLETE it marks the bridge initialized, hands later
     * messages to gameCallback and only then starts Tracking.
     */
    private void initGameSdk(final Context context) {
        WeltatraGame.getInstance().init(gameInfo,
                new OnProcessListener() {
                    @Override
                    public void finishProcess(int message, Bundle data) {
                        if (WeltatraGameCode.INITCOMPLETE == message) {
                            LogUtils.i("WeltatraChannelHelper", "");
                            NiuSuperGameBridge.this.showInitSuccessToast();
                            initialized = true;
                            WeltatraGame.getInstance().setMessageCallBack(gameCallback);
                            initTracking(context);
                        } else if (WeltatraGameCode.UPDATEVERSION_FORCE_DOWNING == message) {
                            showForceUpdateToast();
                        } else if (WeltatraGameCode.UPDATEVERSION_UNMOUNTED_SDCARD == message) {
                            showErrorToast("");
                        } else if (WeltatraGameCode.ERROR == message) {
                            showErrorToast(data.getString("key_error_message"));
                        }
                    }
                });
    }

    /**
     * Depends on initSdk, since it passes the stored appContext and the gameInfo built there.
     */
    public void startGameInit() {
        initGameSdk(appContext);
    }

    public void setListener(NiuSuperSDKListener retCallback) {
        listener = retCallback;
    }

    /**
     * Three outcomes: before init only a log line is written; when already logged in the success
     * toast repeats without a new login; otherwise the SDK login is posted to the main thread and
     * its result arrives in gameCallback.
     */
    public void login(final Context context) {
        if(!this.appLogInitialized) {
            initAppLog(context);
            appLogInitialized = true;
        }
        LogUtils.d("DoLogin", "login in " + context.getClass().getName());
        if (!this.initialized) {
            LogUtils.d("DoLogin", "can`t dologin berfore inited");
        } else if (isLogined()) {
            LogUtils.d("DoLogin", "account " + WeltatraGame.getInstance().getUserInfo().getUserId() + " is logined");
            onLoginSuccess();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    LogUtils.d("DoLogin", "do login");
                    WeltatraGame.getInstance().login(context, gameCallback);
                }
            });
        }
    }

    /**
     * Copies the logged-in user into SdkState, which onLogoutSuccess later empties with
     * SdkState.clearUser.
     */
    public void setUserInfo(String userId, String userToken, String nickName, boolean isVerify, int userAge) {
        SdkState.getInstance().setUserId(userId);
        SdkState.getInstance().setUserToken(userToken);
        SdkState.getInstance().setNickName(nickName);
        SdkState.getInstance().setVerified(isVerify);
        SdkState.getInstance().setUserAge(userAge);
    }

    /**
     * 支付的接口
     */
    public void submitPay(final Context context, final NiuSuperPayParams payParams, final boolean isRealPay, final String errorMsg) {
        // Runs on the main thread, and role and server info are set even when isRealPay is false
        // and only errorMsg is shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeltatraGame.getInstance().setPlayerAndServerInfo(payParams.getRoleId(),
                        payParams.getRoleName(),
                        payParams.getRoleLevel(),
                        payParams.getServerId(),
                        payParams.getServerName());
                if (isRealPay) {
                    NiuSuperGameBridge.this.startPaymentCenter(context, payParams);
                } else {
                    DeviceInfo.showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Reports the order to AppLog and Tracking before opening the payment center, then stores the
     * params for the secure PAYCOMPLETE branch of gameCallback.
     */
    private void startPaymentCenter(final Context context, final NiuSuperPayParams payParams) {
        try {
            JSONObject event = new JSONObject();
            event.put("UserId", SdkState.getInstance().getUserId());
            event.put("RoleId", payParams.getRoleId());
            event.put("RoleName", payParams.getRoleName());
            event.put("RoleLevel", payParams.getRoleLevel());
            event.put("ServerID", payParams.getServerId());
            event.put("ServerName", payParams.getServerName());
            event.put("content_id", payParams.getNiuOrderId());
            // Same integer arithmetic as the completion path: 650 times 2 divided by 100 gives 13.
            event.put("amount", payParams.getPayAmount() * payParams.getGoodMultiple() / 100);
            AppLog.onEventV3("satrtPay", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Tracking.setOrder(payParams.getNiuOrderId(), "", payParams.getPayAmount() * payParams.getGoodMultiple() / 100);
        WeltatraGame.getInstance().setPayExpandData(payParams.getPayExpandData());
        // Here only the pay amount is divided by 100 and the multiple is passed separately, so 650
        // becomes 6 with its remainder dropped.
        WeltatraGame.getInstance().enterPaymentCenter(context, payParams.getGoodCode(), payParams.getNiuOrderId(), payParams.getPayAmount() / 100, payParams.getGoodMultiple(), gameCallback);
        // Stored after entering the payment center, replacing any earlier order.
        NiuSuperGameBridge.payParams = payParams;
    }

    public void onBackPressed(Context activity) {
        WeltatraGame.getInstance().onBackPressed(activity);
    }

    /**
     * Posted to the main thread; it updates WeltatraGame and SdkState with the role, notifies
     * PayLauncher, then reports to ActionUtils and AppLog.
     */
    public void uploadRoleInfo(Context context, final NiuSuperUpLoadData data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeltatraGame.getInstance().setPlayerAndServerInfo(data.getRoleId(),
                        data.getRoleName(),
                        data.getRoleLevel(),
                        data.getServerID(),
                        data.getServerName());
                SdkState.getInstance().setRoleId(data.getRoleId());
                SdkState.getInstance().setRoleName(data.getRoleName());
                // SdkState keeps the role level as text.
                SdkState.getInstance().setRoleLevel("" + data.getRoleLevel());
                SdkState.getInstance().setServerId(data.getServerID());
                SdkState.getInstance().setServerName(data.getServerName());
                PayLauncher.onRoleInfoUpdated();

                // A create-role event goes out only for upload type 4 or 2, while the level update
                // is sent for every type.
                if(data.getUploadType() == 4 || data.getUploadType() == 2) {
                    ActionUtils.onCreateRole(data.getRoleName());
                }
                ActionUtils.onUpdateLevel(data.getRoleLevel());

                try {
                    JSONObject event = new JSONObject();
                    event.put("UserId", SdkState.getInstance().getUserId());
                    event.put("RoleId", data.getRoleId());
                    event.put("RoleName", data.getRoleName());
                    event.put("RoleLevel", data.getRoleLevel());
                    event.put("ServerID", data.getServerID());
                    event.put("ServerName", data.getServerName());
                    AppLog.onEventV3("setRoleInfo", event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void logout(Context context) {
        // Login state is checked through WeltatraSuper rather than this class's isLogined; when
        // not logged in, only a toast is shown.
        if (WeltatraSuper.getInstance().isLogined()) {
            WeltatraGame.getInstance().logout(context, gameCallback);
        } else {
            DeviceInfo.showToast("");
        }
    }

    public void doExitGame(Context context) {
        // Exiting goes through the SDK's back-press handling, not through finish.
        WeltatraGame.getInstance().onBackPressed(context);
    }

    /**
     * One flag drives SdkState logging, SdkState debug mode and WeltatraGame's log output; a null
     * Boolean throws on unboxing.
     */
    public void setLogEnabled(Boolean isLogEnable) {
        SdkState.getInstance().setLogEnabled(isLogEnable.booleanValue());
        SdkState.getInstance().setDebugEnabled(isLogEnable.booleanValue());
        WeltatraGame.getInstance().setShowLog(isLogEnable);
    }

    public boolean isLogined() {
        return WeltatraGame.getInstance().isLogined();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Each toast method sends a fixed numeric code, most with a localized string looked up by
     * resource name through DeviceInfo.
     */
    public void showGoBackGameToast() {
        showToast(66173012, DeviceInfo.getString(DeviceInfo.getStringId("niu_super_toast_gobackgame")));
    }

    public void showInitSuccessToast() {
        showToast(66173005, DeviceInfo.getString(DeviceInfo.getStringId("niu_super_toast_init_success")));
    }

    /**
     * Runs after a fresh login and also when login is called while already logged in, and
     * PayLauncher is told each time.
     */
    public void onLoginSuccess() {
        showToast(66173000, DeviceInfo.getString(DeviceInfo.getStringId("niu_super_toast_login_sucess")));
        PayLauncher.onLogin();
    }

    /**
     * PayLauncher is told before the user is removed from SdkState.
     */
    public void onLogoutSuccess() {
        PayLauncher.onLogout();
        showToast(66173001, DeviceInfo.getString(DeviceInfo.getStringId("niu_super_toast_logout_success")));
        SdkState.clearUser();
    }

    public void showErrorToast(String message) {
        showToast(66173008, message);
    }

    public void showForceUpdateToast() {
        showToast(66173007, DeviceInfo.getString(DeviceInfo.getStringId("niu_super_toast_update_force")));
    }

    public void showOrderToast(String message) {
        showToast(66173003, message);
    }

    public void showWarningToast(String message) {
        showToast(66173013, message);
    }

    public void finish(Context activity) {
        // Tracking is shut down after WeltatraGame finishes the activity.
        WeltatraGame.getInstance().finish(activity);
        Tracking.exitSdk();
    }

    public boolean canExit(Context activity) {
        // Returns false whatever activity is passed.
        return false;
    }

    private void showToast(int code, String message) {
        // Each toast ends here: the message is wrapped in a Bundle and delivered with its code to
        // the static listener, which initSdk or setListener must have set first.
        Bundle data4Receiver = new Bundle();
        data4Receiver.putString("", message);
        listener.finishProcess(code, data4Receiver);
    }
}
