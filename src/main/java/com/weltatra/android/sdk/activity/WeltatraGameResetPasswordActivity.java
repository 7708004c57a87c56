/*
 * Sets a new password for the phone number passed in the intent. The user requests an SMS code,
 * types the new password twice with the code, and the reset request is sent. readIntentExtras must
 * run before initViews, which writes the title and the masked phone into the title bar. Both
 * request callbacks post to one handler keyed by msg.what: 106 for the reset result and 125 for
 * the code response. A 120-second countdown locks the send-code button after each code request.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 重置密码界面
 */
public class WeltatraGameResetPasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {

    public static final String TAG = WeltatraGameResetPasswordActivity.class.getSimpleName();
    private EditText newPasswordInput, confirmPasswordInput, codeInput;
    private TextView tipText;
    private Button submitButton, sendCodeButton;
    private ResetCountDownTimer countDownTimer;
    /**
     * Filled from the APPAAME_title extra; the handler compares it with two resource strings to
     * pick the success toast.
     */
    private String title = "";
    /**
     * Set only from the mobile extra; requestCode and submitReset both use it.
     */
    private String phone;

    ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {

        @Override
        public void onMessage(Message msg) {
            // Result 1 always finishes the screen, with a toast only when title matches one of the
            // two known titles. Any other result shows the server's description and stays open.
            if (106 == msg.what) {
                BaseResult result = new BaseResult(((JSONObject) msg.obj));
                if (result.getResult() == 1) {
                    if (title.equals(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_set_password")))) {
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_please_login_aftersetpassword"));
                    } else if (title.equals(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_reset_password")))) {
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_please_login_afterresetpassword"));
                    }
                    finish();
                } else {
                    tipText.setText(result.getDesc());
                }
            }
            // The description is shown whether the code request succeeded or not, and the
            // countdown keeps running in both cases.
            if (125 == msg.what) {
                UserInfo result = new UserInfo((JSONObject) msg.obj);
                tipText.setText(result.getDesc());
            }
        }
    });

    /**
     * 提交重置按钮
     *
     * @param newPassword
     * @param verifyCode
     */
    private void submitReset(final String phone, final String newPassword, final String verifyCode) {
        // 102 is sent before the request and 103 is sent on both outcomes, so the pair brackets
        // the call.
        MessageSender.sendMessage(handler, 102);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", "3"));
        params.add(new BasicNameValuePair("mobile", CodecUtil.encode(phone)));
        // The password goes through CodecUtil.md5 and then CodecUtil.encode before it is added as
        // a parameter.
        params.add(new BasicNameValuePair("password", CodecUtil.encode(CodecUtil.md5(newPassword))));
        params.add(new BasicNameValuePair("verifycode", CodecUtil.encode(verifyCode)));
        new GetRequest(ApiUrls.getInstance().getForgotPwdUrl(), params,
                RequestParamBuilder.buildQueryString(),
                new HttpTask.ResultCallback() {
                    @Override
                    public void onError() {
                        MessageSender.sendMessage(handler, 103);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        MessageSender.sendMessage(handler, 103);
                        Message msg = handler.obtainMessage();
                        msg.what = 106;
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                    }
                });
    }

    private void requestCode(String type) {
        // Precondition: phone is non-null, which holds only when the mobile extra was present. An
        // empty phone returns silently, and a bad format or no network shows a tip. Type "1"
        // starts the 120000 ms countdown before the request is sent.
        if (phone.equals("")) {
            return;
        }
        if (!ValidationUtil.isPhoneNumber(phone)) {
            tipText.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
            return;
        }
        /**
         * 判断网络状况
         */
        if (!NetworkUtil.isNetworkAvailable(this)) {
            tipText.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
            return;
        }
        if (type == "1") {
            countDownTimer = new ResetCountDownTimer(120 * 1000, 1000);
            countDownTimer.start();
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", CodecUtil.encode(phone)));
        new GetRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params,
                RequestParamBuilder.buildQueryString(),
                new HttpTask.ResultCallback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Message msg = handler.obtainMessage();
                        msg.what = 125;
                        msg.obj = jsonObject;
                        msg.setData(new Bundle());
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 短信验证码倒计时类
     */
    class ResetCountDownTimer extends CountDownTimer {

        /**
         * Works like the rebind screen's timer: each tick shows the whole seconds left and keeps
         * sendCodeButton unclickable, and onFinish restores it.
         */
        public ResetCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_red_btn_force_bg"));
            sendCodeButton.setClickable(true);
            sendCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms left shows 59.
            sendCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
            sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
            sendCodeButton.setClickable(false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after readIntentExtras, so title and phone are already read from the intent.
        setTitleText(title + ":" + ActivityHelper.maskPhoneNumber(phone));
        newPasswordInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_reset_password"));
        confirmPasswordInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_sure_reset_password"));
        codeInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mMessageView_act_retrieve_textmessage"));
        sendCodeButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage"));
        submitButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mSubmitView_act_reset_password"));
        tipText = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_textview_retrivepassword_phone"));
        // Submit runs onSubmitClick, and the send-code button always uses type "1", so every press
        // starts the countdown.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode("1");
            }
        });
    }

    @Override
    int getMenuType() {
        return 12;
    }

    @Override
    int getRightMenuType() {
        return 22;
    }

    /**
     * This reads the intent extras. A missing "mobile" extra shows a toast and
     * finishes, yet onCreate still goes on to initViews.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        if (ValidationUtil.isNotNull(intent)) {
            // Without this extra, title stays "", so neither success toast matches and the screen
            // only finishes.
            if (intent.hasExtra("APPAAME_title")) {
                title = intent.getStringExtra("APPAAME_title");
            }
            if (intent.hasExtra("mobile")) {
                phone = intent.getStringExtra("mobile");
            } else {
                ActivityHelper.showToast("参数错误，请返回重试！");
                finish();
            }
        }
    }

    public void onSubmitClick() {
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String verifyCode = codeInput.getText().toString().trim();
        // Any empty field returns with no tip. Then come length 6 to 12 inclusive, no Chinese
        // characters, and a matching confirmation, checked in that order. Example: a 5-character
        // password shows the length tip even when the confirmation differs.
        if (newPassword.equals("")) {
        } else if (confirmPassword.equals("")) {
        } else if (verifyCode.equals("")) {
        } else if (newPassword.length() < 6 || newPassword.length() > 12) {
            tipText.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
        } else if (ValidationUtil.containsChinese(newPassword)) {//判断密码中是不是包含中文
            tipText.setText(ActivityHelper.getStringResId("niustring_hint_password_unchinese"));
        } else if (!newPassword.equals(confirmPassword)) {
            tipText.setText(ActivityHelper.getStringResId("niustring_hint_password_new_no_equals_affirm"));
        } else {
            submitReset(phone, newPassword, verifyCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_reset_password"));
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Only cancel is called here, so the button is not reset while the screen is being
            // destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
