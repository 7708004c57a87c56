/*
 * Resolves the distribution channel from a static in-memory cache, then from the preference store,
 * and finally from a caller-supplied default. That default is saved together with the current
 * version code, and getChannel passes an empty default.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtils {
    private static String channel;

    public static String getChannel(Context context) {
        return getOrInitChannel(context, "");
    }

    public static String getOrInitChannel(Context context, String defaultValue) {
        // An empty cached or stored value counts as missing, so an empty default is saved again
        // and looked up on every call.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = PreferenceStore.getInstance().getString("pref_key_channel", "");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = defaultValue;
        saveChannel(context, channel);
        LogUtils.i("getUserAgent1", "" + channel);

        return channel;
    }

    /**
     * Returns -1 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return versionCode;
    }

    public static void saveChannel(Context context, String channel) {
        PreferenceStore.getInstance().putString("pref_key_channel", channel);
        PreferenceStore.getInstance().putInt("pref_key_channel_version", getVersionCode(context));
    }
}
