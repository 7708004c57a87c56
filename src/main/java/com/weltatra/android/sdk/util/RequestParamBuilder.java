/*
 * Assembles the device, account and session values the SDK sends in its requests. buildQueryString
 * and buildAltQueryString join them into ampersand-separated strings and add MD5 signatures over
 * the app id, the certificate fingerprint, a seconds timestamp and the app key. The first result
 * is passed through CodecUtil.encode and kept in lastQuery. buildAdParams wraps an encoded device
 * summary in name-value pairs. Identifiers come from fallback chains: getSid prefers the
 * provider's device UUID, and getSid2 uses a random UUID persisted in the files directory. A
 * second file keeps the first Wi-Fi BSSID seen.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.model.AccountManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParamBuilder {
    private static final String logTag = RequestParamBuilder.class.getSimpleName();
    /**
     * Holds the encoded result of the latest buildQueryString call and is overwritten on every
     * call.
     */
    private static String lastQuery;

    public static String buildQueryString() {
        String netType;
        // getActiveNetworkInfo returns null when no network is active, and the net field below
        // handles that case.
        NetworkInfo nInfo = ((ConnectivityManager) ActivityHelper.getGlobalApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        StringBuilder sd = new StringBuilder();
        // Read once so the timestamp field and both signatures share one value. Separate reads
        // could fall on different seconds and the signatures would not match the sent timestamp.
        String ts = getTimestamp();
        // Kept in a local because the same MAC appears both as a field and inside the safety hash.
        String mac = DeviceIdentifiers.getMacAddress();
        // The stored preference string is spliced in after a bare "&", so it must itself be
        // key=value pairs. The default supplies empty oaid, vaid and aaid fields.
        sd.append("sid=").append(getSid()).
                append("&sid2=").append(getSid2()).
                append("&").append(
                PreferenceStore.getInstance().getString("NNGAME_MIIT_MDID", "oaid=&vaid=&aaid=")).
                append("&localsid=").append(SessionIdProvider.readFileUuid()).
                append("&dt=").append("" + 50).
                append("&mtype=").append(Build.MANUFACTURER).
                append("&lang=").append(SdkUtils.getLocaleTag()).
                append("&net=");
        // net is "1" when the active type name equals "wifi" ignoring case, "2" for any other
        // active type, and empty when offline, which gives "&net=&mac=".
        if (nInfo != null) {
            if ("wifi".equalsIgnoreCase(nInfo.getTypeName())) {
                netType = "1";
            } else {
                netType = "2";
            }
            sd.append(netType);
        } else {
            sd.append("");
        }


        // Values are concatenated as they are. Encoding is applied once, to the whole string, at
        // the end.
        sd.append("&mac=").append(mac).
                append("&imei=").append(DeviceIdentifiers.getImei()).
                append("&androidid=").append(DeviceIdentifiers.getAndroidId()).
                append("&osver=").append(Build.VERSION.RELEASE).// android 版本
                append("&os_ver=").append(Build.VERSION.RELEASE).// android 版本
                append("&sdk_ver=").append("5.0.0.3").// sdk版本
                append("&adtid=").append("").
                append("&token=").append("").
                append("&openid=").append("").
                append("&device_model=").append(Build.MODEL).
                append("&device_type=").append(getDeviceType(ActivityHelper.getGlobalApplicationContext())). // 用于区分是否为平板
                append("&app_id=").append(AccountManager.getInstance().getAppId()). // 游戏appid
                append("&pt=").append("11").
                append("&channel=").
                append(ValidationUtil.isNull(AccountManager.getInstance().getPackageName()) ? "" : AccountManager.getInstance().getPackageName()).append(
                "&ver=").append(ActivityHelper.getCurrentVersionName()). // 版本号
                append("&uno=").append("").
                append("&user_id=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance()
                        .getUserId()). // 用户id
                append("&loginkey=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getLoginKey()) ? "" : AccountManager.getInstance()
                        .getLoginKey()). // 用户key
                append("&nickname=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance()
                        .getServerId()). // 昵称
                append("&login_name=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getLoginName()) ? "" : AccountManager.getInstance()
                        .getLoginName()). // 用户名
                append("&mobile=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getPayExpandData()) ? "" : AccountManager.getInstance()
                        .getPayExpandData()). // 电话号码
                append("&mode=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance()
                        .getLoginType()).// 登录方式
                append("&isbbsbind=").append("").
                append("&usertoken=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getLoginKey()) ? "" : AccountManager.getInstance()
                        .getLoginKey()).
                append("&sd=").append(Md5Digest.md5(getBootTime())). // 开机时间
                append("&sq=").append(getUuid()).
                append("&udid=").append(
                new SessionIdProvider(ActivityHelper.getGlobalApplicationContext()).getDeviceUuid().toString()).
                append("&bssid=").append(getWifiBssid()). // wifi bssid
                append("&lbssid=").append(getLastBssid()). // stored wifi bssid
                append("&role_id=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance()
                        .getRoleId()). // 角色id
                append("&role_name=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance()
                        .getRoleName()). // 角色名称
                append("&role_level=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getRoleLevel()) ? "" : AccountManager.getInstance()
                        .getRoleLevel()). // 角色等级
                append("&area_server_id=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance()
                        .getServerId()).// 服务器id
                append("&area_server_name=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getServerName()) ? "" : AccountManager.getInstance()
                        .getServerName()).// 服务器名称
                append("&company=").append(AccountManager.getInstance().getCompany()). // 公司简称
                append("&system=").append("Android").//系统
                append("&isemulator=").append(ActivityHelper.isEmulator()).//是否为模拟器
                append("&orientation=").append(getOrientation()). //获取当前横竖屏
                append("&timestamp=").append(ts).//时间戳
                append("&packname=").append(AccountManager.getInstance().getPackageName()).//包名
                append("&SHA1=").append(ActivityHelper.getCertificateSHA1Fingerprint()).//SHA1
                append("&sha1safety=").append(
                Md5Digest.md5(AccountManager.getInstance().getAppId() + ActivityHelper.getCertificateSHA1Fingerprint() +
                        ts + AccountManager.getInstance().getAppKey())
        ). //sha1  appid sha1  ts  appkey
                append("&safety=").append(
                Md5Digest.md5(AccountManager.getInstance().getAppId() + AccountManager.getInstance().getPackageName() +
                        mac + getSid() + ts + AccountManager.getInstance().getAppKey()));//safety

        // The plain string is never returned. Callers receive only the encoded form, which is also
        // cached in lastQuery.
        lastQuery = CodecUtil.encode(sd.toString());
        return lastQuery;
    }

    /**
     * Returns "2" for large or bigger screens and "1" otherwise.
     */
    public static String getDeviceType(Context context) {
        boolean result = isLargeScreen(context);
        return result ? "2" : "1";
    }

    public static ArrayList<NameValuePair> buildTypeParams(String type) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", type));
        return params;
    }

    /**
     * The v=3 and f=1 values are fixed, and width and height become decimal strings. data is
     * rebuilt on every call, so it carries the current identifiers.
     */
    public static ArrayList<NameValuePair> buildAdParams(String adSlot, int width, int height) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("v", "3"));
        params.add(new BasicNameValuePair("ad", adSlot));
        params.add(new BasicNameValuePair("width", width + ""));
        params.add(new BasicNameValuePair("height", height + ""));
        params.add(new BasicNameValuePair("data", buildDataParam()));
        params.add(new BasicNameValuePair("f", "1"));
        return params;
    }

    /**
     * Unlike buildQueryString, the result starts with "&", is returned unencoded and carries only
     * the sha1safety signature, with no safety field. It takes its own timestamp.
     */
    public static String buildAltQueryString() {
        String ts = getTimestamp();
        StringBuilder sb = new StringBuilder();
        sb.append("&role_level=").append(
                ValidationUtil.isNull(AccountManager.getInstance().getRoleLevel()) ? "" : AccountManager.getInstance()
                        .getRoleLevel()). // 角色等级
                append("&channel=").
                append(ValidationUtil.isNull(AccountManager.getInstance().getPackageName()) ? "" : AccountManager.getInstance().getPackageName()).// 渠道
                append("&sid=").append(getSid()).
                append("&sid2=").append(getSid2()).
                append("&").append(
                PreferenceStore.getInstance().getString("NNGAME_MIIT_MDID", "oaid=&vaid=&aaid=")).
                append("&mtype=").append(Build.MANUFACTURER).//设备厂商
                append("&lang=").append(SdkUtils.getLocaleTag()).
                append("&mac=").append(DeviceIdentifiers.getMacAddress()).
                append("&imei=").append(DeviceIdentifiers.getImei()).
                append("&androidid=").append(DeviceIdentifiers.getAndroidId()).
                append("&osver=").append(Build.VERSION.RELEASE).// android 版本
                append("&sdk_ver=").append("5.0.0.3"). //sdk 版本
                append("&ver=").append(ActivityHelper.getCurrentVersionName()).
                append("&orientation=").append(getOrientation()).
                append("&loginkey=").append(ValidationUtil.isNull(AccountManager.getInstance().getLoginKey()) ? "" : AccountManager.getInstance().getLoginKey()).
                append("&timestamp=").append(ts).
                append("&isemulator=").append(ActivityHelper.isEmulator()).
                append("&packname=").append(AccountManager.getInstance().getPackageName()).
                append("&SHA1=").append(ActivityHelper.getCertificateSHA1Fingerprint()).
                append("&sha1safety=").append(
                Md5Digest.md5(AccountManager.getInstance().getAppId() + ActivityHelper.getCertificateSHA1Fingerprint() +
                        ts + AccountManager.getInstance().getAppKey()))
                .append("&system=").append("Android");

        return sb.toString();
    }

    public static boolean isLargeScreen(Context context) {
        int largeBit = Configuration.SCREENLAYOUT_SIZE_LARGE;
        int x = context.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits. The size constants rise from small to xlarge, so the
        // >= test counts xlarge as large: an xlarge value of 4 passes against large at 3.
        x = x & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean large = (x >= largeBit);
        return large;
    }

    /**
     * Only the plain landscape and sensor landscape constants give "l". Every other orientation
     * value, including unspecified, gives "p".
     */
    public static String getOrientation() {
        if (WeltatraGame.getInstance().getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                WeltatraGame.getInstance().getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // 竖屏
            return "p";
        } else {
            // 横屏
            return "l";
        }
    }

    /**
     * lan carries only the language code, such as "en", not the locale tag used in the query
     * strings. crc is the fixed literal "1234". The result is encoded.
     */
    public static String buildDataParam() {
        StringBuilder sb = new StringBuilder();
        sb.append("appid=").append(AccountManager.getInstance().getAppId()).
                append("&sid=").append(getSid()).
                append("&mac=").append(DeviceIdentifiers.getMacAddress()).
                append("&imei=").append(DeviceIdentifiers.getImei()).
                append("&androidid=").append(DeviceIdentifiers.getAndroidId()).
                append("&mtype=").append(Build.MANUFACTURER).
                append("&os=").append(Build.VERSION.RELEASE).
                append("&appver=").append(ActivityHelper.getCurrentVersionName()).
                append("&lan=").append(Locale.getDefault().getLanguage()).
                append("&crc=").append("1234");
        return CodecUtil.encode(sb.toString());
    }

    /**
     * getDeviceUuid is called a second time for the return value instead of reusing sid. Both calls read
     * from a fresh provider.
     */
    public static String getSid() {
        SessionIdProvider sessionIdProvider = new SessionIdProvider(ActivityHelper.getGlobalApplicationContext());
        String sid = sessionIdProvider.getDeviceUuid().toString();
        // Falls back to getSid2 only when the provider's string is null or empty.
        if (ValidationUtil.isNull(sid) || ValidationUtil.isEmpty(sid)) {
            return getSid2();
        } else {
            return sessionIdProvider.getDeviceUuid().toString();
        }
    }

    /**
     * devId starts empty, so getUuid is consulted first. The pseudo ID and then the serial are
     * tried only while the value is still empty.
     */
    public static String getSid2() {
        String devId = "";
        if (ValidationUtil.isEmpty(devId)) {
            devId = getUuid();
        }
        if (ValidationUtil.isEmpty(devId)) {
            devId = buildPseudoDeviceId();
        }
        if (ValidationUtil.isEmpty(devId)) {
            devId = getSerialNumber();
        }
        return devId;
    }

    /**
     * Reads the hidden SystemProperties.get("ro.serialno") through reflection. Any failure is
     * swallowed and null is returned.
     */
    public static String getSerialNumber() {
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) (get.invoke(c, "ro.serialno"));
        } catch (Exception ignored) {
        }
        return serialNumber;
    }

    /**
     * Builds "35" plus one digit per Build field, each digit being that field's length mod 10,
     * giving 15 characters. For example, a BRAND of "google" has length 6 and contributes 6.
     */
    public static String buildPseudoDeviceId() {
        return "35" + (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

    }

    /**
     * Current wall time minus the milliseconds since boot gives the boot moment. For example,
     * 10:00:00 with 3,600,000 ms elapsed yields 09:00:00. The format uses the default time zone,
     * and the value shifts if the user changes the clock.
     */
    public static String getBootTime() {
        long ut = SystemClock.elapsedRealtime();
        Date d = new Date(System.currentTimeMillis() - ut);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return f.format(d);
    }

    /**
     * Always returns the live BSSID. The file is written only while its decoded content is empty,
     * and file errors are printed and ignored, so a read or write failure never blocks the return.
     */
    public static String getWifiBssid() {
        WifiManager mWifiManager = (WifiManager) ActivityHelper.getGlobalApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        String bssid = info.getBSSID();
        try {
            String str = CodecUtil.decode(FileStorage.readFile(FileStorage.getFilesDirPath().concat("weltatra_ua_file_ul")));
            // only the first seen bssid is stored
            if (ValidationUtil.isEmpty(str)) {
                String c = CodecUtil.encode(bssid);
                FileStorage.saveTextToFile(c, FileStorage.getFilesDirPath(), "weltatra_ua_file_ul");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bssid;
    }


    /**
     * Returns the decoded BSSID stored by getWifiBssid. It is empty or unset until getWifiBssid
     * has saved one.
     */
    public static String getLastBssid() {
        String str = CodecUtil.decode(FileStorage.readFile(FileStorage.getFilesDirPath().concat("weltatra_ua_file_ul")));
        if (!ValidationUtil.isNotEmpty(str)) {
            str = ValidationUtil.isNotEmpty("") ? "" : "";
        }
        return str;
    }

    /**
     * The first call generates a random UUID and persists it encoded. Later calls return the
     * stored value, so the ID survives restarts as long as the file does.
     */
    public static String getUuid() {
        String _uuid = "";
        String str = CodecUtil.decode(FileStorage.readFile(FileStorage.getFilesDirPath().concat("weltatra_ua_uuid_file_ul")));
        String uuid;
        try {
            if (ValidationUtil.isEmpty(str)) {
                uuid = UUID.randomUUID().toString();
                FileStorage.saveTextToFile(CodecUtil.encode(uuid), FileStorage.getFilesDirPath(),
                        "weltatra_ua_uuid_file_ul");
            } else {
                uuid = str;
            }
        } catch (Exception e) {
            e.printStackTrace();
            uuid = str;
        }
        // Any value that fails isNotEmpty is replaced with an empty string before it is returned.
        if (!ValidationUtil.isNotEmpty(uuid)) {
            uuid = ValidationUtil.isNotEmpty(_uuid) ? _uuid : "";
        }
        return uuid;
    }

    private static String getTimestamp() {

        // Integer division truncates to whole seconds; for example, 12,345 ms gives "12".
        return "" + System.currentTimeMillis() / 1000;
    }
}
