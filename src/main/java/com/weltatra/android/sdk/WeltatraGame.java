/*
 * Gives a game one process-wide object for setup, login, logout, payment, the floating menu and
 * lifecycle hooks, and returns results through broadcasts. init sets the app identity and package
 * name, resolves the channel, drops earlier receivers and listeners, and then asks the server for
 * version and verification settings. Server replies are posted to one shared Handler, which shows
 * update prompts and notices, applies login results and runs the timed identity check. Each
 * operation registers a process receiver under the package name plus an action suffix, and its
 * result comes back when the SDK screens broadcast that action. Much of the state lives in the
 * AccountManager and PreferenceStore singletons, and init sets the package name that every action
 * string starts with.
 */
package com.weltatra.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.activity.WeltatraGameNoticeActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.AuthInfo;
import com.weltatra.android.sdk.model.AppConfig;
import com.weltatra.android.sdk.model.UpdateInfo;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.receiver.WeltatraGameProcessReceiver;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ApiClient;
import com.weltatra.android.sdk.util.ChannelUtils;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.ConfirmDialog;
import com.weltatra.android.sdk.util.FileStorage;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.PreferenceStore;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.SdkUtils;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.floatwindow.AppStateManager;
import com.weltatra.android.sdk.util.dialog.IdentityVerifyDialog;
import com.weltatra.android.sdk.util.dialog.NoticeDialog;
import com.weltatra.android.sdk.widget.FloatMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Main entry point of the SDK. This class is a singleton design and one and only one instance
 * of this class will in the app process space.
 */
public class WeltatraGame {

    public static final String TAG = WeltatraGame.class.getSimpleName();
    // Intent传参
    public static final String TYPE = "key_type";
    /**
     * Bundle key under which sendErrorBroadcast puts the failure text that goes with a
     * WeltatraGameCode.ERROR result on the init action.
     */
    public static final String ERROR_MESSAGE = "key_error_message";
    public static final String MENUITEM_NAME = "MENUITEM_NAME";
    // 参数key
    public static final String KEY_GOODS_ID = "goodsid";
    public static final String KEY_ADSID = "ads_id";
    public static final String KEY_CP_ORDER_ID = "cp_order_id";
    public static final String KEY_ORDER_CODE = "ordercode";
    public static final String KEY_PAY_URL = "NNPAYURL";
    /**
     * getScreenOrientation passes through only the values 0, 1, 6 and 7 and returns LANDSCAPE for
     * anything else. setScreenOrientation stores SENSOR_LANDSCAPE when it is given LANDSCAPE.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;//全局方向
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;//全局方向
    /**
     * These corner codes are meant for setLogoButtonInitDuckPosition, which stores whatever int it
     * gets without checking it against 1 to 4.
     */
    public static final int DUCKPOSITION_LEFTTOP = 1;//悬浮小鸭位置-左上角
    public static final int DUCKPOSITION_LEFTBOTTOM = 2;//悬浮小鸭位置-左下角
    public static final int DUCKPOSITION_RIGHTTOP = 3;//悬浮小鸭位置-右上角
    public static final int DUCKPOSITION_RIGHTBOTTOM = 4;//悬浮小鸭位置-右下角
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;//全局方向
    public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 7;//全局方向
    /**
     * The pattern produces a 17-character digit string down to milliseconds: 4 year, 2 month, 2
     * day, 2 hour, 2 minute, 2 second and 3 millisecond digits.
     */
    public static final String FORMAT_TIME_STAMP = "yyyyMMddHHmmssSSS";
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static WeltatraGame instance = null;
    /**
     * Maps each action string to the one receiver registered for it. registerProcessReceiver never
     * overwrites an entry, and clearRegistrations unregisters every entry and empties the map.
     */
    private static HashMap<String, WeltatraGameProcessReceiver> receivers = new HashMap<>();
    /**
     * Game message callbacks. The relay built in registerMessageReceiver calls each one, in
     * insertion order, whenever the message action is broadcast.
     */
    private static ArrayList<OnProcessListener> listeners = new ArrayList<>();

    /**
     * 根据配置获取渠道号
     *
     * @param context        用于读取AndroidManifest.xml中的渠道号
     * @param defaultChannel 没获取到渠道号时使用
     */
    private static String getChannel(Context context, String defaultChannel) {
        // When the package lookup fails, appInfo stays null. The NullPointerException that follows
        // in the next try block is caught like a missing key or missing metaData, so all three
        // cases end with defaultChannel.
        String pkgName = context.getApplicationContext().getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Starting from the empty string means that any failure in the lookup below leaves channel
        // empty, and the isEmpty check then replaces it with defaultChannel.
        String channel = "";
        try {
            channel = appInfo.metaData.get("WELTATRA_CHANNEL").toString();
        } catch (Exception e) {
            LogUtils.w(TAG, "No WELTATRA_CHANNEL in Manifest.xml:\n" + e.toString());
        }
        // Both branches log the same message; the only difference is whether defaultChannel has
        // replaced the value read from meta-data.
        if (ValidationUtil.isEmpty(channel)) {
            channel = defaultChannel;
            LogUtils.i(TAG, "This Channel is:" + channel);
        } else
            LogUtils.i(TAG, "This Channel is:" + channel);

        return channel;
    }

    /**
     * Rebuilt on every onBackPressed call; the field lets the dialog's own click listener dismiss
     * it.
     */
    ConfirmDialog exitDialog;
    /**
     * Assigned only in login. The confirm dialogs in the login handler and every dialog built by
     * refreshMenu use this Context, so they depend on login having run first.
     */
    Context context;
    /**
     * Kept in fields so that logout, onResume and refreshMenu can check whether a dialog is
     * showing and close it.
     */
    IdentityVerifyDialog verifyIdDialog;
    IdentityVerifyDialog menuDialog;
    ConfirmDialog verifyDialog;
    /**
     * Runs the replies to network callbacks, switching on msg.what: 107 shows an update prompt,
     * 117 a notice, 113 applies a login reply, and 145 runs the identity check through
     * refreshMenu. For 107, 113 and 117 msg.obj carries a Context; for 145 it carries a Boolean.
     */
    ProgressHandler messageHandler = new ProgressHandler(ActivityHelper.getGlobalApplicationContext(), new ProgressHandler.MessageListener() {

        @Override
        public void onMessage(Message msg) {
            // The title, content, updateUrl and updateType keys are filled by checkVersion from
            // the server's update details.
            if (107 == msg.what) {
                //服务器返回需要更新
                Context ctx = (Context) msg.obj;

                Bundle b = msg.getData();

                String title = b.getString("title");
                String content = b.getString("content");
                String updateUrl = b.getString("updateUrl");
                String updateType = b.getString("updateType");

                handleUpdate(ctx, updateType, title, content, updateUrl);
            } else if (117 == msg.what) {
                // When the manifest flag reads yes in any letter case, a NoticeDialog is shown in
                // place. Otherwise the notice activity is started with an empty action and no
                // extras.
                if (
                        ActivityHelper.getMetaData(
                                (Context) msg.obj,
                                "IS_SHOW_NOTICE_V2"
                        ).toLowerCase().equals("yes")
                        ) {
                    new NoticeDialog((Context) msg.obj).show();
                } else {
                    ActivityBroadcaster.startActivity(
                            (Context) msg.obj,
                            WeltatraGameNoticeActivity.class
                            , "", null
                    );
                }

            } else if (113 == msg.what) {
                final Context ctx = (Context) msg.obj;
                // Both values default to the empty string when the message has no Bundle. param1
                // is the login action and param2 is the raw JSON text from autoLogin.
                String action = "";
                String info = "";
                Bundle data = msg.getData();
                if (data != null) {
                    action = data.getString("param1");
                    info = data.getString("param2");
                }
                // Built from the server's reply text. It decides between the success branch and
                // the branch that clears the saved users and reopens the login screen.
                final UserInfo loginSession = new UserInfo(info);

                if (ValidationUtil.isNotNull(loginSession) && loginSession.isSuccess()) {

                    // A reply that reports success but whose verify value is not "1" counts as a
                    // failed login: both stored users are cleared and the login screen opens on
                    // the same action.
                    if (!"1".equals(loginSession.getVerify())) {
                        // 登录失败，清空上次登录用户记录，弹出登录窗
                        AccountManager.getInstance().clearCurrentUser();
                        AccountManager.getInstance().clearLastLoginUser();
                        gotoLogin(ctx, action);
                    } else {
                        // On success the user info is broadcast and the account is stored before
                        // startAction runs. Only after that does the identity check decide when
                        // the game receives LOGINSUCCESS.
                        ActivityBroadcaster.sendUserInfo(loginSession);
                        // 设置页面跳转页面索引页
                        AccountManager.getInstance().setWelcomeTextIndex(1);
                        // 登录成功保存登录记录
                        AccountManager.getInstance().switchUser(loginSession);
                        ActivityBroadcaster.startAction(ctx, action);
                        LogUtils.d("实名认证", "" + (!AccountManager.getInstance().getAutonym().equals("0")));
                        // The menu shows and LOGINSUCCESS goes out at once when the user is
                        // already verified or autonym is "0". Otherwise the menu stays hidden
                        // until a dialog path ends with the same three steps: broadcast, showMenu
                        // and startCheckTime. An autonym value other than "0", "1" or "2" shows no
                        // dialog and sends no broadcast here.
                        if (loginSession.isIdVerify() || AccountManager.getInstance().getAutonym().equals("0")) {
                            ActivityBroadcaster.showMenu(ctx);
                            ActivityHelper.sendBroadcast(action, WeltatraGameCode.LOGINSUCCESS, 17, ctx);
                            startCheckTime();
                        } else {
                            ActivityBroadcaster.hideMenu(ctx);
                            try {
                                // Autonym "1" makes verification optional. Both the confirm button
                                // and the verify dialog's next-time button still let the player
                                // into the game.
                                if (AccountManager.getInstance().getAutonym().equals("1")) {
                                    final String action1 = action;
                                    // Built on the Context saved by login, not on the ctx carried
                                    // by the message.
                                    verifyDialog = new ConfirmDialog(context,
                                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip2"))
                                            , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_get_into_game"))
                                            , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id"))
                                            , new ConfirmDialog.ConfirmDialogListener() {
                                        @Override
                                        public void onClick(View view) {
                                            int id = view.getId();
                                            // The cancel-id button opens the verification dialog.
                                            // It is shown before the confirm dialog is dismissed,
                                            // so one dialog is always covering the game.
                                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
                                                verifyIdDialog = new IdentityVerifyDialog(ctx, false, new IdentityVerifyDialog.ViewClickCallback() {
                                                    @Override
                                                    public void onViewClicked(View view) {
                                                        // Skipping verification here still completes the
                                                        // login, just as the confirm button does.
                                                        if (ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == view.getId()) {
                                                            ActivityHelper.sendBroadcast(action1, WeltatraGameCode.LOGINSUCCESS, 17, ctx);
                                                            ActivityBroadcaster.showMenu(ctx);
                                                            startCheckTime();
                                                            verifyIdDialog.dismiss();
                                                        }
                                                    }
                                                }, new IdentityVerifyDialog.VerifiedCallback() {
                                                    @Override
                                                    public void onVerified(boolean result) {
                                                        // Only a successful verification closes the dialog.
                                                        // A false result leaves it open for another try.
                                                        if (result) {
                                                            ActivityHelper.sendBroadcast(action1, WeltatraGameCode.LOGINSUCCESS, 17, ctx);
                                                            ActivityBroadcaster.showMenu(ctx);
                                                            startCheckTime();
                                                            verifyIdDialog.dismiss();
                                                        }
                                                    }
                                                });
                                                verifyIdDialog.show();

                                                verifyDialog.dismiss();
                                            }
                                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
                                                ActivityHelper.sendBroadcast(action1, WeltatraGameCode.LOGINSUCCESS, 17, ctx);
                                                ActivityBroadcaster.showMenu(ctx);
                                                startCheckTime();
                                                verifyDialog.dismiss();
                                            }

                                        }
                                    });
                                    verifyDialog.show();
                                }
                                // Autonym "2" makes verification mandatory. Next-time leads to a
                                // switch-account prompt whose sure button logs out and whose
                                // cancel button reopens the verify dialog, so only a successful
                                // verification lets the player into the game.
                                if (AccountManager.getInstance().getAutonym().equals("2")) {
                                    final String action2 = action;
                                    verifyIdDialog = new IdentityVerifyDialog(ctx, false, new IdentityVerifyDialog.ViewClickCallback() {
                                        @Override
                                        public void onViewClicked(View view) {
                                            if (ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == view.getId()) {
                                                verifyIdDialog.dismiss();
                                                verifyDialog = new ConfirmDialog(context,
                                                        ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip1"))
                                                        , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_menu_text_changeaccount"))
                                                        , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id"))
                                                        , 2
                                                        , new ConfirmDialog.ConfirmDialogListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        int id = view.getId();
                                                        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
                                                            // The empty listener is only registered when no
                                                            // receiver exists yet for the logout action. If one
                                                            // already exists, the listener registered earlier
                                                            // still receives the logout result.
                                                            getInstance().logout(context, new OnProcessListener() {
                                                                @Override
                                                                public void finishProcess(int result, Bundle b) {

                                                                }
                                                            });
                                                            verifyDialog.dismiss();
                                                        }
                                                        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
                                                            verifyIdDialog.show();
                                                            verifyDialog.dismiss();
                                                        }
                                                    }
                                                });
                                                verifyDialog.show();
                                            }
                                        }
                                    }, new IdentityVerifyDialog.VerifiedCallback() {
                                        @Override
                                        public void onVerified(boolean result) {
                                            if (result) {
                                                ActivityHelper.sendBroadcast(action2, WeltatraGameCode.LOGINSUCCESS, 17, ctx);
                                                ActivityBroadcaster.showMenu(ctx);
                                                startCheckTime();
                                                verifyIdDialog.dismiss();
                                            }
                                        }
                                    });
                                    verifyIdDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ActivityBroadcaster.showMenu(ctx);
                                ActivityHelper.sendBroadcast(action, WeltatraGameCode.LOGINSUCCESS, 17, ctx);
                                startCheckTime();
                            }
                        }
                    }
                } else {
                    // 登录失败，清空上次登录用户记录，弹出登录窗
                    ActivityHelper.showToast(loginSession.getDesc());

                    // Clears the current and last-login users, then sends an ERROR broadcast and
                    // startAction on the login action before opening the login screen for a fresh
                    // attempt.
                    AccountManager.getInstance().clearCurrentUser();
                    AccountManager.getInstance().clearLastLoginUser();
                    sendMessageBroadcast(ctx, action);
                    gotoLogin(ctx, action);
                }
            }
            // A plain if, not another else-if. Message 145 carries a Boolean that becomes
            // refreshMenu's autoShow flag and is ignored when obj is null.
            if (145 == msg.what) {
                if (ValidationUtil.isNotNull(msg.obj)) {
                    refreshMenu((boolean) msg.obj);
                }
            }

        }
    });
    // 客户消息流
    private OnProcessListener processListener;

    /**
     * 初始化，在OnCreate中调用
     *
     * @param appInfo 游戏信息
     * @param caller  回调函数
     */
    public void init(final WeltatraGameInfo appInfo, OnProcessListener caller) {
        // Runs first because nearly every later step goes through ActivityHelper's global
        // application context.
        ActivityHelper.init(appInfo.getCtx().getApplicationContext());
        // Resets the floating-menu preference to empty on each init; showLogoButton only acts
        // while this value is empty.
        PreferenceStore.getInstance().putString("WELTATRA_KEY_SHOWFLOATPER", "");
        SharedPreferences preferences = appInfo.getCtx().getSharedPreferences("WELTATRA_CHANNEL", Context.MODE_PRIVATE);
        String pf = preferences.getString("WELTATRA_CHANNEL", null);
        // On API 23 and above, when a permission is missing, the Context is cast to Activity, so
        // appInfo.getCtx() must be an Activity in that case.
        requestPermissions(appInfo.getCtx());
        //环境判断
        ApiUrls.getInstance().setSdkHost(ApiClient.resolveHost("0", 0, ActivityHelper.getMetaData(appInfo.getCtx(), "NNCHANNEL_SDK_PARAM")));
        ApiUrls.getInstance().setInsHost(ApiClient.resolveHost("0", 0, ActivityHelper.getMetaData(appInfo.getCtx(), "NNCHANNEL_INS_PARAM")));
        AccountManager.getInstance().setWelcomePending(false);
        String pkgName = appInfo.getCtx().getApplicationContext().getPackageName();
        LogUtils.i(TAG, "当前包名: " + pkgName);
        AccountManager.getInstance().setPackageName(pkgName);
        AccountManager.getInstance().setAppId(appInfo.getAppId());
        AccountManager.getInstance().setAppKey(appInfo.getAppKey());
        // Priority order: the channel ChannelUtils has saved, then the manifest meta-data, then
        // the built-in default. A channel found on this path is saved, so later launches take the
        // first branch.
        String channel = ChannelUtils.getChannel(appInfo.getCtx());
        if (ValidationUtil.isEmpty(channel)) {
            LogUtils.i(TAG, "本地渠道为空：" + channel);
            channel = getChannel(appInfo.getCtx(), "66173");
            if (ValidationUtil.isEmpty(channel)) {
                channel = "66173";
            }
            MenuBootstrap.setup(appInfo.getCtx(), channel);
            ChannelUtils.saveChannel(appInfo.getCtx(), channel);
        } else {
            LogUtils.i(TAG, "本地渠道不为空：" + channel);
            MenuBootstrap.setup(appInfo.getCtx(), channel);
        }
        // This channel value triggers a server query that can save a new channel and set it in
        // AccountManager. By then MenuBootstrap.setup has already run with the old value.
        if (channel.equals("nnwlupdate")) checkChannelUpdate(appInfo.getCtx());
        AccountManager.getInstance().setAccountType(1);
        // The order matters. clearRegistrations unregisters every receiver and empties the game
        // listener list before the relay is registered again, so callbacks added through
        // setMessageCallBack before init are dropped.
        clearDownloadCache();
        clearRegistrations();
        registerMessageReceiver();
        ActivityBroadcaster.initMenu(appInfo.getCtx(), pkgName);
        // checkVersion registers the caller on the init action. The caller then receives
        // INITCOMPLETE, ERROR or an update result code through broadcasts, not a return value.
        checkVersion(appInfo.getCtx(), caller);

    }

    /**
     * 获取全局方向
     */
    public static int getScreenOrientation() {
        // Any stored value outside 0, 1, 6 and 7 reads back as landscape. For example, a stored 3
        // returns 0, while a stored 6 returns 6.
        int tmp = AccountManager.getInstance().getScreenOrientation();
        if (tmp == SCREEN_ORIENTATION_LANDSCAPE ||
                tmp == SCREEN_ORIENTATION_PORTRAIT ||
                tmp == SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                tmp == SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ) {
            return tmp;
        } else {
            return SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * 获取渠道ID
     */
    public static String getPackageName() {
        // Returns the package name saved by init, which is the prefix of every action string this
        // class registers or broadcasts.
        return AccountManager.getInstance().getPackageName();
    }

    /**
     * 单例模式
     */
    public static WeltatraGame getInstance() {
        // Lazily creates the single instance with a plain null check.
        if (instance == null) {
            instance = new WeltatraGame();
        }

        return instance;
    }

    private void requestPermissions(Context ctx) {
        // requestCode encodes which permissions are missing: 0 none, 1 storage, 2 phone, 3 both.
        // For example, with storage granted and phone missing it stays 0 and then becomes 2, so
        // only READ_PHONE_STATE is requested. Below API 23 it stays 0 and nothing is requested.
        int requestCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                boolean write = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                if (write) requestCode = 1;
                boolean phone = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
                if (phone) requestCode = ((requestCode == 0) ? 2 : 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The values exclusive of each other, so at most one request goes out. All three requests
        // use request code 1.
        if (requestCode == 1) {
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        if (requestCode == 2) {
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else if (requestCode == 3) {
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    private void autoLogin(final Context ctx, UserInfo session, final String action) {
        // Without a network, the attempt ends at once with a toast and an ERROR broadcast on the
        // login action.
        if (NetworkUtil.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            // Message 114 is posted with the Context before the request, and message 115 is posted
            // on either outcome of the request.
            MessageSender.sendMessage(messageHandler, 114, ctx);

            ArrayList<NameValuePair> params = new ArrayList<>();
            // Both parameters are derived only from the saved user id: the id passed through
            // CodecUtil.encode, and its MD5 digest passed through the same encoding.
            params.add(new BasicNameValuePair("user_id", CodecUtil.encode(session.getUserId())));
            params.add(new BasicNameValuePair("password", CodecUtil.encode(CodecUtil.md5(session.getUserId()))));
            new GetRequest(ApiUrls.getInstance().getIdLoginUrl()
                    , params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    // The reply is forwarded to the handler as message 113 with the action and the
                    // raw JSON text, so that UserInfo parsing and every dialog run on the
                    // handler's thread.
                    MessageSender.sendMessage(messageHandler, 115);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 113;
                    msg.obj = ctx;
                    Bundle b = new Bundle();
                    b.putString("param1", action);
                    b.putString("param2", result.toString());
                    msg.setData(b);
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onError() {
                    // A request error sends ERROR and runs startAction but, unlike a failed login
                    // reply, does not open the login screen.
                    MessageSender.sendMessage(messageHandler, 115);
                    sendMessageBroadcast(ctx, action);
                }
            });
        } else {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
            sendMessageBroadcast(ctx, action);
        }
    }

    private void checkVersion(final Context ctx, OnProcessListener caller) {
        // Registered before the network check, so the game's init listener also receives the
        // no-network ERROR broadcast.
        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_INIT"), caller);
        if (NetworkUtil.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            // Sandbox mode is switched on whenever a network is available.
            AccountManager.getInstance().setSandbox(true);
            // 发送更新请求
            new GetRequest(ApiUrls.getInstance().getVersionUrl()
                    , RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    LogUtils.i(TAG, "更新结果： " + result);
                    // 如果收到服务器的更新回复
                    if (ValidationUtil.isNotNull(result)) {
                        // 解析版本信息
                        AuthInfo authInfo = new AuthInfo(result);
                        //实名认证版本
                        if (ValidationUtil.isNotNull(authInfo.getAutonym())) {
                            LogUtils.d("实名认证", authInfo.getAutonym() + ":getAutonym");
                            AccountManager.getInstance().setAutonym("" + authInfo.getAutonym());
                        }
                        //实名认证等级
                        if (ValidationUtil.isNotNull(authInfo.getRoleLevel())) {
                            LogUtils.d("实名认证等级", authInfo.getRoleLevel() + ":getRole_level");
                            AccountManager.getInstance().setAutonymRoleLevel(authInfo.getRoleLevel());
                        }
                        //计时
                        if (ValidationUtil.isNotNull(authInfo.getTimeMeter())) {
                            LogUtils.d("实名认证", authInfo.getAutonym() + ":getTime_meter");
                            AccountManager.getInstance().setTimeMeter(authInfo.getTimeMeter());
                        }
                        //菜单计时刷新
                        if (ValidationUtil.isNotNull(authInfo.getCheckTime())) {
                            LogUtils.d("实名认证", authInfo.getAutonym() + ":getCheck_time");
                            AccountManager.getInstance().setCheckTime(authInfo.getCheckTime());
                        }
                        //日志开关
                        if (ValidationUtil.isNotNull(authInfo.getIsWeb()) && authInfo.getIsWeb().equals("1")) {
                            AccountManager.getInstance().setWebAccountCenter(true);
                        } else {
                            AccountManager.getInstance().setWebAccountCenter(false);
                        }
                        // Type "2" goes to the update prompt through message 107, type "1" saves
                        // the time and then shows a notice or completes init, and any other type
                        // does the same without saving the time. The update branch sends no
                        // INITCOMPLETE here; handleUpdate decides that.
                        if ("2".equals(authInfo.getType())) {
                            dismissLoading();
                            saveUpdateTime(authInfo.getItems(), authInfo.getExtra());
                            // 发送版本更新消息
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 107;// 需要更新
                            msg.obj = ctx; // 弹出更新

                            // 版本详细信息对象
                            UpdateInfo detail = authInfo.getDetail();

                            Bundle b = new Bundle();
                            b.putString("title",
                                    // 弹出框标题
                                    detail.getTitle());
                            b.putString("content",
                                    // 弹出框内容
                                    detail.getContent());
                            b.putString("updateUrl",
                                    // 更新url
                                    detail.getUrl());
                            b.putString("updateType",
                                    // 更新类型
                                    detail.getForceUpdate());

                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                        } else if ("1".equals(authInfo.getType())) {
                            saveUpdateTime(authInfo.getItems(), authInfo.getExtra());
                            dismissLoading();
                            // 需要时显示公告
                            if ("1".equals(authInfo.getIsNotice())) {
                                MessageSender.sendMessage(messageHandler, 117, ctx);
                            } else
                                sendCancelBroadcast(ctx);
                        } else {
                            if ("1".equals(authInfo.getIsNotice())) {
                                dismissLoading();
                                MessageSender.sendMessage(messageHandler, 117, ctx);
                            } else {
                                dismissLoading();
                                sendCancelBroadcast(ctx);
                            }
                        }
                    } else {
                        dismissLoading();
                        sendCancelBroadcast(ctx);
                    }
                }

                @Override
                public void onError() {
                    // A failed request reaches the game as ERROR on the init action, with the text
                    // stored under ERROR_MESSAGE.
                    dismissLoading();
                    sendErrorBroadcast(ctx, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_fail")));
                }
            });
        } else {
            sendErrorBroadcast(ctx, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_has_not_network")));
        }
    }

    // 渠道更新检查
    private void checkChannelUpdate(final Context ctx) {
        // Nothing happens when there is no network or the request fails. A successful reply with a
        // non-empty channel is saved for later launches and stored in AccountManager.
        if (NetworkUtil.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            new GetRequest(ApiUrls.getInstance().getChannelUpdateUrl()
                    , RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

                @Override
                public void onError() {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    LogUtils.i(TAG, "渠道更新结果： " + result);
                    if (ValidationUtil.isNotNull(result)) {
                        AppConfig channelInfo = new AppConfig(result);
                        if (channelInfo.isSuccess() && ValidationUtil.isNotEmpty(channelInfo.getChannel())) {
                            ChannelUtils.saveChannel(ctx, channelInfo.getChannel());
                            AccountManager.getInstance().setUpdatedChannel(channelInfo.getChannel());
                        }
                    }
                }
            });
        }
    }

    // 处理版本更新
    private void handleUpdate(final Context ctx, final String updateType, String title
            , String content, final String url) {
        // "0" shows an information dialog that completes init when confirmed, "1" an optional
        // update, "2" a forced update, and any other value, null included, completes init at once.
        // Calling equals on the literals keeps a null updateType out of the comparison.
        if ("0".equals(updateType)) {
            // setCancelable(false) means only the confirm button can close this dialog, so
            // INITCOMPLETE is sent only through that button.
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            builder.setTitle(title);

            builder.setMessage(content);

            builder.setCancelable(false);

            builder.setPositiveButton(ctx.getString(ActivityHelper.getStringResId("niustring_btn_confirm")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            sendCancelBroadcast(ctx);
                        }
                    });

            builder.show();

        } else if ("1".equals(updateType)) {
            showOptionalUpdateDialog(title, content, url, ctx);
        } else if ("2".equals(updateType)) {
            showForceUpdateDialog(title, content, url, ctx);
        } else { // 更新取消
            sendCancelBroadcast(ctx);
        }
    }

    // 强制更新提示框
    private void showForceUpdateDialog(String title, String content
            , final String url, final Context ctx) {
        // The single button starts the download but does not dismiss the dialog. The init action
        // receives UPDATEVERSION_FORCE_DOWNING only if the download throws.
        ActivityHelper.showAlertDialog(ctx, 0, title, content, false, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate(url, ctx, WeltatraGameCode.UPDATEVERSION_FORCE_DOWNING);
            }
        });
    }

    // 关闭加载框（空实现）
    private void dismissLoading() {

    }

    // 更新时间
    private void saveUpdateTime(final ArrayList<Object> items, String currentTime) {
        // 保存本次更新时间
        saveLastUpdateTime(currentTime);

    }

    // 保存更新时间
    private void saveLastUpdateTime(String newTime) {
        // Empty or non-numeric text stores 1. For example, "12345" stores 12345, while "12a"
        // throws in parseLong and stores 1.
        long time = 1;

        if (ValidationUtil.isNotEmpty(newTime)) {
            try {
                time = Long.parseLong(newTime);
            } catch (Exception e) {
                // 默认时间 1

                time = 1;
            }
        }

        // Stored in the default PreferenceStore under a fixed key on each call that reaches
        // saveUpdateTime from checkVersion.
        PreferenceStore.getInstance().putLong("WELTATRA_KEY_LASTUPDATE_MENU", time);
    }

    // 带取消按钮的更新提示框
    private void showOptionalUpdateDialog(String title, String content, final String url, final Context ctx) {
        // Confirm downloads with the INITCOMPLETE code, which is broadcast only if the download
        // throws. Cancel completes init at once.
        ActivityHelper.showAlertDialog(ctx, 0, title, content, false,
                ActivityHelper.getStringResId("niustring_btn_confirm"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        downloadUpdate(url, ctx, WeltatraGameCode.INITCOMPLETE);
                    }
                },
                ActivityHelper.getStringResId("niustring_btn_cancel"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        sendCancelBroadcast(ctx);
                    }
                });
    }

    // 下载新版本
    private void downloadUpdate(String url, Context ctx, int resultCode) {
        // An empty URL only shows a toast and broadcasts nothing, so the init listener gets no
        // result on this path.
        if (ValidationUtil.isEmpty(url)) {
            ActivityHelper.showToast("啊哦下载地址为空，快快联系客服修改");
        } else {
            try {
                // 将新版本的apk下载到本地，并开始安装
                ActivityHelper.gotoDownload(ctx, "游戏更新下载安装", url, null, false);
            } catch (Exception e) {
                e.printStackTrace();
                SdkUtils.openUrl(url, ctx);
                ActivityHelper.sendBroadcast(AccountManager.getInstance().getPackageName().concat("_GAMESDK_ACTION_INIT"), resultCode, ctx);
            }
        }
    }

    private void gotoLogin(Context ctx, String action) {
        // The login activity receives the action so that it can report on the same receiver,
        // together with a flag set to "1" under its fixed key.
        HashMap<String, String> datas = new HashMap<String, String>();

        datas.put("APPAAME_BACKSENDMESSAGE", "1");

        ActivityBroadcaster.startActivity(ctx, WeltatraGameLoginActivity.class, action, datas);

    }

    // 发送取消广播
    private void sendCancelBroadcast(Context ctx) {
        // Despite the method name, this sends INITCOMPLETE on the init action. Version check
        // results that show no update prompt or notice end here, as do the info dialog and a
        // cancelled optional update.
        ActivityHelper.sendBroadcast(AccountManager.getInstance().getPackageName().concat("_GAMESDK_ACTION_INIT"), WeltatraGameCode.INITCOMPLETE, ctx);
    }

    private void sendMessageBroadcast(Context ctx, String action) {
        // Reports ERROR on the given action, then runs startAction on it.
        ActivityHelper.sendBroadcast(action, WeltatraGameCode.ERROR, ctx);
        ActivityBroadcaster.startAction(ctx, action);
    }

    /**
     * 登录
     */
    public void login(Context ctx, OnProcessListener caller) {
        // The Context saved here is the one used later by the confirm dialogs and by refreshMenu.
        this.context = ctx;
        String action = getPackageName().concat("_GAMESDK_ACTION_LOGIN");
        // Only the first listener for the login action is kept. For example, login(A) followed by
        // login(B) keeps A's receiver, and B is never called.
        registerProcessReceiver(action, caller);

        // The menu is hidden before any outcome. The success paths show it again, while the
        // failure paths leave it hidden.
        ActivityBroadcaster.hideMenu(ctx);
        // 如果已经是登录状态
        if (getInstance().isLogined()) {
            ActivityHelper.sendBroadcast(action, WeltatraGameCode.LOGINSUCCESS, 17, ctx);
            ActivityBroadcaster.startAction(ctx, action);
        }
        // 否则，尝试登录
        else {
            // A saved user with an id triggers a silent login request; otherwise the login screen
            // opens.
            UserInfo session = AccountManager.getInstance().getLastLoginUser();

            if (ValidationUtil.isNotNull(session) && ValidationUtil.isNotNull(session.getUserId())) {
                autoLogin(ctx, session, action);
            } else {
                gotoLogin(ctx, action);
            }
        }
    }

    // 注销登录
    public void logout(final Context ctx, final OnProcessListener processListener) {
        LogUtils.d("OnProcessListener", "注册注销OnProcessListener");

        // The listener is registered only when the logout action has no receiver yet, then the
        // logout broadcast goes out with the success text.
        String action = getPackageName().concat("_GAMESDK_ACTION_LOGOUT");

        registerProcessReceiver(action, processListener);

        ActivityBroadcaster.sendLogoutBroadcast(ctx, action, getPackageName(),
                ActivityHelper
                        .getString(ActivityHelper.getStringResId("niustring_hint_logout_success"))
        );

        // Closes any verification or switch-account dialog still on screen, so none is left on top
        // of the logged-out state.
        dismissDialogs();
    }

    private void dismissDialogs() {
        // Each dialog is null-checked because the dialogs are created only on the login or
        // identity-check paths.
        if (verifyIdDialog != null) {
            if (verifyIdDialog.isShowing()) {
                verifyIdDialog.dismiss();
            }
        }
        if (menuDialog != null) {
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
        }
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
        }
    }

    public void registerLogoutAndPaymentReceivers(OnProcessListener processListener) {
        // The same listener is offered to both actions. registerProcessReceiver ignores it for any
        // action that already has a receiver.
        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_LOGOUT"), processListener);

        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_VOUCHERCENTER"), processListener);
    }

    /**
     * 进入支付中心
     *
     * @param cpOrderId  cpOrderId
     * @param processListener
     */
    public void enterPaymentCenter(Context ctx, String goodsId, final String cpOrderId, int javaVersionCode, int funcCode, OnProcessListener processListener) {
        // The goods and order ids are checked only when a listener is given. With a null listener,
        // empty ids pass through to the pay center.
        if (ValidationUtil.isNotNull(processListener)) {
            if (ValidationUtil.isEmpty(goodsId)) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_alipay_hint_check_goodid"));
                return;
            } else if (ValidationUtil.isEmpty(cpOrderId)) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_alipay_hint_check_cporderid"));
                return;
            }
        }

        String action = getPackageName().concat("_GAMESDK_ACTION_VOUCHERCENTER");

        // A non-null listener replaces the one registered for the voucher action, while null keeps
        // the existing one.
        replaceReceiver(action, processListener);

        // 跳转支付界面，并传递数据
        ActivityBroadcaster.openPayCenter(ctx, action, getPackageName(), goodsId, cpOrderId, javaVersionCode, funcCode);

    }

    // 删除下载的安装包目录
    private static void clearDownloadCache() {

        String rgh = FileStorage.getFilesDirPath().concat("NiuApk");
        // Only the external-files download directory is deleted, and only when it exists.
        String path = "" + ActivityHelper.getGlobalApplicationContext().getExternalFilesDir("niuniuapk");
        LogUtils.d("删除下载路径", "======= " + path);
        Date currentTime = new Date();
        final File file = new File(path);
        if (file.exists()) {
            FileStorage.deleteRecursively(path);
        }
    }

    // 注册消息广播，转发给所有消息监听
    private void registerMessageReceiver() {
        // On each broadcast the relay reads the static list again, so listeners added or removed
        // later are included. Null entries are skipped.
        processListener = new OnProcessListener() {
            @Override
            public void finishProcess(int requestCode, Bundle data) {
                if (ValidationUtil.isNotEmpty(listeners)) {
                    for (int i = 0; i < listeners.size(); i++) {
                        OnProcessListener item = listeners.get(i);

                        if (item != null) {
                            item.finishProcess(requestCode, data);
                        }
                    }
                }
            }
        };

        // Registered under the message action; every listener in the list receives the same
        // request code and Bundle.
        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"), processListener);
    }

    // 清除注册
    private void clearRegistrations() {
        // Each receiver is unregistered from the application context it was registered with. The
        // map is then emptied so that the next registration for any action starts fresh.
        if (ValidationUtil.isNotEmpty(listeners)) {
            listeners.clear();
        }

        if (ValidationUtil.isNotEmpty(receivers)) {
            for (Map.Entry<String, WeltatraGameProcessReceiver> entry : receivers.entrySet()) {
                WeltatraGameProcessReceiver r = entry.getValue();

                if (r != null) {
                    ActivityHelper.getGlobalApplicationContext().unregisterReceiver(r);
                }
            }

            receivers.clear();
        }
    }

    /**
     * 注册广播接受器
     */
    private void registerProcessReceiver(final String action, OnProcessListener processListener) {
        // The first registration for an action wins, and a later call with another listener for
        // the same action is ignored until replaceReceiver or clearRegistrations removes it.
        if (!receivers.containsKey(action)) {
            WeltatraGameProcessReceiver receiver = new WeltatraGameProcessReceiver(
                    action, processListener);

            IntentFilter filter = new IntentFilter();

            filter.addAction(action);

            ActivityHelper.getGlobalApplicationContext().registerReceiver(receiver, filter);

            receivers.put(action, receiver);
        }
    }

    /**
     * 再次支付时换成新的监听（空监听时保留原来的）。登录、注销不换：SDK自己的界面以空监听
     * 调用它们，结果仍交给游戏先注册的监听
     */
    private void replaceReceiver(final String action, OnProcessListener processListener) {
        // A non-null listener unregisters and removes the existing receiver first, so the
        // registration below creates a new one for it. A null listener leaves any existing
        // receiver in place.
        if (processListener != null && receivers.containsKey(action)) {
            ActivityHelper.getGlobalApplicationContext().unregisterReceiver(receivers.remove(action));
        }
        registerProcessReceiver(action, processListener);
    }

    private void sendErrorBroadcast(Context ctx, String message) {

        // The Bundle carries the message under ERROR_MESSAGE next to the ERROR code on the init
        // action.
        Bundle data = new Bundle();

        data.putString(ERROR_MESSAGE, message);

        ActivityHelper
                .sendBroadcast(AccountManager.getInstance().getPackageName().concat("_GAMESDK_ACTION_INIT"), WeltatraGameCode.ERROR, ctx, data);
    }

    /**
     * 退出，关闭菜单并清除注册
     */
    public void finish(Context ctx) {
        // The floating button's position is saved only while the menu is showing, before the menu
        // is closed.
        if (WeltatraGameMenuService.isMenuShowing()) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance("weltatra_pfrfile_user_config");
            preferenceStore.putInt("WELTATRA_KEY_LASTDUCHPOSITION", FloatMenu.getPosition());
        }
        ActivityBroadcaster.closeMenu(ctx);

        AccountManager.getInstance().setMenuRequested(false);

        // After the user is cleared and the registrations are removed, the game receives no
        // broadcasts until init runs again.
        AccountManager.getInstance().clearCurrentUser();

        clearRegistrations();
    }

    /**
     * 获取SDK版本
     */
    public String getVersion() {
        // Returns a fixed string.
        return "5.0.0.3";
    }

    /**
     * 获取用户信息
     */
    public WeltatraGameUserInfo getUserInfo() {
        // Returns null when no session exists.
        return isLogined() ? AccountManager.getInstance().getUserInfo() : null;
    }

    /**
     * 获取登录状态
     */
    public boolean isLogined() {
        return AccountManager.getInstance().hasSession();
    }

    /**
     * 屏幕配置变化时调用
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs. Orientation changes reach the menu through notifyMenuScreenOrientationChange.
        LogUtils.i("WeltatraGame-Activity-Life", "onPause");
    }

    /**
     * 初始化
     */
    public void onCreate(Context ctx) {
        // Initializes ActivityHelper only when it has no context yet; init always calls
        // ActivityHelper.init itself.
        LogUtils.i("WeltatraGame-Activity-Life", "onCreate");
        // 如果还没初始化，则初始化
        if (ActivityHelper.getGlobalApplicationContext() == null) {
            ActivityHelper.init(ctx);
        }
    }

    public void onStart(Context ctx) {
        LogUtils.i("WeltatraGame-Activity-Life", "onStart");
    }

    /**
     * 游戏回到前台的时候调用
     */
    public void onRestart(Context ctx) {
        // 如果已登录，则显示菜单
        if (isLogined()) {
            // The menu's visibility follows the login state, and the welcome flag is set to true
            // here. onPause and onStop set it back to false.
            ActivityBroadcaster.showMenu(ctx);
        } else {
            ActivityBroadcaster.hideMenu(ctx);
        }
        // 标记为游戏回到前台
        AccountManager.getInstance().setWelcomePending(true);

        LogUtils.i("WeltatraGame-Activity-Life", "onRestart");
    }

    /**
     * 游戏回到前台的时候，如果已登录，则显示菜单
     */
    public void onResume(Context ctx) {
        // A verified user has every verification dialog closed and the menu shown. An unverified
        // user keeps the menu hidden while any of the three dialogs is showing, and sees it
        // otherwise.
        if (isLogined()) {
            if (AccountManager.getInstance().getCurrentUser().isIdVerify()) {
                if (verifyIdDialog != null && verifyIdDialog.isShowing())
                    verifyIdDialog.dismiss();
                if (menuDialog != null && menuDialog.isShowing())
                    menuDialog.dismiss();
                if (verifyDialog != null && verifyDialog.isShowing())
                    verifyDialog.dismiss();
                ActivityBroadcaster.showMenu(ctx);
            } else if ((verifyIdDialog != null && verifyIdDialog.isShowing())
                    || (menuDialog != null && menuDialog.isShowing())
                    || (verifyDialog != null && verifyDialog.isShowing())
                    ) {
                ActivityBroadcaster.hideMenu(ctx);
            } else {
                ActivityBroadcaster.showMenu(ctx);
            }
        } else {
            ActivityBroadcaster.hideMenu(ctx);
        }
        LogUtils.i("WeltatraGame-Activity-Life", "onResume");
    }

    /**
     * 游戏切换到后台是调用
     */
    public void onPause(Context ctx) {
        // 隐藏菜单
        ActivityBroadcaster.hideMenu(ctx);

        // 标记为游戏在后台
        AccountManager.getInstance().setWelcomePending(false);
        // onStop below repeats these same two steps, so the menu stays hidden whichever of the two
        // callbacks runs.
        LogUtils.i("WeltatraGame-Activity-Life", "onPause");
    }

    /**
     * 游戏不在前台的时候调用
     */

    public void onStop(Context ctx) {
        // 隐藏菜单
        ActivityBroadcaster.hideMenu(ctx);

        // 标记为游戏在后台
        AccountManager.getInstance().setWelcomePending(false);
        LogUtils.i("WeltatraGame-Activity-Life", "onStop");
    }

    /**
     * 游戏销毁的时候调用
     */
    public void onDestroy(Context ctx) {
        LogUtils.i("WeltatraGame-Activity-Life", "onDestroy");
    }

    /**
     * 退出游戏时调用，弹出退出确认框
     */
    public void onExitNiuGame(Context ctx) {
        LogUtils.i("WeltatraGame-Activity", "onExitNiuGame");
        // Shows the same exit confirmation that onBackPressed shows.
        onBackPressed(ctx);
    }


    public void onBackPressed(final Context ctx) {
        // A new dialog is created on every call. The cancel-id button only dismisses it, and the
        // sure-id button tears down the SDK before exiting.
        exitDialog = new ConfirmDialog(ctx,
                "确定要退出" + ActivityHelper.getApplicationName() + "吗"
                , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_confirm"))
                , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_cancel"))
                , new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
                    exitDialog.dismiss();
                }
                if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
                    exitDialog.dismiss();
                    getInstance().finish(ctx);
                    // finish runs first, so the menu position is saved and the receivers are
                    // unregistered before System.exit(0) ends the process.
                    System.exit(0);
                }
            }
        });
        exitDialog.show();

    }

    public void onNewIntent(Intent intent) {
        LogUtils.i("WeltatraGame-Activity-Life", "onNewIntent");

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("WeltatraGame-Activity-Life", "onActivityResult");

    }

    /**
     * 注册消息监听
     */
    public void setMessageCallBack(final OnProcessListener processListener) {
        // An empty list is replaced by a new one. A listener is added only when it is non-null and
        // not already present, so adding one twice does not call it twice.
        if (ValidationUtil.isEmpty(listeners)) {
            listeners = new ArrayList<>();
        }

        if (ValidationUtil.isNotNull(processListener) && !listeners.contains(processListener)) {
            listeners.add(processListener);
        }

        // The same listener, even null, is also offered to the logout and payment actions, and it
        // is kept only where no receiver exists yet.
        registerLogoutAndPaymentReceivers(processListener);
    }

    public void removeMessageCallBack(OnProcessListener processListener) {
        // Removes the listener from the relay list only. A logout or payment receiver registered
        // with it in setMessageCallBack stays registered.
        if (ValidationUtil.isEmpty(listeners)) {
            listeners = new ArrayList<>();
        }

        // 不为空时，移除监听
        if (ValidationUtil.isNotNull(processListener)) {
            if (listeners.contains(processListener)) {
                // Removes the single matching entry, which is enough because setMessageCallBack
                // adds each listener only once.
                listeners.remove(processListener);
            }

        }
    }

    public void setShowWelcomeToast(boolean isShow) {
        AccountManager.getInstance().setShowWelcomeToast(isShow);
    }

    public void setShowLog(boolean isShow) {
        AccountManager.getInstance().setShowLog(isShow);
    }

    /**
     * 上报角色与服务器信息
     */
    public void setPlayerAndServerInfo(String roleId, String roleName, int level, String serverId, String serverName) {
        // Setting both halves at once sets both flags, so applyPendingInfo starts the menu in the
        // same call.
        AccountManager.getInstance().setRoleId(roleId);
        AccountManager.getInstance().setRoleName(roleName);
        AccountManager.getInstance().setRoleLevel(String.valueOf(level));
        playerInfoChanged = true;

        AccountManager.getInstance().setServerId(serverId);
        AccountManager.getInstance().setServerName(serverName);
        serverInfoChanged = true;

        applyPendingInfo();
    }

    /**
     * 设置悬浮按钮初始位置
     */
    public void setLogoButtonInitDuckPosition(int x) {
        // 设置小鸭位置
        AccountManager.getInstance().setInitDuckPosition(x);
    }

    /**
     * 设置屏幕方向
     */
    public void setScreenOrientation(int x) {
        // Landscape is stored as sensor landscape. Other values are stored as given and later
        // filtered by getScreenOrientation, so for example set(3) reads back as 0.
        if (x == SCREEN_ORIENTATION_LANDSCAPE) {
            AccountManager.getInstance().setScreenOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            AccountManager.getInstance().setScreenOrientation(x);
        }

    }

    // 未实名认证时弹出认证框
    private void refreshMenu(final boolean autoShow) {
        // Acts only for a logged-in, unverified user. A mandatory dialog that is already showing
        // is left in place, while any other existing dialog is dropped and rebuilt.
        if (isLogined() && !AccountManager.getInstance().getCurrentUser().isIdVerify()) {
            if (menuDialog != null) {
                if (menuDialog.isShowing()) {
                    if (menuLocked) {
                        return;
                    }
                    menuDialog.dismiss();
                    menuDialog = null;
                } else
                    menuDialog = null;
            }
            // autoShow false locks the dialog as mandatory, so repeated checks return early
            // instead of replacing it.
            menuLocked = !autoShow;
            if (menuDialog == null) {
                // Built on the Context saved by login.
                menuDialog = new IdentityVerifyDialog(context, false,
                        new IdentityVerifyDialog.ViewClickCallback() {
                            @Override
                            public void onViewClicked(View view) {
                                // In mandatory mode a click on the dialog opens a switch-account
                                // prompt. Its sure button logs out, and its cancel button posts
                                // 145 with the same flag so the check runs again at once. In
                                // optional mode the click restores the menu.
                                if (!autoShow) {
                                    if (getInstance().isLogined()) {
                                        verifyDialog = new ConfirmDialog(context,
                                                ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip1"))
                                                , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_menu_text_changeaccount"))
                                                , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id"))
                                                , 2
                                                , new ConfirmDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onClick(View view) {
                                                int id = view.getId();
                                                if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
                                                    getInstance().logout(context, new OnProcessListener() {
                                                        @Override
                                                        public void finishProcess(int result, Bundle b) {

                                                        }
                                                    });
                                                    verifyDialog.dismiss();
                                                }
                                                if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
                                                    Message msg = messageHandler.obtainMessage();
                                                    msg.what = 145;
                                                    msg.obj = autoShow;
                                                    messageHandler.sendMessage(msg);
                                                    verifyDialog.dismiss();
                                                }

                                            }
                                        });
                                        verifyDialog.show();
                                    }
                                    menuDialog.dismiss();
                                } else {
                                    ActivityBroadcaster.showMenu(context);
                                    menuDialog.dismiss();
                                }
                            }
                        }, new IdentityVerifyDialog.PayVerifiedCallback() {
                    // The menu comes back and the dialog closes whatever result is passed.
                    @Override
                    public void onPayVerified(boolean result) {
                        ActivityBroadcaster.showMenu(context);
                        menuDialog.dismiss();
                    }
                });
            }
            // The menu is hidden for as long as the verification dialog is on screen.
            ActivityBroadcaster.hideMenu(context);
            menuDialog.show();
        }

    }

    public void startCheckTime() {
        // Meter 1 schedules a mandatory check and meter 2 an optional one, checkTime seconds
        // later. For example, checkTime 300 with meter 1 runs refreshMenu(false) after 300000 ms.
        // A zero checkTime or any other meter schedules nothing.
        Message msg = messageHandler.obtainMessage();

        msg.what = 145;
        if (AccountManager.getInstance().getTimeMeter() == 1 && AccountManager.getInstance().getCheckTime() != 0) {
            msg.obj = false;
            // Each call queues one delayed message, and nothing in this class removes messages
            // that are already queued.
            messageHandler.sendMessageDelayed(msg, AccountManager.getInstance().getCheckTime() * 1000);
        } else if (AccountManager.getInstance().getTimeMeter() == 2 && AccountManager.getInstance().getCheckTime() != 0) {
            msg.obj = true;
            messageHandler.sendMessageDelayed(msg, AccountManager.getInstance().getCheckTime() * 1000);
        }

    }

    /**
     * True while a mandatory verification dialog is showing. refreshMenu sets it again on every
     * call that reaches the dialog.
     */
    boolean menuLocked = false;

    // 应用等待信息
    private void applyPendingInfo() {
        // 角色与服务器信息都已上报时，同步菜单信息
        if (serverInfoChanged && playerInfoChanged) {
            // The menu starts only after both role and server info have arrived, and then both
            // flags are reset. The role level is parsed back from the string stored by the
            // setters.
            MenuBootstrap.startMenu(ActivityHelper.getGlobalApplicationContext()
                    , AccountManager.getInstance().getUserId(), AccountManager.getInstance().getRoleId()
                    , AccountManager.getInstance().getRoleName()
                    , Integer.parseInt(AccountManager.getInstance().getRoleLevel())
                    , AccountManager.getInstance().getServerId(), AccountManager.getInstance().getServerName());

            playerInfoChanged = false;
            serverInfoChanged = false;
        }
        // 达到认证等级时弹出验证窗
        if (AccountManager.getInstance().getAutonymRoleLevel() > 0 &&
                Integer.parseInt(AccountManager.getInstance().getRoleLevel()) >=
                        AccountManager.getInstance().getAutonymRoleLevel()) {
            refreshMenu(false);
        }
    }

    // 角色/服务器信息是否已上报
    private boolean playerInfoChanged = false;
    /**
     * Set by the info setters and cleared by applyPendingInfo once the menu has started with both
     * halves.
     */
    private boolean serverInfoChanged = false;

    /**
     * 更新角色等级
     */
    public void setPlayerInfo(String roleId, String roleName, int level) {
        // Covers only the role half. The menu starts once setServerInfo has also run since the
        // last start.
        AccountManager.getInstance().setRoleId(roleId);
        AccountManager.getInstance().setRoleName(roleName);
        AccountManager.getInstance().setRoleLevel(String.valueOf(level));
        playerInfoChanged = true;
        applyPendingInfo();
    }

    /**
     * 上报服务器信息
     */
    public void setServerInfo(String serverId, String serverName) {
        // Covers only the server half. The menu starts once role info has also been reported since
        // the last start.
        AccountManager.getInstance().setServerId(serverId);
        AccountManager.getInstance().setServerName(serverName);
        serverInfoChanged = true;
        applyPendingInfo();
    }

    /**
     * 显示菜单
     */
    public void showMenu(Context ctx) {
        // Only sends the manual menu flag; showing the menu itself is left to ActivityBroadcaster.
        ActivityBroadcaster.sendMenuFlag(ctx, "flag_manual_menu");
    }

    public void hiddenLogoButton(Context ctx) {
        // The request flag is cleared before the menu is hidden.
        AccountManager.getInstance().setMenuRequested(false);
        ActivityBroadcaster.hideMenu(ctx);
    }

    /**
     * 显示在线客服
     */
    public void showCustomerService(Context ctx) {
        // Opens the feedback URL from ApiUrls under a fixed title.
        ActivityBroadcaster.openWebUrl(ctx, "在线客服", ApiUrls.getInstance().getFeedbackUrl(), null, "3");
    }

    /** 是否开启SDK日志 */
    public void setDebugMode(boolean isDebug) {
        // Has the same effect as setShowLog.
        AccountManager.getInstance().setShowLog(isDebug);
    }

    /**
     * 设置充值扩展数据
     */
    public void setPayExpandData(String payExpandData) {
        AccountManager.getInstance().setPayExpandData(payExpandData);
    }

    /**
     * 显示悬浮窗
     */
    public void showLogoButton(Context ctx) {
        // Shows the floating window only while the preference that init resets is still empty and
        // the window is not already shown.
        if (PreferenceStore.getInstance().getStringOrEmpty("WELTATRA_KEY_SHOWFLOATPER").isEmpty()) {
            if (!AppStateManager.getInstance().hasShown(ctx)) {
                AppStateManager.getInstance().show(ctx);
            }
        }
    }

    /**
     * 屏幕切换时调用
     */
    public void notifyMenuScreenOrientationChange(Context ctx) {
        // Passes the change on through ActivityBroadcaster; no state is kept here.
        ActivityBroadcaster.notifyOrientationChange(ctx);
    }

    /**
     * 去掉切换账户
     */
    public void hideSwitchAccount() {
        // Only sets a flag in AccountManager; this method hides nothing itself.
        AccountManager.getInstance().setSwitchAccountHidden(true);
    }
}
