/*
 * Groups SDK helpers: building a locale tag, reporting an adcode to the SDK host, opening URLs and
 * checking installed packages. getLocaleTag builds the tag from the default Locale and appends a
 * suffix from a lazily built static map whose only language entry is zh.
 */
package com.weltatra.android.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SdkUtils {
    private static final String TAG = SdkUtils.class.getSimpleName();

    /**
     * Outer key is the language; inner key is a country code or "default".
     */
    private static HashMap<String, HashMap<String, String>> regionSuffixMap = null;

    public static String getLocaleTag() {
        if (ValidationUtil.isEmpty(regionSuffixMap)) {
            initRegionSuffixMap();
        }
        String localeTag = Locale.getDefault().getLanguage();
        String region = Locale.getDefault().getCountry();
        // For example, zh with TW gives "zh-tw", zh with CN falls back to the default and gives
        // "zh-cn", and en has no entry and stays "en".
        HashMap<String, String> regionSuffix = regionSuffixMap.get(localeTag);
        if (ValidationUtil.isNotEmpty(regionSuffix)) {
            if (regionSuffix.containsKey(region)) {
                localeTag += "-" + regionSuffix.get(region);
            } else if (regionSuffix.containsKey("default")) {
                localeTag += "-" + regionSuffix.get("default");
            }
        }
        return localeTag;
    }

    /**
     * Builds a POST with version 3, the adcode and the encoded data parameter; both callbacks are
     * empty, so any result or error is dropped.
     */
    public static void reportAdcode(String adcode) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ver", "3"));
        params.add(new BasicNameValuePair("adcode", adcode));
        params.add(new BasicNameValuePair("data", RequestParamBuilder.buildDataParam()));
        String query = RequestParamBuilder.buildQueryString();

        new PostRequest(ApiUrls.getInstance().getSdkHost(), params, query, new HttpTask.ResultCallback() {
            @Override
            public void onSuccess(JSONObject resultObject) {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * The URL goes to any activity handling ACTION_VIEW; when none exists a string-resource toast
     * is shown instead of the exception escaping.
     */
    public static void openUrl(String url, Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_intentview_error"));
        }
    }

    /**
     * A null or empty name returns false without asking PackageManager.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages uninstalled while keeping their data.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Each call builds a new map and replaces any earlier one.
     */
    public static void initRegionSuffixMap() {
        regionSuffixMap = new HashMap<String, HashMap<String, String>>();

        HashMap<String, String> zhRegionSuffix = new HashMap<String, String>();
        zhRegionSuffix.put("default", "cn");
        zhRegionSuffix.put("HANS", "cn");
        zhRegionSuffix.put("HANT", "tw");
        zhRegionSuffix.put("TW", "tw");
        regionSuffixMap.put("zh", zhRegionSuffix);
    }
}
