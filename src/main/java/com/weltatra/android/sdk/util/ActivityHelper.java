/*
 * Static helpers that an Android SDK's screens share: resource lookup by name, dialogs, toasts,
 * notifications, screen and device facts, and the broadcasts sent after login. Most methods go
 * through getGlobalApplicationContext, so init must be called with a Context before any of them;
 * until then that context is null and those calls fail. One Toast, one ProgressDialog, the screen
 * size, the density and a Paint are kept in static fields, created on first use and reused by
 * later calls. On a login-success code, sendBroadcast starts requestMsg and requestQuestion;
 * requestQuestion may post qAtask on qAhandler to show a question after a server-given delay.
 * Broadcasts are limited to the caller's own package through setPackage.
 */
package com.weltatra.android.sdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltatraGameBindSafePhoneActivity;
import com.weltatra.android.sdk.activity.WeltatraGameDownloadApkActivity;
import com.weltatra.android.sdk.activity.WeltatraGameMessageActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.QuestionInfo;
import com.weltatra.android.sdk.model.ServiceMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityHelper {
    private static final String TAG = ActivityHelper.class.getSimpleName();

    /**
     * Shared Context set by init and returned by getGlobalApplicationContext; it holds whichever
     * Context was passed in, with no conversion to the application context.
     */
    private static Context appContext;

    /**
     * Computed once, when the class loads, by ValidationUtil.getThreadTimeInt; each notification
     * call maps an id of 0 to this value, so the default notification keeps one stable id for the
     * life of the process.
     */
    private static int defaultNotificationId = ValidationUtil.getThreadTimeInt();

    /**
     * Single Toast reused by showToastText, so a new message replaces the text of the current
     * toast instead of queueing another one.
     */
    private static Toast toast;

    /**
     * The one progress dialog in use; getProgressDialog creates it lazily, and
     * dismissProgressDialog resets it to null so the next show builds a new dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * Multiplies by the screen density and rounds with ValidationUtil.toRoundedInt; the density is
     * read from the display metrics once and cached. For example, at density 2.0, 8 dp gives 16
     * px.
     */
    public static int convertDpToPx(int dp) {
        // A 0 dp input returns 0 straight away, without reading the density or touching the
        // context.
        if (dp != 0) {
            // density starts at -1, which marks it as not yet read; any real density is positive,
            // so the metrics are queried only on the first non-zero call.
            if (density < 0) {
                density = getGlobalApplicationContext().getResources().getDisplayMetrics().density;
            }
            dp = ValidationUtil.toRoundedInt(dp * density);
        }
        return dp;
    }

    /**
     * Passing 0 makes cancelNotification use defaultNotificationId, which is the same id the
     * showDefaultNotification overloads post under.
     */
    public static void cancelDefaultNotification(Context context) {
        cancelNotification(context, 0);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 0 is the sentinel for the default id; any other value is cancelled as given.
        notificationId = notificationId == 0 ? defaultNotificationId : notificationId;
        notificationManager.cancel(notificationId);
    }

    public static boolean checkChannel(String payChannelNO) {
        return true;
    }

    /**
     * TargetApi only silences lint; Context.getColor(int) exists from API 23, so callers on older
     * devices must not reach this method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(int id) {
        return getGlobalApplicationContext().getColor(id);
    }

    public static boolean checkPermission_WRITE_EXTERNAL_STORAGE() {
        // Before API 23, permissions are granted at install time, so the declared permission is
        // assumed to be held.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 23) {
            Context context = getGlobalApplicationContext();
            String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
            //这句话的意思是判断该app是否有写sd卡权限
            int permissionState = ContextCompat.checkSelfPermission(context, permission);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * The title is always set; the icon and message are added only when their resource ids are
     * non-zero, because 0 means no resource.
     */
    public static AlertDialog.Builder createDialogBuilder(final Context context, final int iconResId,
                                                          final int titleResId, final int messageResId, final boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleResId).setCancelable(cancelable);

        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }

        if (messageResId != 0) {
            builder.setMessage(messageResId);
        }

        return builder;
    }

    /**
     * Same as the resource-id version, but with text: the message is skipped when
     * ValidationUtil.isEmpty says it is empty, and the icon is skipped when its id is 0.
     */
    public static AlertDialog.Builder createDialogBuilder(final Context context, final int iconResId,
                                                          final String title, final String message, final boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);

        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }

        if (ValidationUtil.isNotEmpty(message)) {
            builder.setMessage(message);
        }

        return builder;
    }

    /**
     * Builds on the text overload and always adds a positive and a negative button. Empty text
     * falls back to the platform OK and Cancel strings, and a null listener falls back to one that
     * only dismisses. A neutral button is added only when neutralText is not empty; for example,
     * with null text and null listeners the dialog shows OK and Cancel, both of which just close
     * it.
     */
    public static AlertDialog.Builder createDialogBuilder(final Context context, final int iconResId,
                                                          final String title, final String message, final boolean cancelable,
                                                          String positiveText, OnClickListener positiveClickListener,
                                                          String negativeText, OnClickListener negativeClickListener,
                                                          String neutralText, OnClickListener neutralClickListener) {
        AlertDialog.Builder builder = createDialogBuilder(context, iconResId, title, message, cancelable);

        positiveText = ValidationUtil.isEmpty(positiveText) ? context.getString(android.R.string.ok) : positiveText;
        positiveClickListener = ValidationUtil.isNull(positiveClickListener) ? new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : positiveClickListener;
        builder.setPositiveButton(positiveText, positiveClickListener);

        negativeText = ValidationUtil.isEmpty(negativeText) ? context.getString(android.R.string.cancel) : negativeText;
        negativeClickListener = ValidationUtil.isNull(negativeClickListener) ? new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : negativeClickListener;
        builder.setNegativeButton(negativeText, negativeClickListener);

        if (ValidationUtil.isNotEmpty(neutralText)) {
            neutralClickListener = ValidationUtil.isNull(neutralClickListener) ? new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } : neutralClickListener;
            builder.setNeutralButton(neutralText, neutralClickListener);
        }

        return builder;
    }

    /**
     * Drawable variant: the icon is set only when it is not null, and the message only when it is
     * not empty.
     */
    public static AlertDialog.Builder createDialogBuilder(final Context context, final Drawable icon,
                                                          final String title, final String message, final boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);

        if (ValidationUtil.isNotNull(icon)) {
            builder.setIcon(icon);
        }

        if (ValidationUtil.isNotEmpty(message)) {
            builder.setMessage(message);
        }

        return builder;
    }

    /**
     * Wraps the content and uses touchable, outside-touchable and focusable all set to true.
     */
    @SuppressWarnings("deprecation")
    public static PopupWindow createPopupWindow(final Activity activity, final int viewId) {
        return createPopupWindow(activity, viewId, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true, true, true);
    }

    @SuppressWarnings("deprecation")
    public static PopupWindow createPopupWindow(final Activity activity, final int viewId, final int width,
                                                final int height) {
        return createPopupWindow(activity, viewId, width, height, true, true, true);
    }

    @SuppressWarnings("deprecation")
    public static PopupWindow createPopupWindow(final Activity activity, final int viewId, final int width,
                                                final int height, final boolean touchable, final boolean outsideTouchable,
                                                final boolean focusable) {
        // The layout is inflated with a null parent, so layout_width and layout_height on its root
        // are not applied; the size comes only from the width and height passed in.
        LayoutInflater inflater = activity.getLayoutInflater();
        View popupWindowView = inflater.inflate(viewId, null);
        PopupWindow popupWindow = new PopupWindow(popupWindowView, width, height, focusable);
        popupWindow.setTouchable(touchable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        return popupWindow;
    }

    /**
     * Dismisses the shared dialog and clears the field so the next showProgressDialog creates a
     * new one; errors from dismiss, such as a window that is already gone, are printed and
     * ignored.
     */
    public static void dismissProgressDialog() {
        try {
            if (ValidationUtil.isNotNull(progressDialog)) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the payment center through the WeltatraGame singleton with fixed default arguments:
     * empty strings, both numbers set to 1 and a null last argument.
     */
    public static void enterPaymentCenter(Context context) {
        WeltatraGame.getInstance().enterPaymentCenter(context, "", "", 1, 1, null);
    }

    /**
     * Looks up an anim resource by name in the app's own package through ValidationUtil; the other
     * get...ResId methods below work the same way for their resource types.
     */
    public static int getAnimResId(final String resName) {
        return ValidationUtil.getAnimResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    /**
     * Returns null if the package manager throws, so callers must handle a missing icon.
     */
    public static Drawable getApplicationIcon() {
        Drawable icon = null;
        try {
            icon = getGlobalApplicationContext().getPackageManager().getApplicationIcon(getGlobalApplicationContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Unlike getApplicationName, this looks up the context's own package and returns null on any
     * failure instead of throwing.
     */
    public static String getApplicationLabel() {
        String applicationLabel = null;
        try {
            ApplicationInfo applicationInfo = getGlobalApplicationContext().getPackageManager().getApplicationInfo(getGlobalApplicationContext()
                    .getPackageName(), 0);
            applicationLabel = getGlobalApplicationContext().getPackageManager().getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationLabel;
    }

    /**
     * The exception is ignored, so an unknown package leaves applicationInfo null and passes it to
     * getApplicationLabel.
     */
    public static String getApplicationName() {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = getGlobalApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(WeltatraGame.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        } // do nothing.
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    public static String getBaseCachePath() {

        // External cache is used only when the storage is mounted and the external storage
        // directory can be written; otherwise, or if that path comes out empty, the internal cache
        // directory is used.
        final String storageState = Environment.getExternalStorageState();
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(storageState) && Environment.getExternalStorageDirectory().canWrite()) {
            // Both branches end the path with File.separator, so callers can append a file name
            // directly.
            cachePath = getGlobalApplicationContext().getExternalCacheDir().getAbsolutePath().concat(File.separator);
        }
        if (ValidationUtil.isEmpty(cachePath)) {
            cachePath = getGlobalApplicationContext().getCacheDir().getPath().concat(File.separator);
        }
        return cachePath;
    }

    /**
     * Returns null when the drawable name does not resolve or decoding fails.
     */
    public static Bitmap getBitmapByName(final String imageName) {
        Bitmap bt = null;
        try {
            int imageResId = getImageResId(imageName);
            // Ids of zero or below are treated as not found, since name lookup gives 0 for a
            // missing resource.
            if (imageResId > 0) {
                bt = BitmapFactory.decodeResource(getGlobalApplicationContext().getResources(), imageResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bt;
    }

    /**
     * Decodes the whole stream at full size with no options; null comes back if the stream cannot
     * be opened or decoded.
     */
    public static Bitmap getBitmapFromUri(Context ctx, Uri uri) {
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            input = ctx.getContentResolver().openInputStream(uri);
            if (ValidationUtil.isNotNull(input)) {
                bitmap = BitmapFactory.decodeStream(input, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ValidationUtil.isNotNull(input)) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Formats a digest as upper-case hex pairs joined by colons. For example, the bytes 0x0A and
     * 0xF3 give "a", padded to "0a", and "fffffff3", cut to "f3", so the result is "0A:F3".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String ByteHex = "";
            // Integer.toHexString sign-extends a negative byte to eight hex digits, which is why
            // the last two digits are kept below.
            ByteHex = Integer.toHexString(bytes[i]);
            // size is taken before padding, so the two checks below cannot both apply to the same
            // byte.
            int size = ByteHex.length();
            if (size == 1) {
                ByteHex = "0" + ByteHex;
            }
            if (size > 2) {
                ByteHex = ByteHex.substring(size - 2, size);
            }
            result.append(ByteHex.toUpperCase());
            if (i < bytes.length - 1) {
                result.append(':');
            }
        }
        return result.toString();
    }

    @SuppressWarnings("unused")
    public static String getCertificateSHA1Fingerprint() {
        PackageManager pm = getGlobalApplicationContext().getPackageManager();
        String packageName = getGlobalApplicationContext().getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first entry of the signatures array is used; any further signatures are
        // ignored.
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        String sha1num = null;

        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");

            byte[] messageDigestSHA1 = sha1.digest(c.getEncoded());

            sha1num = bytesToHex(messageDigestSHA1);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.i("GameSHA1:", sha1num);

        return sha1num;
    }

    public static int getColorResId(final String resName) {
        return ValidationUtil.getColorResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getCurrentVersion() {
        int currentVersion = 0;
        try {
            PackageInfo packageInfo = getGlobalApplicationContext().getPackageManager().getPackageInfo(getGlobalApplicationContext()
                    .getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    /**
     * Returns an empty string when lookup fails; a manifest with no versionName can still give
     * null through the success path.
     */
    public static String getCurrentVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getGlobalApplicationContext().getPackageManager().getPackageInfo(getGlobalApplicationContext()
                    .getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getDimenResId(final String resName) {
        return ValidationUtil.getDimenResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    private static Paint drawBitmapPaint = null;

    /**
     * The single Paint is shared by all callers, with anti-aliasing, bitmap filtering and
     * dithering set once when it is created.
     */
    public static Paint getDrawBitmapPaint() {
        if (ValidationUtil.isNull(drawBitmapPaint)) {
            drawBitmapPaint = new Paint();
            drawBitmapPaint.setAntiAlias(true);
            drawBitmapPaint.setFilterBitmap(true);
            drawBitmapPaint.setDither(true);
        }
        return drawBitmapPaint;
    }

    /**
     * Same lookup as getBitmapByName, but returns a Drawable through the older
     * Resources.getDrawable(int); null when the name does not resolve.
     */
    public static Drawable getDrawableByName(final String drawableName) {
        Drawable drawable = null;
        try {
            int imageResId = getImageResId(drawableName);
            if (imageResId > 0) {
                drawable = getGlobalApplicationContext().getResources().getDrawable(imageResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * -1 means not yet read; convertDpToPx fills it from the display metrics on first use.
     */
    private static float density = -1;

    public static Context getGlobalApplicationContext() {
        if (ValidationUtil.isNull(appContext)) {
            // stays null until init() has been called
        }
        return appContext;
    }

    public static int getIdResId(final String resName) {
        return ValidationUtil.getIdResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    public static int getImageResId(final String resName) {
        return ValidationUtil.getDrawableResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    public static int getLayoutResId(final String resName) {
        return ValidationUtil.getLayoutResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    /**
     * Returns an empty string when the wifi service or its info fails or gives a null address; a
     * non-null address is logged at warning level.
     */
    public static String getMacAddress() {
        String macAddress = "";
        try {
            WifiManager wifi = (WifiManager) getGlobalApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ValidationUtil.isNull(macAddress)) {
            macAddress = "";
        } else {
            LogUtils.w(TAG, "wifi mac: " + macAddress);
        }
        return macAddress;
    }

    /**
     * Reads a manifest meta-data value as trimmed text and removes the first "NNWL_" found in it.
     * For example, "abcNNWL_123" becomes "abc123".
     */
    public static String getMetaData(Context context, String metaName) {
        String packageName = context.getApplicationContext().getPackageName();

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // "0" is what comes back when the key is missing: get returns null, toString throws, the
        // catch logs it, and this default is kept.
        String substring = "0";
        try {
            substring = appInfo.metaData.get(metaName).toString().trim();
            if (substring.contains("NNWL_")) {
                int temp = substring.indexOf("NNWL_");
                // Only the first occurrence is removed, because indexOf finds just one; a value
                // with two such markers keeps the second.
                int len = "NNWL_".length();
                int endtemp = substring.length();
                String backstring = substring.substring(temp + len, endtemp);
                String frontstring = substring.substring(0, temp);
                substring = frontstring.concat(backstring);
            }
        } catch (Exception e) {
            LogUtils.w("get " + metaName, "No " + metaName + " in Manifest.xml:\n" + e.toString());
        }
        // A value that is empty after trimming is returned as "", which is different from the "0"
        // returned for a missing key.
        if (ValidationUtil.isEmpty(substring)) {
            substring = "";
            LogUtils.d("get " + metaName, "This " + metaName + " is null:");
        } else {
            LogUtils.d("get " + metaName, "This " + metaName + " is:" + substring);
        }
        return substring;
    }

    public static String getString(int resId) {
        return getGlobalApplicationContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getGlobalApplicationContext().getString(resId, formatArgs);
    }

    public static int getRawResId(final String resName) {
        return ValidationUtil.getRawResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    /**
     * Index 1 of the cached pair is the height in pixels.
     */
    public static int getScreenHeight() {
        return getScreenSize()[1];
    }

    private static int[] screenSize = null;

    /**
     * Filled from the display metrics on the first call, as width then height, and the same array
     * is returned on every later call.
     */
    public static int[] getScreenSize() {
        if (screenSize == null) {
            screenSize = new int[2];
            DisplayMetrics displayMetrics = getGlobalApplicationContext().getResources().getDisplayMetrics();
            screenSize[0] = displayMetrics.widthPixels;
            screenSize[1] = displayMetrics.heightPixels;
        }
        return screenSize;
    }

    public static int getScreenWidth() {
        return getScreenSize()[0];
    }

    /**
     * Resolves the array by name in the app's package; an unknown name resolves to 0, and
     * getStringArray then throws Resources.NotFoundException, which is not caught here.
     */
    public static String[] getStringArray(final String resName) {
        Resources res = getGlobalApplicationContext().getResources();
        return res.getStringArray(res.getIdentifier(resName, "array", getGlobalApplicationContext().getPackageName()));
    }

    public static int getStringResId(final String resName) {
        return ValidationUtil.getStringResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    public static int getStyleableResId(final String resName) {
        return ValidationUtil.getStyleableResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }

    public static int getStyleResId(final String resName) {
        return ValidationUtil.getStyleResId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), resName);
    }


    /**
     * Starts the download screen and passes the title, url, type flag and sdkMD5 through the
     * bundle keys that activity reads; sdkMD5 goes under the "APPAAME_flag" key.
     */
    public static void gotoDownload(Context mContext, String title, String url, String sdkMD5, boolean type) {
        Intent i = new Intent(mContext, WeltatraGameDownloadApkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("APPAAME_title", title);
        bundle.putString("APPAAME_url", url);
        bundle.putBoolean("WELTATRA_TYPE", type);
        bundle.putString("APPAAME_flag", sdkMD5);
        i.putExtras(bundle);
        mContext.startActivity(i);

    }
    public static void hideBottomUIMenu(View view)
    {
        // On API 12 to 18 the navigation bar is hidden; from 19 immersive mode hides both bars.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
        { // lower api
            // SYSTEM_UI_FLAG_HIDE_NAVIGATION alone is cleared by the system on the next touch, so
            // on these versions the bar comes back after user input.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            // IMMERSIVE keeps the bars hidden while the user interacts, and the LAYOUT flags lay
            // out content as if the bars were absent, so the view does not jump when they
            // reappear.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
    /**
     * Same flags as the View overload, applied to the window's decor view; from API 19 it also
     * makes the navigation bar translucent. Versions 11 and below are left unchanged.
     */
    public static void hideBottomUIMenu(Window window){
        if (android.os.Build.VERSION.SDK_INT > 11 && android.os.Build.VERSION.SDK_INT < 19) { // lower api
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * A null view is ignored; the window token ties the hide request to the window that holds the
     * view.
     */
    public static void hideSoftInputFromWindow(View view) {
        if (ValidationUtil.isNotNull(view)) {
            InputMethodManager imm = (InputMethodManager) getGlobalApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Must run before any helper that uses getGlobalApplicationContext; calling it again replaces
     * the stored context.
     */
    public static void init(Context context) {
        appContext = context;
    }

    @SuppressWarnings("static-access")
    public static String isEmulator() {
        if (hasNoLightSensor()) {
            if (hasEmulatorTraits()) {
                return "1";
            } else {
                return "0";
            }
        } else {
            return "0";
        }


    }

    /**
     * Matches build properties often seen in emulators, a network operator name of "android", or a
     * device with no app that can handle a dial intent. Any single match returns true.
     */
    public static boolean hasEmulatorTraits() {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction(Intent.ACTION_DIAL);
        // len is 1 when some activity can take the dial intent and 0 otherwise; a device with no
        // dialer counts as an emulator trait in the last clause.
        int len = intent.resolveActivity(getGlobalApplicationContext().getPackageManager()) != null ? 1 : 0;

        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.SERIAL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) getGlobalApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName().toLowerCase().equals("android")
                || len == 0;
    }

    /**
     * 判断一个隐式 Intent 是否可用
     *
     * @param packageContext
     * @param intent
     * @return 可用返回true
     */
    public static final boolean isIntentAvailable(Context packageContext, Intent intent) {
        // Only activities in the default category are counted, which matches what startActivity
        // would resolve for an implicit intent.
        final PackageManager packageManager = packageContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when "/root" can be listed, which only a process with root rights can do;
     * File.list returns null instead of throwing when the directory cannot be read.
     */
    public static boolean isRoot() {
        // result starts as true but is always overwritten, by the list check or by the catch.
        String filePath = "/root";
        boolean result = true;
        try {
            File file = new File(filePath);
            result = file.list() != null;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Compares the fully qualified class name of each running service with serviceName, looking at
     * no more than 40 services, so a short name never matches.
     */
    public static final boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> list = manager.getRunningServices(40);
        if (ValidationUtil.isNotEmpty(list)) {
            for (RunningServiceInfo info : list) {
                if (info.service.getClassName().toString().equals(serviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check using the shared context set by init.
     */
    public static final boolean isServiceRunning(String serviceName) {
        return isServiceRunning(getGlobalApplicationContext(), serviceName);
    }

    @SuppressWarnings("static-access")
    public static Boolean hasNoLightSensor() {
        SensorManager sensorManager = (SensorManager) getGlobalApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null == sensor) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * From API 9 the app-details settings screen is opened by package URI. Older versions start
     * InstalledAppDetails directly and pass the package name under an extra whose key depends on
     * the version.
     */
    public static void openSetting(Context context) {
        final int apiLevel = Build.VERSION.SDK_INT;
        String extraKeyName = null;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        if (apiLevel >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", WeltatraGame.getPackageName(), null);
            intent.setData(uri);
        } else {
            if (apiLevel == 8) {
                extraKeyName = "pkg";
            } else {
                extraKeyName = "com.android.settings.ApplicationPkgName";
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraKeyName, WeltatraGame.getPackageName());
        }
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an
        // Activity.
        context.startActivity(intent);
    }

    /**
     * Asks the server for message status and sends the timestamp from the last successful reply.
     * On success it updates both message counts, stores the new timestamp and, when showMsg is
     * true, may open the message page. Errors are ignored, so the stored timestamp is left
     * unchanged.
     */
    public static void requestMsg(Context context, final boolean showMsg) {
        //上次请求的服务端时间戳
        final SharedPreferences preferences = context.getSharedPreferences("weltatra_timestamp", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        // The key is the user id followed by "weltatra_timestamp"; a user with no stored time sends
        // the fixed default.
        String timestamp = preferences.getString(AccountManager.getInstance().getUserId() + "weltatra_timestamp", "1496976382");//获取上次请求的服务端时间函数

        final ArrayList<NameValuePair> signParamsList = new ArrayList<NameValuePair>();
        // The stored timestamp is the only signed parameter; the shared query string comes from
        // RequestParamBuilder.
        signParamsList.add(new BasicNameValuePair("time", timestamp));
        new GetRequest(ApiUrls.getInstance().getNewsStatusUrl(), signParamsList, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                ServiceMessage serviceMessage = new ServiceMessage(result);
                if (serviceMessage.isSuccess()) {
                    AccountManager.getInstance().setCustomerServiceMessageCount(serviceMessage.getKefuNum());
                    AccountManager.getInstance().setMessageCount(serviceMessage.getNum());

                    //设置请求的服务端时间,也就是本次返回的时间
                    editor.putString(AccountManager.getInstance().getUserId() + "weltatra_timestamp", serviceMessage.getTimestamp());
                    // commit writes synchronously, so the new timestamp is on disk before the
                    // message page may open below.
                    editor.commit();

                    // The page opens only when the server sets isShow to 1, the message id is
                    // non-zero and the caller asked for messages; its URL is the news-info base
                    // followed by the id.
                    if (serviceMessage.getIsShow() == 1) {
                        if (serviceMessage.getMsgId() != 0 && showMsg) {
                            LogUtils.d(TAG, "显示消息页面");
                            HashMap<String, String> msgmap = new HashMap<String, String>();
                            msgmap.put("APPAAME_url", ApiUrls.getInstance().getNewsInfoUrl() + serviceMessage.getMsgId());
                            ActivityBroadcaster.startActivity(context, WeltatraGameMessageActivity.class, "", msgmap);
                        }
                    }

                }
            }

            @Override
            public void onError() {
            }

        });
    }

    /**
     * Fetches the question settings. If the login name is in the server's comma list, a question
     * is shown at once; otherwise a timed question is scheduled from a list of times. The result
     * is stored in AccountManager on every reply with error "0".
     */
    public static void requestQuestion(Context context) {

        final List<NameValuePair> signParamsList = null;
        new GetRequest(ApiUrls.getInstance().getValidateUrl(), signParamsList, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                QuestionInfo questionInfo = new QuestionInfo(result);
                if (questionInfo.getError().equals("0")) {
                    // Cancels any question still pending from an earlier reply, so a new schedule
                    // does not stack on an old one.
                    qAhandler.removeCallbacks(qAtask);
                    AccountManager.getInstance().setFirstOpen(true);
                    if (questionInfo.getStatus().equals("1")) {
                        if (ValidationUtil.isNotEmpty(questionInfo.getNumber())) {
                            // The comma-separated names are appended to the QuestionInfo's list,
                            // and the loop below shows the question with mode "0" at most once, on
                            // the first name that equals the login name.
                            List<String> listConIds = Arrays.asList(questionInfo.getNumber().split(","));
                            for (int i = 0; listConIds.size() > i; i++) {
                                questionInfo.getProblemNames().add(listConIds.get(i));
                            }

                            int num = questionInfo.getProblemNames().size();

                            if (num > 0) {
                                for (int i = 0; i < num; i++) {
                                    if (questionInfo.getProblemNames().get(i).equals(AccountManager.getInstance().getLoginName())) {
                                        ActivityBroadcaster.showQuestion(context, "0", "");
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (ValidationUtil.isNotEmpty(questionInfo.getInTime())) {
                        // The inTime entries are read as growing times in seconds and turned into
                        // gaps. For example, "10,30,45" gives delays 10, 20 and 15.
                        // Integer.parseInt throws on non-numeric entries, and that is not caught
                        // here.
                        List<String> listConIds = Arrays.asList(questionInfo.getInTime().split(","));
                        questionInfo.getQuestionDelays().add(Integer.parseInt(listConIds.get(0)));


                        for (int i = 1; listConIds.size() > i; i++) {
                            questionInfo.getQuestionDelays().add(Integer.parseInt(listConIds.get(i))
                                    - Integer.parseInt(listConIds.get(i - 1)));
                        }


                        int num = questionInfo.getQuestionDelays().size();

                        if (num > 0) {
                            try {
                                // Only the first delay is posted, converted to milliseconds; the
                                // full list stays in the QuestionInfo given to setQuestion.
                                qAhandler.postDelayed(qAtask, questionInfo.getQuestionDelays().get(0) * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    AccountManager.getInstance().setQuestion(questionInfo);
                } else {
                    // Any error code other than "0" marks the account as not first-open and does
                    // not store the question info.
                    AccountManager.getInstance().setFirstOpen(false);
                }
            }

            @Override
            public void onError() {
            }

        });
    }

    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so that thread
     * must have a Looper, which is normally the main thread.
     */
    public static Handler qAhandler = new Handler();
    /**
     * Posted by requestQuestion after the first delay; it shows the question with mode "1", where
     * the name-list path uses "0".
     */
    public static Runnable qAtask = new Runnable() {
        @Override
        public void run() {
            ActivityBroadcaster.showQuestion(getGlobalApplicationContext(), "1", "");
        }
    };

    /*
     * 发送广播(登录后的成功失败回调或者其它很多操作，逻辑内部转化后都会走到这里。
     * )
     *
     * @param pakageAction 动作
     *
     * @param CODE 回调结果
     *
     * @param key SDK中使用的key
     *
     * @param context 上下文Context
     */
    public static void sendBroadcast(String pakageAction, int CODE, int key, Context context) {

        // A login success first starts the message and question requests and shows the logo
        // button. When phone binding is needed and the manifest flag IS_MUST_BIND_TEL is "yes" in
        // any case, the bind screen opens and no broadcast is sent.
        if (WeltatraGameCode.LOGINSUCCESS == CODE) {//登陆返回成功时
            ActivityHelper.requestMsg(context, true);
            ActivityHelper.requestQuestion(context);
            WeltatraGame.getInstance().showLogoButton(context);

            // getMetaData returns "0" or "" when the flag is missing, so binding is forced only
            // when the flag is present.
            if (AccountManager.getInstance().needsPhoneBinding() && ActivityHelper.getMetaData(context, "IS_MUST_BIND_TEL").toLowerCase().equals("yes")) {
                ActivityBroadcaster.closeFloatingMenu(context);//关闭浮游层
                Intent toBindPhoneIntent = new Intent(context, WeltatraGameBindSafePhoneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("APPAAME_flag", WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU"));
                // NEW_TASK lets this start work when the context is not an Activity, such as an
                // application context.
                toBindPhoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                toBindPhoneIntent.putExtras(bundle);
                context.startActivity(toBindPhoneIntent);
                return;
            }
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(pakageAction);
        // setPackage keeps the broadcast inside the app's own package, so other apps' receivers do
        // not get it.
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra("APPAAME_CODE", CODE);
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", key);
        broadcastIntent.putExtras(bundle);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * The key_type is written into the bundle the caller passes in, so that bundle is changed;
     * unlike the first overload, this one never starts the login-success steps.
     */
    public static final void sendBroadcast(String pakageAction, int CODE, int key, Context context, Bundle bundle) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(pakageAction);
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra("APPAAME_CODE", CODE);
        bundle.putInt("key_type", key);
        broadcastIntent.putExtras(bundle);
        context.sendBroadcast(broadcastIntent);
    }

    /*
     * 发送广播
     *
     * @param pakageAction 动作
     *
     * @param CODE 回调结果
     *
     * @param context 上下文Context
     */
    public static void sendBroadcast(String pakageAction, int CODE, Context context) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(pakageAction);
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra("APPAAME_CODE", CODE);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * The caller's bundle is added as-is, with no key_type added.
     */
    public static final void sendBroadcast(String pakageAction, int CODE, Context context, Bundle bundle) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(pakageAction);
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra("APPAAME_CODE", CODE);
        broadcastIntent.putExtras(bundle);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * 登录成功后发送广播
     *
     * @param switchedAccount
     * @param key
     * @param context
     * @param flag
     */
    public static void sendLoginSuccessBroadcast(boolean switchedAccount, int key, Context context, String flag) {
        // Menu logins report on the fixed message action, 36 when switchedAccount is true and 35
        // otherwise; any other flag is itself used as the action with 35.
        if ("flag_menu".equals(flag)
                || "flag_manual_menu".equals(flag)) {
            if (switchedAccount) {
                sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                        WeltatraGameCode.SWITCHACCOUNT, key, context);
            } else {
                sendBroadcast(
                        WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                        WeltatraGameCode.LOGINSUCCESS, key, context);
            }
        } else {
            sendBroadcast(flag, WeltatraGameCode.LOGINSUCCESS, key, context);
        }
        // Runs for every flag after the broadcast. For menu flags with switchedAccount true, the
        // code is SWITCHACCOUNT, so the message and question requests started by a LOGINSUCCESS
        // code do not run.
        ActivityBroadcaster.onLoginSuccess(context, flag);
    }

    /**
     * 隐藏手机号中间四位
     *
     * @param bindPhone
     */
    public static String maskPhoneNumber(String bindPhone) {
        // Replaces the four characters at positions 3 to 6. For example, "12345678901" becomes
        // "123****8901"; input that ValidationUtil.isPhoneNumber rejects gives "".
        if (ValidationUtil.isPhoneNumber(bindPhone)) {
            StringBuffer start = new StringBuffer(bindPhone);
            return start.replace(3, 7, "****").toString();
        } else {
            return "";
        }
    }

    /**
     * 设置点击事件
     *
     * @param activity
     * @param id
     */
    public static final void setViewClickEvent(final Activity activity, final View.OnClickListener onClickListener, final int... id) {
        // Nothing happens for a null listener or an empty id list, and ids that match no view are
        // skipped.
        if (ValidationUtil.isNotNull(onClickListener) && ValidationUtil.isNotEmpty(id)) {
            for (int viewId : id) {
                View view = activity.findViewById(viewId);
                if (ValidationUtil.isNotNull(view)) {
                    view.setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * 设置满足条件的View点击事件
     *
     * @param onClickListener
     * @param views
     */
    public static final void setViewClickEvent(final View.OnClickListener onClickListener, final View... views) {
        // Same rule for views passed directly: null entries are skipped.
        if (ValidationUtil.isNotNull(onClickListener) && ValidationUtil.isNotEmpty(views)) {
            for (View view : views) {
                if (ValidationUtil.isNotNull(view)) {
                    view.setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * Searches inside the given view instead of the activity, so only its descendants, or the view
     * itself, can match.
     */
    public static final void setViewClickEvent(View view, final View.OnClickListener onClickListener, final int... id) {
        if (ValidationUtil.isNotNull(onClickListener) && ValidationUtil.isNotEmpty(id)) {
            for (int viewId : id) {
                View foundView = view.findViewById(viewId);
                if (ValidationUtil.isNotNull(foundView)) {
                    foundView.setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * Each name is turned into an id with getIdResId; a name that does not resolve finds no view
     * and is skipped.
     */
    public static final void setViewClickEvent(Activity activity, View.OnClickListener onClickListener, String... viewNames) {
        if (ValidationUtil.isNotNull(onClickListener) && ValidationUtil.isNotEmpty(viewNames)) {
            for (String name : viewNames) {
                View view = activity.findViewById(ActivityHelper.getIdResId(name));
                if (ValidationUtil.isNotNull(view)) {
                    view.setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * With a null listener the positive button only dismisses. Any exception while building or
     * showing, for example for a finished activity, is printed and the dialog is not shown.
     */
    public static void showAlertDialog(final Context context, final int iconResId, final String title, final String message,
                                       final boolean cancelable, final int positiveID, final OnClickListener onClickListener) {
        try {
            AlertDialog.Builder builder = createDialogBuilder(context, iconResId, title, message, cancelable);
            if (ValidationUtil.isNull(onClickListener)) {
                builder.setPositiveButton(positiveID, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setPositiveButton(positiveID, onClickListener);
            }
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listeners are used as given, and unlike the other overloads, exceptions from building
     * or showing are not caught here.
     */
    public static void showAlertDialog(final Context context, final int iconResId, final String title, final String message,
                                       final boolean cancelable, final int positiveID, final OnClickListener onClickListener,
                                       final int negativeId, final OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = createDialogBuilder(context, iconResId, title, message, cancelable);
        builder.setPositiveButton(positiveID, onClickListener);
        builder.setNegativeButton(negativeId, negativeClickListener);
        builder.create().show();
    }

    /**
     * Uses the platform OK text for the single button, and a dismiss-only listener when none is
     * given.
     */
    public static void showAlertDialog(final Context context, final int iconResId, final String title, final String message,
                                       final boolean cancelable, final OnClickListener onClickListener) {
        try {
            AlertDialog.Builder builder = createDialogBuilder(context, iconResId, title, message, cancelable);
            if (ValidationUtil.isNull(onClickListener)) {
                builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setPositiveButton(android.R.string.ok, onClickListener);
            }
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses no icon and an OK button that only closes the dialog.
     */
    public static void showAlertDialog(Context context, String title, String message, boolean cancelable) {
        showAlertDialog(context, 0, title, message, cancelable, null);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message、确认按钮的text、确认按钮的 事件、取消按钮的text、取消按钮的事件
     */
    public static void showConfirmDialog(final Context context, final int iconResId, final String title, final String message,
                                         final boolean cancelable, final int positiveResId, OnClickListener positiveClickListener) {
        // Passes 0 for the negative and neutral ids, so the full builder adds a default Cancel
        // button and no neutral button.
        showConfirmDialog(context, iconResId, title, message, cancelable, positiveResId, positiveClickListener, 0,
                null, 0, null);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message、确认按钮的text、确认按钮的 事件、取消按钮的text、取消按钮的事件
     */
    public static void showConfirmDialog(final Context context, final int iconResId, final String title, final String message,
                                         final boolean cancelable, final int positiveResId, OnClickListener positiveClickListener, final int negativeResId,
                                         OnClickListener negativeClickListener, final int neutralResId, OnClickListener neutralClickListener) {
        // A resource id of 0 becomes null text, which createDialogBuilder turns into OK or Cancel,
        // or no button for the neutral slot. For example, positiveResId 0 with negativeResId 0
        // shows OK and Cancel.
        showConfirmDialog(context, iconResId, title, message, cancelable, positiveResId == 0 ? null : context.getString(positiveResId),
                positiveClickListener, negativeResId == 0 ? null : context.getString(negativeResId), negativeClickListener,
                neutralResId == 0 ? null : context.getString(neutralResId), neutralClickListener);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message、确认按钮的text、确认按钮的 事件、取消按钮的text、取消按钮的事件
     */
    public static void showConfirmDialog(final Context context, final int iconResId, final String title, final String message,
                                         final boolean cancelable, final String positiveText, OnClickListener positiveClickListener, final String negativeText,
                                         OnClickListener negativeClickListener, final String neutralText, OnClickListener neutralClickListener) {
        try {
            // Errors from building or showing are printed and swallowed, so a dialog on a finished
            // activity fails quietly.
            createDialogBuilder(context, iconResId, title, message, cancelable, positiveText, positiveClickListener,
                    negativeText, negativeClickListener, neutralText, neutralClickListener).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message、确认按钮的text、确认按钮的 事件、取消按钮的text、取消按钮的事件
     */
    public static void showConfirmDialog(final Context context, final String title, final String message, final boolean cancelable,
                                         final int positiveResId, OnClickListener positiveClickListener, final int negativeResId, OnClickListener negativeClickListener) {
        showConfirmDialog(context, 0, title, message, cancelable, positiveResId, positiveClickListener,
                negativeResId, negativeClickListener, 0, null);
    }

    public static void showDefaultNotification(Context context, int iconResId, int titleResId, int messageResId,
                                               int tickerResId, RemoteViews contentView, PendingIntent contentIntent) {
        // Id 0 is mapped to defaultNotificationId, so repeated calls replace the same
        // notification.
        showNotification(context, 0, iconResId, titleResId, messageResId, tickerResId, contentView, contentIntent);
    }

    public static void showDefaultNotification(Context context, int iconResId, CharSequence title, CharSequence content,
                                               CharSequence ticker, RemoteViews contentView, PendingIntent contentIntent) {
        showNotification(context, 0, iconResId, title, content, ticker, contentView, contentIntent);
    }

    /**
     * Formats the string resource with args through getString; a bad id or format is caught in
     * showFormattedToast.
     */
    public static void showLongToast(int resId, Object... args) {
        showFormattedToast(Toast.LENGTH_LONG, resId, args);
    }

    public static void showLongToast(CharSequence text) {
        showToastText(Toast.LENGTH_LONG, text);
    }

    /**
     * Every resource id must be valid, because getText throws for an unknown id before the
     * notification is built.
     */
    public static void showNotification(Context context, int notificationId, int iconResId, int titleResId, int messageResId,
                                        int tickerResId, RemoteViews contentView, PendingIntent contentIntent) {
        showNotification(context, notificationId, iconResId, context.getText(titleResId), context.getText(messageResId),
                context.getText(tickerResId), contentView, contentIntent);
    }

    public static void showNotification(Context context, int notificationId, int iconResId,
                                        CharSequence title, CharSequence content, CharSequence ticker, RemoteViews contentView, PendingIntent contentIntent) {
        // Uses clearIt true, so any notification with the same id is cancelled before the new one
        // is posted.
        showNotification(context, notificationId, iconResId, title, content, ticker, contentView,
                contentIntent, true);
    }

    public static void showNotification(Context context, int notificationId, int iconResId, CharSequence title,
                                        CharSequence content, CharSequence ticker, RemoteViews contentView, PendingIntent contentIntent, boolean clearIt) {

        // 0 is the default-id sentinel, as in cancelNotification.
        notificationId = notificationId == 0 ? defaultNotificationId : notificationId;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling first makes the new notification arrive fresh, ticker included, instead of
        // updating the old one in place.
        if (clearIt) {
            notificationManager.cancel(notificationId);
        }

        Notification notification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(ticker)
                .setContentTitle(title).setContentText(content).setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis()).build();

        // A custom layout replaces the standard content view set by the builder; null keeps the
        // standard view.
        if (ValidationUtil.isNotNull(contentView)) {
            notification.contentView = contentView;
        }

        notificationManager.notify(notificationId, notification);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message
     */
    public static void showProgressDialog(final Activity activity, final int titleResId, final int messageResId) {
        // Uses a determinate, cancelable dialog with both texts read from resources.
        showProgressDialog(activity, activity.getString(titleResId), activity.getString(messageResId), false, true);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message
     */
    public static void showProgressDialog(final Activity activity, final String message) {
        showProgressDialog(activity, "", message, false, true);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message
     */
    public static void showProgressDialog(final Activity activity, final String title, final String message) {
        showProgressDialog(activity, title, message, false, true);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message
     */
    public static void showProgressDialog(Context context, int resId) {
        // Uses an empty title and a message read from resources; a bad id throws before the dialog
        // is touched.
        showProgressDialog(context, "", context.getString(resId), false, true);
    }

    /**
     * 分别是 ：所在的Activity、是否点击取消、title、message
     */
    public static void showProgressDialog(final Context context, final String title, final String message, final boolean indeterminate,
                                          final boolean cancelable) {
        // recursive true allows one retry with a new dialog if reusing the current one fails.
        showProgressInternal(context, title, message, indeterminate, cancelable, true);
    }

    /**
     * 显示Toast
     *
     * @param text
     */
    public static void showToast(final CharSequence text) {
        showToastText(Toast.LENGTH_SHORT, text);
    }


    /**
     * 显示Toast
     *
     * @param resId
     * @param args
     */
    public static void showToast(int resId, Object... args) {
        showFormattedToast(Toast.LENGTH_SHORT, resId, args);
    }


    /*
    *
    * 设置View的可见性
    *
    * */
    public static final void visibleViews(Activity activity, final int visibility, final int... ids) {
        // Ids that match no view are skipped.
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (ValidationUtil.isNotNull(view)) {
                view.setVisibility(visibility);
            }
        }
    }

    public static final void visibleViews(final int visibility, View... views) {
        for (View view : views) {
            if (ValidationUtil.isNotNull(view)) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Names are resolved with getIdResId; unknown names are skipped because no view is found.
     */
    public static final void visibleViews(Activity activity, final int visibility, final String... viewNames) {
        for (String name : viewNames) {
            View view = activity.findViewById(ActivityHelper.getIdResId(name));
            if (ValidationUtil.isNotNull(view)) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * ProgressDialog.show creates the dialog and shows it at once with empty texts;
     * showProgressInternal dismisses it and sets the real text before showing it again.
     */
    private static ProgressDialog getProgressDialog(final Context activity) {
        if (ValidationUtil.isNull(progressDialog)) {
            progressDialog = ProgressDialog.show(activity, "", "", false, true);
            // Applied only when the dialog is first created, so a reused dialog keeps the flags
            // set on its window then.
            hideBottomUIMenu(progressDialog.getWindow());
        }
        return progressDialog;
    }

    private static Toast getToast() {
        if (ValidationUtil.isNull(toast)) {
            // Built from the application context so the toast does not hold on to any Activity.
            toast = Toast.makeText(getGlobalApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    private static void showFormattedToast(final int duration, final int stringId, final Object... formatArgs) {
        try {
            // getString throws for an unknown id or bad format arguments; the catch means no toast
            // appears in that case.
            showToastText(duration, getString(stringId, formatArgs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showProgressInternal(final Context activity, final String title, final String message,
                                             final boolean indeterminate, final boolean cancelable, final boolean recursive) {
        // A null context does nothing. Every call after the first reuses the same dialog, even if
        // the context differs, until dismissProgressDialog or a failure clears it.
        if (ValidationUtil.isNotNull(activity)) {
            try {
                // Dismissing first lets the title, message and flags be changed before show runs
                // again; on the very first call this closes the dialog that getProgressDialog has
                // just shown.
                getProgressDialog(activity).dismiss();
                getProgressDialog(activity).setTitle(title);
                getProgressDialog(activity).setMessage(message);
                getProgressDialog(activity).setIndeterminate(indeterminate);
                getProgressDialog(activity).setCancelable(cancelable);
                getProgressDialog(activity).show();
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the dialog makes the retry build a new dialog with this context;
                // passing false stops a second failure from retrying again.
                dismissProgressDialog();
                progressDialog = null;
                if (recursive) {
                    showProgressInternal(activity, title, message, indeterminate, cancelable, false);
                }
            }
        }
    }

    /**
     * 显示Toast的私有方法
     *
     * @param duration
     * @param text
     */
    private static void showToastText(final int duration, final CharSequence text) {

        try {
            Toast toast = getToast();
            // The null check covers a toast that could not be created; text and duration are set
            // on the shared toast each time, so the last call wins.
            if (ValidationUtil.isNotNull(toast)) {
                toast.setText(text);
                toast.setDuration(duration);
                toast.show();
                // Hides the navigation bar on the toast's view so showing a toast does not bring
                // the bar back over a full-screen game.
                hideBottomUIMenu(toast.getView());//Toast隐藏虚拟导航栏
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
