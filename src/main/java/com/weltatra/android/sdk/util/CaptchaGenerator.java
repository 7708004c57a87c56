/*
 * Draws a 400x150 image of a random four-digit captcha and keeps its code for comparison.
 * createCaptchaBitmap makes the code, then draws each digit with its own random color, boldness
 * and skew, stepping left to right, and overlays 20 random colored lines. The builder, random
 * source and character position are instance fields shared by these steps, so one instance must
 * not render two images at once. getCode returns the code of the latest createCaptchaBitmap call,
 * and calling generateCode alone does not change it.
 */
package com.weltatra.android.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {
    /**
     * Created on the first getInstance call; the public constructor still allows separate
     * instances.
     */
    private static CaptchaGenerator instance = null;

    private static final char[] DIGITS = "0123456789".toCharArray();

    private StringBuilder builder = null;
    private Random random = null;
    private String code = null;
    private int charX = 0;
    private int charY = 0;

    public static CaptchaGenerator getInstance() {
        if (instance == null) {
            instance = new CaptchaGenerator();
        }

        return instance;
    }

    public CaptchaGenerator() {
        builder = new StringBuilder();
        random = new Random();
    }

    /**
     * Both endpoints fall anywhere in the 400x150 image, matching the bitmap size.
     */
    private void drawNoiseLine(Canvas canvas, Paint paint) {
        int color = randomColor();
        int startX = random.nextInt(400);
        int startY = random.nextInt(150);

        int stopX = random.nextInt(400);
        int stopY = random.nextInt(150);

        paint.setStrokeWidth(1);
        paint.setColor(color);

        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    private void setRandomPaintStyle(Paint paint) {
        int color = randomColor();
        paint.setColor(color);

        boolean fakeBold = random.nextBoolean();
        paint.setFakeBoldText(fakeBold);

        // Skew is drawn in tenths from 0.0 to 1.0 and negated half the time, giving -1.0 to 1.0.
        float skewX = random.nextInt(11) / 10f;
        skewX = random.nextBoolean() ? skewX : -skewX;
        paint.setTextSkewX(skewX);
    }

    private int randomColor() {
        // The builder is shared with generateCode, so it is emptied before each use.
        builder.delete(0, builder.length());

        String hex;

        for (int i = 0; i < 3; i++) {
            // Each channel is 0 to 254 and is zero-padded to two hex digits so the string has six
            // digits, e.g. 10 becomes "0a"; parseColor then gives an opaque color.
            hex = Integer.toHexString(random.nextInt(255));

            if (hex.length() == 1) {
                hex = "0" + hex;
            }

            builder.append(hex);
        }

        return Color.parseColor("#" + builder.toString());
    }

    private void nextCharPosition() {
        // Each digit moves right by 20–49 plus 30, so 50–79 px, and gets a baseline from 100 to
        // 149; four maximal steps put the last digit at x 316.
        int x = random.nextInt(30) + 20;
        int y = random.nextInt(50) + 70;

        // charX accumulates across calls while charY is replaced, which is why createCaptchaBitmap
        // resets charX first.
        charX += x + 30;
        charY = y + 30;
    }

    public Bitmap createCaptchaBitmap() {
        charX = 0;
        charY = 0;

        // 创建图片
        Bitmap bitmap = Bitmap.createBitmap(400, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // The code is stored before drawing so getCode matches the digits in the image.
        code = generateCode();

        // 绘制背景
        canvas.drawColor(Color.rgb(0xdf, 0xdf, 0xdf));

        // 绘制字符
        paint.setTextSize(120);

        for (int i = 0; i < code.length(); i++) {
            setRandomPaintStyle(paint);
            nextCharPosition();

            canvas.drawText(code.charAt(i) + "", charX, charY, paint);
        }

        // 绘制干扰线
        for (int i = 0; i < 20; i++) {
            // The lines reuse the text paint, but drawNoiseLine sets its own stroke width and
            // color each time.
            drawNoiseLine(canvas, paint);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bitmap;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns a fresh four-digit code without storing it in code.
     */
    public String generateCode() {
        builder.delete(0, builder.length());

        for (int i = 0; i < 4; i++) {
            builder.append(DIGITS[random.nextInt(DIGITS.length)]);
        }

        return builder.toString();
    }
}
