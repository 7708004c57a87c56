/*
 * Runs a slide-puzzle captcha and then confirms it with the server. The SeekBar drives
 * SwipeCaptchaView. When the slider is released the view checks the piece's position. A local miss
 * draws a new puzzle. A match disables the slider and sends a signed GET request. The reply
 * reaches handler as message 125 (a response) or 126 (a request error). Success shows a toast and
 * dismisses the dialog; anything else goes through retryVerify. Puzzle images are the drawables
 * named niudraw_verify_ followed by 0, 1, 2 and so on.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.ProgressHandler.MessageListener;
import com.weltatra.android.sdk.http.HttpTask.ResultCallback;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.verifyImage.SwipeCaptchaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ImageVerifyDialog extends Dialog {
    SwipeCaptchaView  captchaView;
    SeekBar dragBar;
    RelativeLayout verifyLayout;
    /**
     * Last accepted slider progress; each new value is compared with it so that large jumps can be
     * rejected.
     */
    int       currentProgress = 0;
    private Random random;
    ProgressHandler handler;
    Context context;

    public ImageVerifyDialog(@NonNull Context context) {
        super(context);
        // This must run before setContentView in onCreate, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        handler = new ProgressHandler(this.context, new MessageListener() {
            @Override
            public void onMessage(android.os.Message msg) {
                if (125 == msg.what) {
                    BaseResult result = new BaseResult((JSONObject) msg.obj);
                    if(result.isSuccess()){
                        ActivityHelper.showToast("验证成功，请重新登录！！！");
                        dismiss();
                    }else {
                        // A rejected check or a network error (126) gives the slider back on a
                        // new puzzle, for the user to try again.
                        retryVerify();
                    }
                }
                if (126 == msg.what) {
                    retryVerify();
                }
            }
        });

        this.context = context;
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored.
    }

    /**
     * Counts consecutive drawables niudraw_verify_0, _1 and so on, stopping at the first missing
     * name or at 1000, then picks one by the current second modulo that count. For example, with 3
     * images at second 1000, 1000 % 3 = 1 picks niudraw_verify_1. If no images exist or decoding
     * returns null, niudraw_verify_0 is decoded through the dialog's context. This needs
     * captchaView, so it can only run after onCreate has looked up the views.
     */
    private void refreshCaptcha() {
        random = new Random(System.nanoTime());
        Bitmap bitmap = null;
        int i = 0;
        while (i < 1000 && (context.getResources()
                .getIdentifier("niudraw_verify_" + i, "drawable",
                        context.getPackageName()) != 0)) {
            i++;
        }
        if (i > 0) {
            Log.d("niudraw_verify_", "get assets splash " + i);
            int index = (int) (System.currentTimeMillis() / 1000 % i);
            String fileName = "niudraw_verify_" + index;
            Log.d("niudraw_verify_", "imgName=" + fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
            // bitmap's memory and drops its alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(ActivityHelper.getGlobalApplicationContext()
                    .getResources(),
                    ActivityHelper.getImageResId(fileName), options);
        }
        if(ValidationUtil.isNull(bitmap)){
            Log.d("niudraw_verify_", "NULL");
            bitmap = BitmapFactory.decodeResource(context.getResources(), ActivityHelper.getImageResId("niudraw_verify_0"));
        }
        captchaView.setImageBitmap(bitmap);
    }

    /**
     * Reverses the waiting state that onMatch and requestVerify set up: it hides the progress
     * layout, enables the slider again, and starts a fresh puzzle with the slider back at 15.
     */
    private void retryVerify() {
        verifyLayout.setVisibility(View.GONE);
        dragBar.setEnabled(true);
        Toast.makeText(context, "验证失败，请重试！！！", Toast.LENGTH_SHORT).show();
        refreshCaptcha();
        captchaView.createCaptcha();
        dragBar.setProgress(15);
    }

    /**
     * The sign is the app id, the timestamp and the app key joined in that order and passed
     * through CodecUtil.encode. The same timestamp string, in whole seconds, is sent next to it,
     * so both must come from the one `now` value. verifyLayout stays visible until a reply or an
     * error arrives.
     */
    private void requestVerify() {
        verifyLayout.setVisibility(View.VISIBLE);
        long now = System.currentTimeMillis() / 1000;
        String timestamp = now + "";
        List<NameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("timestamp", timestamp));
        String sign = AccountManager.getInstance().getAppId()
                + timestamp + AccountManager.getInstance().getAppKey();
        args.add(new BasicNameValuePair("sign", CodecUtil.encode(sign)));
        new GetRequest(ApiUrls.getInstance().getVerifyImgUrl(),args,
                RequestParamBuilder.buildQueryString(), new ResultCallback() {

            @Override
            public void onError() {
                // An error carries no response body, so only code 126 is sent, with no obj.
                MessageSender.sendMessage(handler,
                        126);
            }

            @Override
            public void onSuccess(JSONObject object) {
                Message msgObj      = handler.obtainMessage();
                msgObj.what = 125;
                msgObj.obj = object;
                handler.sendMessage(msgObj);
            }
        });
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_imgverify"));
        setCanceledOnTouchOutside(false);
        captchaView = (SwipeCaptchaView) findViewById(ActivityHelper.getIdResId("niuviewid_swipeCaptchaView"));
        dragBar = (SeekBar) findViewById(ActivityHelper.getIdResId("niuviewid_dragBar"));
        verifyLayout = (RelativeLayout) findViewById(ActivityHelper.getIdResId("niuviewid_verify_rel"));
        captchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void onMatch(SwipeCaptchaView v) {
                // Disabled so the slider cannot be moved again while the server check is pending;
                // a failed check enables it again.
                dragBar.setEnabled(false);
                requestVerify();
            }

            @Override
            public void onMismatch(SwipeCaptchaView v) {
                // A local mismatch sends no request: it loads a new image, creates a new puzzle
                // and moves the slider back to 15. The slider stays enabled because only onMatch
                // disables it.
                Toast.makeText(context,
                        "验证失败，请重试！！！", Toast.LENGTH_SHORT)
                        .show();
                refreshCaptcha();
                v.createCaptcha();
                dragBar.setProgress(15);
            }
        });
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A jump larger than a third of the bar's pixel width is rejected and snaps back
                // to 15. For example, with a 900 px bar the limit is 300, so moving from 15 to 400
                // (385) resets, while moving from 15 to 200 follows the drag.
                if (Math.abs(progress - currentProgress) > dragBar.getWidth() / 3) {
                    dragBar.setProgress(15);
                    currentProgress = 15;
                } else {
                    currentProgress = progress;
                    captchaView.setCurrentSwipeValue(currentProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The max is reset on each touch so that progress values pass straight through to
                // the captcha as swipe values.
                dragBar.setMax(captchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider runs the position check, which calls back either onMatch or
                // onMismatch.
                captchaView.matchCaptcha();
            }
        });
        // Loads the first image; mismatches and retries load later images through the same method.
        refreshCaptcha();
    }
}
