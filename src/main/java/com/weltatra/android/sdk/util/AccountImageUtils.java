/*
 * Renders an account card image and writes it as a JPEG to external storage. saveAccountImage
 * draws on a copy of a drawable resource: the app icon centered at the top, the app label below
 * it, and the user name and password lines around the vertical middle. It then passes the bitmap
 * to saveBitmapToAlbum, which writes it to a fixed folder under a file named after the user name
 * and asks the media scanner to index it. getAppName and getAppIcon read the current package's
 * label and icon through PackageManager, and getAppIcon returns a Bitmap for both bitmap and
 * non-bitmap icons.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AccountImageUtils {

    /**
     * 把位图内容保存为账号图片
     *
     * @param context 上下文
     * @param userName 账号
     * @param password 密码
     */
    public static void saveAccountImage(Context context, String userName, String password) {
        // 获取资源图片修改内容
        Paint picPaint = new Paint();
        // The black paint draws the fixed labels and the app name, and the larger red paint draws
        // the account values so they stand out.
        Paint blackPaint = new Paint();
        Paint redPaint = new Paint();
        // The background is looked up by resource name at runtime, so that drawable must exist in
        // the host package, and its size fixes the size of the output image.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(
                "niudraw_bg_account_info",
                "drawable",
                context.getPackageName()));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A fresh mutable ARGB_8888 bitmap is drawn into because a decoded resource bitmap is
        // normally immutable and cannot back a Canvas.
        Bitmap accountBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas teCanvas = new Canvas(accountBitmap);
        teCanvas.drawBitmap(bitmap, 0, 0, picPaint);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setTextSize(60);
        redPaint.setColor(Color.RED);
        redPaint.setTextSize(80);

        //获取app图标
        Bitmap appIcon = AccountImageUtils.getAppIcon(context);
        // The icon is centered horizontally with its top at y 0; for example, a 720 px background
        // and a 192 px icon put its left edge at (720 - 192) / 2 = 264.
        int iconWidth = appIcon.getWidth();
        int iconHeight = appIcon.getHeight();
        //绘制app图标
        teCanvas.drawBitmap(appIcon, (width - iconWidth)/ 2, 0, picPaint);
        String appName = AccountImageUtils.getAppName(context);
        // String.valueOf turns a null name or password into the text "null" instead of throwing.
        String userNameText = String.valueOf(userName);
        String passwordText = String.valueOf(password);
        float userNameTxtWidth = blackPaint.measureText("账号：", 0, "账号：".length());
        float userNameTxtUnderlineWidth = redPaint.measureText(userNameText, 0, userNameText.length());
        float pwTxtWidth = blackPaint.measureText("密码：", 0, "密码：".length());
        // startX centers the label and the red user name as one line, and the password line reuses
        // it so both labels share a left edge; for example, width 720, label 180 and name 300 give
        // startX 120. Below, the app name's baseline is 50 px under the icon height, and the two
        // account lines sit 60 px above and below the vertical middle.
        float startX = (width - userNameTxtWidth - userNameTxtUnderlineWidth) / 2;
        //绘制游戏名文字
        teCanvas.drawText(appName, (width - blackPaint.measureText(appName, 0, appName.length()))/2, iconHeight + 50, blackPaint);
        //绘制账号文字
        teCanvas.drawText("账号：", startX, height / 2 - 60, blackPaint);
        //绘制账号内容
        teCanvas.drawText(userNameText, startX + userNameTxtWidth, height / 2 - 60, redPaint);
        //绘制密码文字
        teCanvas.drawText("密码：", startX, height / 2 + 60, blackPaint);
        //绘制密码内容
        teCanvas.drawText(passwordText, startX + pwTxtWidth, height / 2 + 60, redPaint);
        teCanvas.save(Canvas.ALL_SAVE_FLAG);
        teCanvas.restore();
        // The user name becomes the file name, so saving the same account again overwrites the
        // earlier image; the boolean result is not used here.
        saveBitmapToAlbum(context, accountBitmap, userName);
    }

    /**
     * 保存bitmap到相册
     */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bmp, String fileName) {
        boolean isSuccess = false;
        // The folder is made at the root of external storage on first use, and mkdir creates only
        // that one level.
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirName = storage + File.separator + "账号信息";

        File appDir = new File(dirName);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileN = fileName + ".jpg";
        File file = new File(appDir, fileN);
        try {
            // The stream is closed in finally so the handle is released even when compress or
            // flush throws; that IOException then reaches the catch and the method returns false.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            Uri uri = Uri.fromFile(file);
            // The scan broadcast is sent whether or not compression succeeded, once the file has
            // been written and closed.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // Only a true result from compress produces the toast and a true return; a false one
            // falls through to the final return false.
            if (isSuccess) {
                //创建toast
                ActivityHelper.showToast("快速账号已保存到您的相册！");
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前apk的名字
     */
    public static synchronized String getAppName(Context context) {
        // Any exception while reading the label is printed and leaves null as the result.
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Appending "" turns the CharSequence label into a String.
            appName = packageManager.getApplicationLabel(packageInfo.applicationInfo) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Looks up the icon through the application context; a NameNotFoundException from the lookup
     * is swallowed.
     */
    public static synchronized Bitmap getAppIcon(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        if (!(d instanceof BitmapDrawable)) {
            // 自适应图标等非位图图标：画到位图上
            Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // A Drawable needs bounds before draw, so they are set to the full intrinsic size of
            // the new bitmap.
            d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            d.draw(new Canvas(bm));
            return bm;
        }
        BitmapDrawable bd = (BitmapDrawable) d;
        // A BitmapDrawable's own bitmap is returned as is rather than redrawn.
        Bitmap bm = bd.getBitmap();

        return bm;
    }
}
