/*
 * Reads device identifiers: the wlan0 MAC address, the telephony device ID and Settings
 * ANDROID_ID, all through the application context from ActivityHelper. Only the MAC is cached, in
 * a private SharedPreferences file. The IMEI and Android ID are queried again on each call.
 */
package com.weltatra.android.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceIdentifiers {
    private static String macKey = "SDK_MAC_ADDRESS_VALUE";
    private static String imeiKey = "SDK_IMEI_ADDRESS_VALUE";
    private static String androidIdKey = "SDK_ANDROID_ID_VALUE";

    public static String getMacAddress() {
        String macAddress = readPref(macKey);
        // A cached value is reused unless it is empty or contains ":00:00:00:00". Such a value is
        // treated as not a real address and triggers a fresh read.
        if (ValidationUtil.isNull(macAddress)||ValidationUtil.isEmpty(macAddress)||macAddress.contains(":00:00:00:00")) {
            macAddress = "";
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only the interface named wlan0 (case-insensitive) is used. If no interface
                    // has that name, the loop ends and "" is returned.
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[]macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A,
                        // 0x1B give "0A:1B:". The trailing colon is removed next.
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    macAddress = res1.toString();
                    if (ValidationUtil.isNotNull(macAddress)&&ValidationUtil.isNotEmpty(macAddress)&&!macAddress.contains(":00:00:00:00")) {
                        // Only a plausible address is stored. A zeroed result is still returned,
                        // but it is fetched again on the next call.
                        savePref(macKey,macAddress);
                    }
                    return macAddress;
                }
            } catch (Exception e) {
                macAddress = "";
            }
        }
        return macAddress;
    }

    private static String readPref(String key) {
        SharedPreferences pref = ActivityHelper.getGlobalApplicationContext().getSharedPreferences("SDK_DEVICE_INFO_NN", Context.MODE_PRIVATE);
        return pref.getString(key,"");
    }

    private static void savePref(String key,String value) {
        SharedPreferences pref = ActivityHelper.getGlobalApplicationContext().getSharedPreferences("SDK_DEVICE_INFO_NN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,value);
        // commit writes synchronously, so the value is on disk before getMacAddress returns.
        editor.commit();
    }

    public static final String getImei() {
        String imei = "";
        try {
                TelephonyManager tm = (TelephonyManager)ActivityHelper.getGlobalApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // A null result and any exception, such as a missing permission, both map to "".
                imei = tm.getDeviceId();
                if(imei == null){
                    imei = "";
                }
        } catch (Exception localException) {
            imei = "";
        }
        return imei;
    }


    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(ActivityHelper.getGlobalApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }
}
