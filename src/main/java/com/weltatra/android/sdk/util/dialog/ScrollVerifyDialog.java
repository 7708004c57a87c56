/*
 * Runs the same server-side check as a slide captcha, but ScrollVerifyView handles the drag itself
 * and reports onVerified or onFailed. onVerified sends a signed GET request whose reply returns to
 * handler as 125 (a response) or 126 (a request error). Success shows a toast and dismisses the
 * dialog; any other outcome goes to retryVerify, which hides the progress layout and loads a new
 * image. onFailed only shows a toast and swaps the image, with no request.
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
import com.weltatra.android.sdk.util.verifyImage.ScrollVerifyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScrollVerifyDialog extends Dialog {
    ScrollVerifyView verifyView;
    RelativeLayout verifyLayout;
    ProgressHandler handler;
    Context context;

    public ScrollVerifyDialog(@NonNull Context context) {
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
                        ActivityHelper.showToast("验证成功,请重新登录！！！");
                        dismiss();
                    }else {
                        retryVerify();
                    }
                }
                // 126 marks a network error: as a rejected check, a new puzzle to try again.
                if (126 == msg.what) {
                    retryVerify();
                }
            }
        });

        // Assigned only after the handler is built; loadCaptchaBitmap and retryVerify read this
        // field.
        this.context = context;
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored.
    }

    /**
     * Counts drawables niudraw_verify_0, _1 and so on up to the first missing name or 1000, then
     * chooses one by the current second modulo the count. For example, 5 images at second 1002
     * give 1002 % 5 = 2, which picks niudraw_verify_2. When no images are found or decoding
     * returns null, niudraw_verify_0 is decoded through the dialog's context. Each call decodes a
     * new bitmap, which the callers pass to verifyView.
     */
    private Bitmap loadCaptchaBitmap(){
        Bitmap    bitmap = null;
        int i      = 0;
        while (i < 1000) {
            if (0 == (context.getResources().getIdentifier("niudraw_verify_"
                    + i, "drawable", context.getPackageName()))) {
                break;
            } else {
                i++;
            }
        }
        if (i > 0) {
            Log.d("niudraw_verify_", "get assets splash " + i);
            int index = (int) (System.currentTimeMillis() / 1000 % i);

            String fileName = "niudraw_verify_" + index;
            Log.d("niudraw_verify_", "imgName=" + fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, which halves memory and drops the alpha
            // channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(ActivityHelper.getGlobalApplicationContext()
                    .getResources(),
                    ActivityHelper.getImageResId(fileName), options);
        }
        if(ValidationUtil.isNull(bitmap)){
            Log.d("niudraw_verify_", "NULL");
            bitmap = BitmapFactory.decodeResource(context.getResources(), ActivityHelper.getImageResId("niudraw_verify_0"));
        }
        return bitmap;
    }

    /**
     * Hides the progress layout that requestVerify showed and swaps in a freshly chosen image.
     * There is no separate slider to enable again here.
     */
    private void retryVerify() {
        verifyLayout.setVisibility(View.GONE);
        ActivityHelper.showToast("验证失败，请重试");
        verifyView.setBitmap(loadCaptchaBitmap());
    }

    /**
     * The sign is the app id, the timestamp in whole seconds and the app key joined in that order,
     * then passed through CodecUtil.encode. The timestamp is also sent as its own parameter, so
     * both must use the same `now`.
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
                // An error has no response body, so only code 126 is posted.
                MessageSender.sendMessage(handler,
                        126);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // The raw JSON travels as obj, and the handler turns it into a BaseResult.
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

        setCanceledOnTouchOutside(false);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_imgverify2"));
        setCanceledOnTouchOutside(false);
        // The first image is set as soon as the view is found. verifyLayout is only read later,
        // from requestVerify and retryVerify, which run after a drag.
        verifyView = (ScrollVerifyView) findViewById(ActivityHelper.getIdResId("niuviewid_verify"));
        verifyView.setBitmap(loadCaptchaBitmap());
        verifyLayout = (RelativeLayout) findViewById(ActivityHelper.getIdResId("niuviewid_verify_rel"));
        verifyView.setOnVerifyListener(new ScrollVerifyView.OnVerifyListener() {
            @Override
            public void onVerified() {
                requestVerify();
            }

            @Override
            public void onFailed() {
                // A local failure sends no request and leaves verifyLayout hidden; only the image
                // changes.
                ActivityHelper.showToast("验证失败，请重试");
                verifyView.setBitmap(loadCaptchaBitmap());
            }
        });
    }
}
