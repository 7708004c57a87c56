/*
 * Takes one screenshot. onCreate prepares the file name, screen size, density and an RGBA
 * ImageReader, then asks the user for screen-capture permission. When onActivityResult gets
 * RESULT_OK with data, it stores the grant and builds a MediaProjection whose virtual display
 * mirrors the screen into the reader's surface. 100 ms later, saveScreenshot copies the newest
 * frame into a Bitmap, writes it as a PNG under the external Pictures folder and asks the media
 * scanner to index it. A success or failure toast is shown and the activity finishes, after which
 * onDestroy releases the display, projection and reader.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeltaTraGameScreenCaptureActivity extends Activity {
    /**
     * Ends with a slash, so filePath is just this directory plus the timestamp and the .png
     * extension.
     */
    private String saveDir;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private WindowManager windowManager;

    private int screenWidth;
    private int screenHeight;
    private int screenDensity;
    /**
     * Request code for the consent prompt; onActivityResult ignores results carrying any other
     * code.
     */
    private int requestCode = 1;
    /**
     * resultCode and resultData are kept from the permission result because createMediaProjection
     * needs both to obtain the projection.
     */
    private int resultCode;
    private Intent resultData;
    private String filePath;
    private String timestamp;

    /**
     * Created in prepareEnvironment and reused by saveScreenshot, so prepareEnvironment must run
     * before any save.
     */
    private SimpleDateFormat dateFormat;

    private static final String TAG = WeltaTraGameScreenCaptureActivity.class.getName();

    /**
     * Must run before startCapture and saveScreenshot, because it sets the manager, screen size,
     * density, reader and date format they read. The reader is sized to the display in pixels and
     * holds at most 2 images at once.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void prepareEnvironment() {
        // "HH" is the 24-hour clock, so a capture at 01:00 and one at 13:00 get different names.
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        timestamp = dateFormat.format(new Date());
        saveDir = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
        // This first name is only provisional; saveScreenshot recomputes the timestamp and path
        // when the frame is actually written.
        filePath = this.saveDir + timestamp + ".png";

        // 获取MediaProjectionManager  投影管理器实例
        projectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // 获取WindowManager  屏幕窗口管理器
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕宽、高
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // 定义存储屏幕像素密度的显示度量
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // densityDpi is passed to the virtual display so content is laid out at the same density
        // as the real screen.
        screenDensity = metrics.densityDpi;
        // 创建一个新的ImageReader用于捕获屏幕内容
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        Log.i(TAG, "prepared the virtual environment");
    }

    /**
     * Needs mediaProjection from createMediaProjection and imageReader from prepareEnvironment;
     * the display is kept in a field so onDestroy can release it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        // 创建虚拟显示，屏幕内容会自动镜像到 ImageReader 的 surface 上
        this.virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
        Log.i(TAG, "virtual displayed");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void saveScreenshot() {
        // Recomputed here so the file name reflects the moment of capture, not the moment the
        // activity was created.
        timestamp = dateFormat.format(new Date());
        filePath = this.saveDir + timestamp + ".png";
        Bitmap bitmap = null;
        FileOutputStream outputStream = null;
        Image image = null;

        // 确认屏幕捕获的图像
        try {
            // 从ImageReader中获取最新的捕获图像
            image = imageReader.acquireLatestImage();
            if (image == null) {
                // No frame yet: the first one that arrives is saved.
                imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        // The listener removes itself first so later frames do not start more
                        // saves; the retry then picks up the frame through acquireLatestImage.
                        reader.setOnImageAvailableListener(null, null);
                        saveScreenshot();
                    }
                }, new Handler(Looper.getMainLooper()));
                return;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows in the buffer may be padded: rowStride is in bytes and pixelStride is 4 bytes
            // for RGBA. For example, width 1080, pixelStride 4 and rowStride 4352 give rowPadding
            // 4352 - 4320 = 32 bytes.
            int rowPadding = rowStride - pixelStride * width;

            // The temporary bitmap is widened by rowPadding / pixelStride pixels (32 / 4 = 8 in
            // the example, so 1088 wide). This makes one bitmap row match one buffer row, so
            // copyPixelsFromBuffer can take the buffer as it is.
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // 裁剪图像以匹配正确的屏幕尺寸
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Closed as soon as its pixels are copied, so the reader, limited to 2 images, can
            // hand out new frames.
            image.close();
            Log.i(TAG, "image data captured");
        } catch (Exception e) {
            e.printStackTrace();
            if (image != null) {
                image.close();
            }
            // Any failure while reading the frame shows the failure toast and ends the activity
            // without writing a file.
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_shot_account_failed"), new Object[0]);
            finish();
            return;
        }

        if (bitmap != null) {
            try {
                // 将捕获的屏幕图像文件写入外部存储
                File targetFile = new File(filePath);
                // Names differ only down to the second, so a file that already exists under that
                // name is reused and overwritten by the stream below.
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                    Log.i(TAG, "image file created");
                }
                outputStream = new FileOutputStream(targetFile);
                if (outputStream != null) {
                    // 压缩位图格式
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // 使新保存的屏幕捕获图像扫描
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(targetFile);
                    intent.setData(uri);
                    // The scan broadcast lets the gallery list the new file without waiting for a
                    // full media rescan.
                    sendBroadcast(intent);

                    Log.i(TAG, "screen image saved");

                    // 显示一个Toast
                    ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_screenshot_savetophoto"), new Object[0]);
                    finish();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_shot_account_failed"), new Object[0]);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_shot_account_failed"), new Object[0]);
                finish();
            } finally {
                // Closing again here covers paths where an exception skipped the close above; a
                // second close on a FileOutputStream that is already closed does nothing.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reuses an existing projection, or otherwise builds one from the stored permission result;
     * either way a new virtual display is created.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startCapture() {
        if (mediaProjection != null) {
            Log.i(TAG, "want to display virtual");
            createVirtualDisplay();
        } else {
            Log.i(TAG, "start screen capture intent");
            Log.i(TAG, "want to build mediaprojection and display virtual");
            createMediaProjection();
            createVirtualDisplay();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createMediaProjection() {
        // Uses the resultCode and resultData stored by onActivityResult; before that result
        // arrives, the fields still hold 0 and null.
        this.mediaProjection = projectionManager.getMediaProjection(this.resultCode, this.resultData);
        Log.i(TAG, "mMediaProjection defined");
    }

    /**
     * A refused or cancelled prompt finishes the activity at once; only RESULT_OK with a data
     * intent stores the grant and starts the capture.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 开始捕获的请求得到结果，然后开始捕获，等待之后截屏
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != intent) {
                    if (resultCode != 0) {
                        this.resultCode = resultCode;
                        this.resultData = intent;
                        // 开始捕获屏幕并截取屏幕图像
                        startCapture();
                        // The 100 ms delay gives the mirrored display time to deliver a first
                        // frame; if none has arrived yet, saveScreenshot waits for one through its
                        // listener.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveScreenshot();
                            }
                        }, 100);
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Must come before the prompt, because the result path ends in saveScreenshot, which uses
        // the date format and reader set up here.
        prepareEnvironment();
        // The system shows its capture consent screen, and the user's answer returns to
        // onActivityResult with request code 1.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), this.requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The capture ends with the screen: display, projection and reader are let go.
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        imageReader.close();
    }
}
