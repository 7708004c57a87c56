/*
 * Provides device ids, resource strings, toasts and manifest meta-data settings by delegating to
 * the inner SDK's helpers. init registers the application context with ActivityHelper, and each
 * device getter calls init itself so it works before the SDK is set up. The meta-data getters read
 * straight from the context passed in. getChannel layers a saved value, the manifest entry and a
 * fixed fallback.
 */
package weltatra.superniu.android.sdk.util;

import android.content.Context;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ChannelUtils;
import com.weltatra.android.sdk.util.DeviceIdentifiers;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;

import weltatra.superniu.android.sdk.data.SdkState;

/**
 * 设备与配置信息, over the inner SDK's ActivityHelper and DeviceIdentifiers.
 * The channel settings are manifest meta-data
 */
public class DeviceInfo {

    public static void init(Context context) {
        // Registers the application context of whatever context is given, which getContext later
        // reads back.
        ActivityHelper.init(context.getApplicationContext());
    }

    public static Context getContext() {
        // Returns null until init has run; SdkState.getChannel checks for that case.
        return ActivityHelper.getGlobalApplicationContext();
    }

    public static void showToast(CharSequence text) {
        ActivityHelper.showToast(text);
    }

    public static String getString(int resId) {
        return ActivityHelper.getString(resId);
    }

    public static int getStringId(String name) {
        return ActivityHelper.getStringResId(name);
    }

    // the device getters may run before initSdk
    public static String getDeviceId(Context context) {
        init(context);
        return RequestParamBuilder.getSid();
    }

    public static String getImei(Context context) {
        init(context);
        return DeviceIdentifiers.getImei();
    }

    public static String getMacAddress(Context context) {
        init(context);
        return DeviceIdentifiers.getMacAddress();
    }

    public static String getAndroidId(Context context) {
        init(context);
        return DeviceIdentifiers.getAndroidId();
    }

    /**
     * 渠道号: the saved one, else the manifest's WELTATRA_CHANNEL, else "66173", as WeltatraGame.init resolves it
     */
    public static String getChannel(Context context) {
        String channel = ChannelUtils.getChannel(context);
        if (ValidationUtil.isEmpty(channel)) {
            channel = ActivityHelper.getMetaData(context, "WELTATRA_CHANNEL");
        }
        // Example: with nothing saved and no WELTATRA_CHANNEL entry the result is "66173"; a value
        // of "0" counts as unset and also gives "66173"; any other non-empty value is returned as
        // it is.
        return ValidationUtil.isEmpty(channel) || channel.equals("0") ? "66173" : channel;
    }

    public static int getGameId() {
        // Read from SdkState, so it is 0 until setAppId runs; getAppId below reads the manifest
        // instead and returns a string.
        return SdkState.getInstance().getAppId();
    }

    public static String getAppId(Context context) {
        return ActivityHelper.getMetaData(context, "WELTATRA_APPID");
    }

    public static String getAppKey(Context context) {
        return ActivityHelper.getMetaData(context, "WELTATRA_APPKEY");
    }

    public static String getTalkingDataAppId(Context context) {
        return ActivityHelper.getMetaData(context, "NNCHANNEL_TD_APPID");
    }

    public static String getAppLogId(Context context) {
        return ActivityHelper.getMetaData(context, "NNCHANNEL_APPLOG_ID");
    }

    public static String getTrackingAppKey(Context context) {
        return ActivityHelper.getMetaData(context, "NNCHANNEL_TRACKING_APPKEY");
    }

    // "0" (also when missing): report the true pay amount
    public static String getReportFlag(Context context) {
        return ActivityHelper.getMetaData(context, "NNCHANNEL_REPORT_FLAG");
    }
}
