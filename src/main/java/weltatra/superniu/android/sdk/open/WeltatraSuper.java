/*
 * Singleton entry point a game calls for setup, login, role reporting, payment and activity
 * lifecycle events; nearly every method forwards to the NiuSuperGameBridge singleton. init records
 * package and device identifiers in SdkState and DeviceStore, starts the bridge, and posts
 * PayLauncher.init and prepare to the main thread; on Android 5.0 and above it also fetches device
 * ids asynchronously and delivers them through the handler field. pay and submitExtendData read
 * SdkState (channel, payment switches) to choose what to show and which payment screen to open, so
 * their behavior depends on what init and the bridge have stored there.
 */
package weltatra.superniu.android.sdk.open;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import weltatra.superniu.android.sdk.data.DeviceStore;
import weltatra.superniu.android.sdk.data.SdkState;
import weltatra.superniu.android.sdk.activity.NiuSuperVoucherActivity;
import weltatra.superniu.android.sdk.pay.PayLauncher;
import weltatra.superniu.android.sdk.util.DeviceIdFetcher;
import weltatra.superniu.android.sdk.util.DeviceInfo;
import com.weltatra.android.sdk.util.LogUtils;
import weltatra.superniu.android.sdk.util.ParamUtils;
import com.weltatra.android.sdk.util.PreferenceStore;
import com.weltatra.android.sdk.util.ValidationUtil;
import weltatra.superniu.android.sdk.channel.weltatra.NiuSuperGameBridge;

/**
 * 游戏SDK接口
 */
public class WeltatraSuper {
    private static final String TAG = WeltatraSuper.class.getSimpleName();
    /**
     * Created lazily by getInstance without locking; constructing it also constructs the handler
     * field, which binds to the looper of the constructing thread.
     */
    private static WeltatraSuper instance;


    public static WeltatraSuper getInstance() {
        if (instance == null) {
            instance = new WeltatraSuper();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(final Context mContext, int appid, String appkey, int APP_SCREEN_ORIENTATION, NiuSuperSDKListener mNiuSuperSDKListener) {
        // Device ids are requested only on API 21 and above; on older versions handler never
        // receives message 1000 and no id string is saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上版本用这个方法
            try {
                DeviceIdFetcher mDeviceIdFetcher = new DeviceIdFetcher(new DeviceIdFetcher.DeviceIdListener() {
                    @Override
                    public void OnIdsAvalid(@NonNull final String ids) {
                        // Rather than storing the ids inside the fetcher callback, wraps them in
                        // message 1000 so handler saves them on its own looper thread.
                        Message message = new Message();
                        message.what = 1000;
                        message.obj = ids;
                        handler.sendMessage(message); // 将Message对象发送出去
                    }
                });
                mDeviceIdFetcher.requestIds(mContext);
            } catch (Exception e) {
                LogUtils.d("getDeviceIds", e.toString());
            }
        }
        String packageName = mContext.getApplicationContext().getPackageName();
        SdkState.getInstance().setPackageName(packageName);
        /**
         * 记录设备信息
         */
        SdkState.getInstance().setDeviceId(DeviceInfo.getDeviceId(mContext));
        // Each hardware identifier passes through ParamUtils.orDefault with "0" as the fallback
        // before being stored in DeviceStore.
        DeviceStore.getInstance().setImei(ParamUtils.orDefault("0", DeviceInfo.getImei(mContext)));
        DeviceStore.getInstance().setMacAddress(ParamUtils.orDefault("0", DeviceInfo.getMacAddress(mContext)));
        DeviceStore.getInstance().setAndroidId(ParamUtils.orDefault("0", DeviceInfo.getAndroidId(mContext)));
        /**
         * 初始化SDK
         */
        NiuSuperGameBridge.getInstance().initSdk(mContext, appid, appkey, APP_SCREEN_ORIENTATION, mNiuSuperSDKListener);
        // Starts the bridge's game init after initSdk has given it the context, app id, key,
        // orientation and listener.
        NiuSuperGameBridge.getInstance().startGameInit();
        // PayLauncher.init then prepare are posted to the main looper, so they run later on the
        // main thread, after init has returned if init itself was called there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayLauncher.init();
                PayLauncher.prepare();

            }
        });
    }

    // 在主线程保存设备标识
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that constructed this singleton; code 1000 is the only
        // handled case, saving the id string under the preference key NNGAME_MIIT_MDID and running
        // PayLauncher.init again, while other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    String deviceIds = (String) msg.obj;
                    PreferenceStore.getInstance().putString("NNGAME_MIIT_MDID", deviceIds);
                    PayLauncher.init();
                    break;
            }
        }
    };


    /**
     * Same bridge setup and posted PayLauncher calls as init, but without requesting device ids or
     * storing device identifiers, and with the package name saved after the bridge has started.
     */
    public void requestData(Context mContext, int appid, String appkey, int APP_SCREEN_ORIENTATION, NiuSuperSDKListener mNiuSuperSDKListener) {
        NiuSuperGameBridge.getInstance().initSdk(mContext, appid, appkey, APP_SCREEN_ORIENTATION, mNiuSuperSDKListener);
        NiuSuperGameBridge.getInstance().startGameInit();
        String packageName = mContext.getApplicationContext().getPackageName();
        SdkState.getInstance().setPackageName(packageName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayLauncher.init();
                PayLauncher.prepare();
            }
        });
    }

    /**
     * 添加回调接口
     */
    public void setSDKListener(NiuSuperSDKListener mNiuSuperSDKListener) {
        NiuSuperGameBridge.getInstance().setListener(mNiuSuperSDKListener);
    }


    /**
     * 登陆接口
     */
    public void login(Context context) {
        NiuSuperGameBridge.getInstance().login(context);
    }


    /**
     * 返回用户登录的状态
     */
    public boolean isLogined() {
        return NiuSuperGameBridge.getInstance().isLogined();
    }


    /**
     * 退出游戏接口
     */
    public void doExitGame(Context context) {
        NiuSuperGameBridge.getInstance().doExitGame(context);
    }

    /**
     * 切换账号接口
     */
    public void logout(Context context) {
        NiuSuperGameBridge.getInstance().logout(context);
    }

    public boolean isFromGameCenter(Context activity) {
        // Returns the bridge's canExit result for this context.
        return NiuSuperGameBridge.getInstance().canExit(activity);
    }

    /**
     * 游戏上报数据接口
     */
    public void submitExtendData(final Context context, NiuSuperUpLoadData niuSuperUpLoadData) {

        // Skips reporting when roleId is "0" or empty; roleId must be non-null, since equals is
        // called on it.
        if (niuSuperUpLoadData.getRoleId().equals("0") || niuSuperUpLoadData.getRoleId().isEmpty()) {
            LogUtils.d("submitExtendData", "角色ID不符合，不进行报道参数");
            return;
        }

        // PayLauncher.prepare is posted to the main looper for every report that passes the roleId
        // check, before the upload call below.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayLauncher.prepare();

            }
        });

        // Only the nnsuper channel gets the debug toast of the reported fields; every accepted
        // report is uploaded whatever the channel.
        if (SdkState.getInstance().getChannel().equals("nnsuper")) {
            final Toast toast = Toast.makeText(context, niuSuperUpLoadData.getUploadType() + "" +
                    niuSuperUpLoadData.getUserID() + "" +
                    niuSuperUpLoadData.getRoleId() + "" +
                    niuSuperUpLoadData.getRoleName() + "" +
                    niuSuperUpLoadData.getRoleLevel() + "\n" +
                    "角色创建时间:" + niuSuperUpLoadData.getRoleCTime() + "\n" +
                    "角色等级变化时间:" + niuSuperUpLoadData.getRoleLevelMTime() + "" +
                    niuSuperUpLoadData.getPower() + "" +
                    niuSuperUpLoadData.getServerID() + "" +
                    niuSuperUpLoadData.getServerName() + "" +
                    niuSuperUpLoadData.getPartyName() + "" +
                    niuSuperUpLoadData.getGuildId() + "" +
                    niuSuperUpLoadData.getGuildName() + "" +
                    niuSuperUpLoadData.getGuildLevel() + "" +
                    niuSuperUpLoadData.getGuildLeader() + "\n", Toast.LENGTH_LONG);

            // The repeating task shows the toast at 0 and 3000 ms, and the one-shot task at 5000
            // ms cancels both toast and timer, so it is shown twice.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 3000);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.cancel();
                    timer.cancel();
                }
            }, 5000);
        }
        /**
         * 执行上报
         */
        NiuSuperGameBridge.getInstance().uploadRoleInfo(context, niuSuperUpLoadData);

    }

    /**
     * 用户点击充值跳转sdk 充值界面
     */
    public void pay(Context context, final NiuSuperPayParams niuSuperPayParams) {
        // Builds a debug string by joining the fields with no separators; the amount is divided by
        // 100 as a double, so 1999 fen appears as 19.99, and the user, role and server parts come
        // from SdkState. Only the nnsuper branch shows it.
        String order = "" + niuSuperPayParams.getGameName() + "" +
                niuSuperPayParams.getUserId() + "" +
                niuSuperPayParams.getRoleId() + "" +
                niuSuperPayParams.getRoleName() + "" +
                niuSuperPayParams.getRoleLevel() + "" +
                niuSuperPayParams.getRestCoinNum() + "" +
                niuSuperPayParams.getServerId() + "" +
                niuSuperPayParams.getServerName() + "" +
                niuSuperPayParams.getCurrencyName() + "" +
                niuSuperPayParams.getGoodCode() + "" +
                niuSuperPayParams.getPayAmount() * 1.0 / 100 + "" +
                niuSuperPayParams.getGoodCount() + "" +
				niuSuperPayParams.getGoodMultiple() + "" +
                niuSuperPayParams.getPayCPOrder() + "" +
                niuSuperPayParams.getOrderDesc() + "" +
                niuSuperPayParams.getPayExpandData();
        if (SdkState.getInstance().getChannel().equals("nnsuper")) {
            // On nnsuper a missing goods code shows a toast and returns before any payment starts.
            if (ValidationUtil.isNull(niuSuperPayParams.getGoodCode()) || ValidationUtil.isEmpty(niuSuperPayParams.getGoodCode())) {
                Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                return;
            }

            final Toast toast = Toast.makeText(context, order, Toast.LENGTH_LONG);
            // Repeats the toast every 3000 ms, at 0, 3000, 6000 and 9000 ms, until the task at
            // 10000 ms cancels both toast and timer.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 3000);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.cancel();
                    timer.cancel();
                }
            }, 10000);
        }
        // Payment starts only when SdkState has payment enabled; the voucher flag then picks the
        // voucher activity or PayLauncher, and both paths first copy the pass-through data into
        // SdkState.
        if (SdkState.getInstance().isPayEnabled()) {
            if (SdkState.getInstance().isVoucherPay()) {
                SdkState.getInstance().setPayExpandData(niuSuperPayParams.getPayExpandData());
                startVoucher(context, niuSuperPayParams.getGoodCode(), niuSuperPayParams.getPayCPOrder(), niuSuperPayParams);
            } else {
                SdkState.getInstance().setPayExpandData(niuSuperPayParams.getPayExpandData());
                PayLauncher.startPay(context, niuSuperPayParams);
            }
        } else {
            DeviceInfo.showToast("");
        }
    }

    /**
     * 打开点券页面
     */
    private void startVoucher(Context context, String payCode, String payOrder, NiuSuperPayParams niuSuperPayParams) {
        // Puts the whole params object in the Bundle under VOUCHER_ORDER_DATA, relying on
        // NiuSuperPayParams being Serializable.
        Intent intent = new Intent(context, NiuSuperVoucherActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("VOUCHER_ORDER_DATA", niuSuperPayParams);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Each lifecycle method from here through finish passes its arguments unchanged to the bridge,
     * with no checks of its own.
     */
    public void onCreate(Context context) {
        NiuSuperGameBridge.getInstance().onCreate(context);
    }

    public void onResume(Context context) {
        NiuSuperGameBridge.getInstance().onResume(context);
    }

    public void onPause(Context context) {
        NiuSuperGameBridge.getInstance().onPause(context);
    }

    public void onStop(Context context) {
        NiuSuperGameBridge.getInstance().onStop(context);
    }

    public void onDestroy(Context context) {
        NiuSuperGameBridge.getInstance().onDestroy(context);
    }

    public void onRestart(Context context) {
        NiuSuperGameBridge.getInstance().onRestart(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NiuSuperGameBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        NiuSuperGameBridge.getInstance().onNewIntent(intent);
    }

    public void onBackPressed(Context context) {
        NiuSuperGameBridge.getInstance().onBackPressed(context);
    }

    public void onStart(Context context) {
        NiuSuperGameBridge.getInstance().onStart(context);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        NiuSuperGameBridge.getInstance().onConfigurationChanged(newConfig);
    }

    public void isDebug(Boolean isDebug) {
        // Passes the flag straight to the bridge's log switch.
        NiuSuperGameBridge.getInstance().setLogEnabled(isDebug);
    }

    public void finish(Context context) {
        NiuSuperGameBridge.getInstance().finish(context);
    }

    //提供sdk的版本号
    public String getSdkVersion() {
        return "";
    }
}
