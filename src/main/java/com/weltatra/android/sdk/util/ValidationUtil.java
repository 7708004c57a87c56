/*
 * Mixed static helpers: resource ID lookup by name, null and emptiness checks used across the SDK,
 * string comparison, random strings, time values, toasts, and bitmap sampling and compression.
 * Every resource lookup goes through getResId, which returns 0 when no resource of that name and
 * type exists in pkg. isEmpty defines what counts as "empty" for each type, and isNotEmpty, which
 * the other classes use as a guard, is its negation.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ValidationUtil {

    public static int getDrawableResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "drawable");
    }

    public static int getResId(Context context, String pkg, String name, String type)
    {
        Resources res = context.getResources();
        return res.getIdentifier(name, type, pkg);
    }

    public static int getColorResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "color");
    }
    public static int getStyleResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "style");
    }

    public static int getStringResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "string");
    }

    public static int getDimenResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "dimen");
    }
    /**
     * 四舍五入取整
     *
     * @return
     */
    public static int toRoundedInt(float num) {
        // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(num);
    }

    public static int getStyleableResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "styleable");
    }

    public static int getIdResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "id");
    }

    public static int getLayoutResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "layout");
    }

    public static int getAnimResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "anim");
    }


    public static int getRawResId(Context context, String pkg, String name) {
        return getResId(context, pkg, name, "raw");
    }

    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The loop keeps going while length / 1024 > 100, which with integer division means at
        // least 103,424 bytes. Quality starts at 100 and drops by 10 per pass, e.g. 250 KB at 100,
        // 140 KB at 90, then 95 KB at 80 stops at quality 80. It also stops at quality 0 even if
        // the output is still larger.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩,质量降到0为止
            baos.reset();// 重置baos即让下一次写入的数据覆盖之前的
            options -= 10; // 图片质量每次减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 将压缩后的图片保存到baos中

        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

        // Decodes the final JPEG bytes into a new bitmap. The input bitmap is left as it is.
        return  BitmapFactory.decodeStream(bais, null, null);//把ByteArrayInputStream数据生成图片
    }

    /**
     * 获取当前时间的秒值
     *
     * @return 取到的时间的秒值的整数形式
     */
    public static String getTimestamp() {
        // Unix time in whole seconds as a decimal string, e.g. 1,700,000,000,123 ms gives
        // "1700000000".
        return System.currentTimeMillis() / 1000L + "";
    }

    /**
     * 产生一个随机的字符串 字符串集合包括大小写字符和数字
     *
     * @param length 产生字符长度 为0时返回""
     * @return 返回随机字符串
     */
    public static String randomString(int length) {

        StringBuffer buffer = new StringBuffer();

		// A zero or negative length returns "". Otherwise each character is picked uniformly from
		// the 62 letters and digits.
		if(length>0){
			
			char[] seeds = ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789").toCharArray();
			Random random = new Random();
			for (int i = 0; i < length; i++) {
				buffer.append(seeds[random.nextInt(seeds.length)]);
			}
		}
        return buffer.toString();
    }

    public static String getFileExtension(File upload) {
        String filename = "";
        try {
            // Returns the text after the last dot, or "" when there is none. "a.tar.gz" gives
            // "gz", and a name ending in a dot gives "".
            if (upload.getName().lastIndexOf(".") >= 0) {
                filename = upload.getName().substring(upload.getName().lastIndexOf(".")+1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filename;
    }

    public static void showToast(Context context, int resId) {
        try {
            // The toast is created with empty text and then given the resource text. Any exception
            // is caught and printed, so a failing toast never reaches the caller.
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            if (ValidationUtil.isNotNull(toast)) {
                toast.setText(context.getText(resId));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                ActivityHelper.hideBottomUIMenu(toast.getView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null, "", a Date at epoch 0, a Long or Integer at MIN_VALUE, and an empty Collection, Map or
     * JSONObject all count as empty. Other objects are empty when toString() is "". An Integer 0
     * is therefore not empty.
     */
    public static boolean isEmpty(Object obj) {
        boolean result = true;
        if (null != obj) {
            if (obj instanceof String) {
                result = ((String) obj).equals("");
            } else if (obj instanceof Date) {
                result = (((Date) obj).getTime() == 0L);
            } else if (obj instanceof Long) {
                result = (((Long) obj).longValue() == Long.MIN_VALUE);
            } else if (obj instanceof Integer) {
                result = (((Integer) obj).intValue() == Integer.MIN_VALUE);
            } else if (obj instanceof Collection) {
                result = (((Collection) obj).size() == 0);
            } else if (obj instanceof Map) {
                result = (((Map) obj).size() == 0);
            } else if(obj instanceof JSONObject){
                JSONObject jsonObject = (JSONObject)obj;
                result = (!jsonObject.keys().hasNext());
            }
            else {
                result = obj.toString().equals("");
            }
        }
        return result;
    }

    /**
     * 是否是手机电话号码
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        boolean res = false;
        if (isEmpty(phoneNumber) || TextUtils.isEmpty(phoneNumber)) {
            return res;
        }
        // Needs exactly 11 digits: a 1, then a digit from 3 to 8, then nine more, e.g.
        // "13000000000". String.matches requires the whole string to match.
        String regex = "[1]" + "[345678]" + "\\d{9}";
        res = phoneNumber.matches(regex);
        return res;
    }

    public static boolean compareStrings(String a, String b, boolean isTrim) {
        return compareStringsWithFlags(a,b,isTrim,false);
    }

    /**
     * Nulls are handled first: two nulls are equal, and one null is never equal to a string. After
     * that, trim and lower-casing, when requested, are applied to both sides before equals.
     * Lower-casing uses the default locale.
     */
    public static boolean compareStringsWithFlags(String a, String b, boolean isTrim,boolean toLowerCase) {
        if (isNull(a) && isNull(b)) {
            return true;
        } else if (isNull(a) && isNotNull(b)) {
            return false;
        } else if (isNull(b) && isNotNull(a)) {
            return false;
        }
        return isTrim?toLowerCase?a.trim().toLowerCase().equals(b.trim().toLowerCase()):a.trim().equals(b.trim()):toLowerCase?a.toLowerCase().equals(b.toLowerCase()):a.equals(b);
    }

    public static boolean isNull(Object obj) {
        return (null == obj);
    }

    public static boolean isNotNull(Object obj) {
        return !isNull(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean containsChinese(String str) {
        // True if any character falls in U+4E00 to U+9FA5. A null str throws.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    public static int getThreadTimeInt() {
        int value = -1;
        Long thisTime = -1L;
        try {
            // Thread CPU time in milliseconds, reduced modulo Integer.MAX_VALUE so it fits in an
            // int. It stays -1 if an exception occurs.
            thisTime = SystemClock.currentThreadTimeMillis();
            thisTime = thisTime % Integer.MAX_VALUE;
            value = thisTime.intValue();
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * 从图片路径获取采样后的bitmap，可以加载超大图而不会OOM
     *
     * @param path 路径
     * @return
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        /** 不生成bitmap */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        /** 计算图片缩放比例 */
        options.inJustDecodeBounds = false;
        // The target bounds are 480 by 800. Ratios use integer division and are 0 when the image
        // already fits.
        int width = 480, height = 800;
        int widthRatio = options.outWidth > width ? (int) (options.outWidth / width) : 0;
        int heightRatio = options.outHeight > height ? (int) (options.outHeight / height) : 0;
        int ratio = 1;

        // Only the longer side decides the ratio, and only when it is above 1. For example,
        // 2000×1500 gives 2000/480 = 4, so it decodes at 500×375. A portrait 1000×1700 gives
        // 1700/800 = 2.
        if (options.outWidth >= options.outHeight && widthRatio > 1)
            ratio = widthRatio;
        else if (options.outWidth < options.outHeight && heightRatio > 1)
            ratio = heightRatio;
        // The sample size is never below 1.
        options.inSampleSize = (ratio > 0) ? ratio : 1;
        /** 生成压缩后的bitmap */
        return compressBitmap(BitmapFactory.decodeFile(path, options));
    }

}
