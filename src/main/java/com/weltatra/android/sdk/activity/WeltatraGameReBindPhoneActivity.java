/*
 * Runs a two-stage flow for changing the account's phone number. First the user proves they own
 * the current number by entering an SMS code sent to it. Then the user enters a new number, gets a
 * code for that number and submits both. Each request's success callback posts a Message with a
 * numeric what code to the shared handler, which updates the views. The verifyMode flag selects
 * which stage the submit and send-code buttons serve, and it becomes false only when the
 * old-number check returns result 1. A countdown timer locks the send-code button for 120 seconds
 * after each code request.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 重新绑定手机号
 */
public class WeltatraGameReBindPhoneActivity extends WeltatraGameBaseActivity implements View.OnClickListener{

    public static final String TAG = WeltatraGameReBindPhoneActivity.class.getSimpleName();
    private WeltatraGameClearEditText codeInput, phoneInput;
    private Button getCodeButton, submitButton;
    /**
     * boundCode is the bound-check result that lets the flow go on and request a code for the new
     * number.
     */
    int boundCode = 2, unboundCode = 3, conflictCode = 4;
    private TextView tipText, oldPhoneView;
    private RebindCountDownTimer countDownTimer;
    private int title = 0;
    /**
     * The current account's number, filled by loadOldPhone before the views are bound; the verify
     * stage sends codes to this number and verifies it.
     */
    String oldPhone = "";
    /**
     * Starts true and is changed only through setVerifyMode; onClick and onNextClick branch on it.
     */
    private boolean verifyMode = true;    //是否是验证原手机号模式

    /**
     * Every request callback in this class ends here, routed by msg.what: 125 is the code-send
     * response, 106 the old-number check, 132 the bound check and 126 the rebind result.
     */
    ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (125 == msg.what) {
                UserInfo result = new UserInfo((JSONObject) msg.obj);
                if (result.isSuccess()) {
                    tipText.setText(result.getDesc());
                } else {
                    // cancel does not invoke onFinish, so it is called by hand to re-enable the
                    // send button at once after a failed code request.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                    tipText.setText(result.getDesc());
                }
            } else if (106 == msg.what) {
                BaseResult result = new BaseResult(((JSONObject) msg.obj));
                if (result.getResult() == 1) {
                    // Result 1 moves the screen to the new-number stage; any other value only
                    // shows the server's description.
                    setVerifyMode(false);
                } else {
                    tipText.setText(result.getDesc());
                }
            } else if (111 == msg.what) {
                // param1 is read from the message data. The 111 branch passes the phone on as the
                // "mobile" extra, which WeltatraGameResetPasswordActivity requires or it finishes.
                Bundle bundle = msg.getData();
                String phone = bundle.getString("param1");
                Intent intent = new Intent(WeltatraGameReBindPhoneActivity.this, WeltatraGameResetPasswordActivity.class);
                intent.putExtra("mobile", phone);
                intent.putExtra("APPAAME_title", title);
                startActivity(intent);
                finish();
            } else if (132 == msg.what) {
                BaseResult result = new BaseResult(((JSONObject) msg.obj));
                // Only a result equal to boundCode (2) requests an SMS code for the new number,
                // with type "1" so the countdown starts; any other result shows a fixed tip string
                // instead.
                if (result.getResult() == boundCode) {
                    requestCode("1", phoneInput.getText().toString().trim());
                } else {
                    tipText.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_goto_bind_usered_phone")));
                }
            } else if (126 == msg.what) {
                UserInfo result = new UserInfo((JSONObject) msg.obj);
                if (result.isSuccess()) {
                    // The local user object gets the new number and is passed back through
                    // switchUser before the toast and finish.
                    AccountManager.getInstance().getCurrentUser().setMobile(phoneInput.getText().toString().trim());
                    AccountManager.getInstance().switchUser(AccountManager.getInstance().getCurrentUser());
                    ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_bind_successed"));
                    finish();
                } else {
                    tipText.setText(result.getDesc());
                }
            }
        }
    });


    /**
     * 请求绑定手机短信验证码
     *
     * @param phone
     */
    private void requestCode(String type, final String phone) {
        // An empty number returns with no tip, while a bad format or no network shows one. Only
        // type "1" starts the countdown, 120 * 1000 = 120000 ms ticking every 1000 ms, and it
        // starts before the request is sent.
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
            countDownTimer = new RebindCountDownTimer(120 * 1000, 1000);
            countDownTimer.start();
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", CodecUtil.encode(phone)));
        new GetRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params,
                RequestParamBuilder.buildQueryString(),
                new HttpTask.ResultCallback() {
                    // A failed request posts no message, so the countdown keeps running and no tip
                    // appears.
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The pooled Message is bound to handler, and what 125 routes it to the
                        // code-send branch.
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
    class RebindCountDownTimer extends CountDownTimer {

        /**
         * Locks getCodeButton while a code is pending: each tick shows the remaining whole seconds
         * and keeps the button unclickable, and onFinish restores the clickable style and its
         * original label.
         */
        public RebindCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_red_btn_force_bg"));
            getCodeButton.setClickable(true);
            getCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 119500 ms left shows 119.
            getCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
            getCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
            getCodeButton.setClickable(false);
        }
    }


    /**
     * 设置界面模式
     *
     * @param isVerify
     */
    private void setVerifyMode(boolean isVerify) {
        // true shows the masked old number and hides the new-number input. false first stops the
        // timer and clears the tip and the code field, so an old-number code is not carried over,
        // then shows and focuses the new-number input.
        if (isVerify) {
            oldPhoneView.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.GONE);
            submitButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_verify_phone")));
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
            tipText.setText("");
            codeInput.setText("");
            oldPhoneView.setVisibility(View.GONE);
            phoneInput.setVisibility(View.VISIBLE);
            phoneInput.requestFocus();
            submitButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_goto_rebind_phone_now")));
        }
        // The flag is stored only after the views have been switched to match it.
        verifyMode = isVerify;
    }

    /**
     * 检查手机是否绑定
     *
     * @param newPhone
     */
    private void checkPhoneBound(final String newPhone) {
        // Returns with no tip when offline, unlike requestCode.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", CodecUtil.encode(newPhone)));
        new GetRequest(ApiUrls.getInstance().getPhoneCheckUrl(), params,
                RequestParamBuilder.buildQueryString(),
                new HttpTask.ResultCallback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Message msg = handler.obtainMessage();
                        // 132 sends the response to the handler, which requests a code only when
                        // the result equals boundCode.
                        msg.what = 132;
                        msg.obj = jsonObject;
                        msg.setData(new Bundle());
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 验证旧的手机号
     *
     * @param oldPhone
     */
    private void verifyOldPhone(final String oldPhone, final String code) {
        // 102 is sent before the request and 103 is sent on both the error and the success path,
        // so the pair brackets the call.
        MessageSender.sendMessage(handler, 102);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", CodecUtil.encode(oldPhone)));
        params.add(new BasicNameValuePair("verifycode", CodecUtil.encode(code)));
        params.add(new BasicNameValuePair("checkuser", "1"));
        new GetRequest(ApiUrls.getInstance().getPhoneVerifyUrl(), params,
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
                        Bundle bundle = new Bundle();
                        // The number travels in param1, though the 106 branch reads only the
                        // result and the description.
                        bundle.putString("param1", oldPhone);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 验证旧手机号
     */
    private void submitOldPhoneCode() {
        ActivityHelper.hideSoftInputFromWindow(getWindow().getDecorView());
        // Checks run in order, network first and then a non-empty code; only then is the stored
        // oldPhone verified with that code.
        if (NetworkUtil.isNetworkAvailable(this)) {
            String code = codeInput.getText().toString().trim();
            if (ValidationUtil.isEmpty(code)) {
                tipText.setText(ActivityHelper.getStringResId("niustring_please_input_verify_msg"));
            } else {
                verifyOldPhone(oldPhone, code);
            }
        } else {
            tipText.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        }
    }

    /**
     * 发送验证码按钮
     */
    private void onNextClick() {
        // In the verify stage the stored old number gets a code directly. In the new-number stage
        // the input is validated and then bound-checked, and the handler requests the code
        // afterwards.
        tipText.setText("");
        if (verifyMode) {    //验证原手机号模式
            requestCode("1", oldPhone);
        } else {
            String newPhone = phoneInput.getText().toString().trim();
            if (ValidationUtil.isEmpty(newPhone)) {
                tipText.setText(ActivityHelper.getStringResId("niustring_hint_text_new_phone"));
            } else if (!ValidationUtil.isPhoneNumber(newPhone)) {
                tipText.setText(ActivityHelper.getStringResId("niustring_text_edt_tip_phone"));
            } else {
                // The field is read and trimmed again here, giving the same value as newPhone.
                checkPhoneBound(phoneInput.getText().toString().trim());
            }
        }
    }

    /**
     * 获取旧手机号码
     */
    private void loadOldPhone() {
        // The account's own number comes first; the BIND_PHONE intent extra is used only when that
        // is empty. If neither gives a number, oldPhone keeps what getMobile returned.
        oldPhone = AccountManager.getInstance().getCurrentUser().getMobile();    //旧手机号码
        if (ValidationUtil.isEmpty(oldPhone)) {
            Intent intent = getIntent();
            if (ValidationUtil.isNotNull(intent) && intent.hasExtra("BIND_PHONE")) {
                oldPhone = intent.getStringExtra("BIND_PHONE");
            }
        }
    }

    /**
     * 提交新手机号
     */
    private void submitNewPhone() {
        // Validation order is new number present, number format, then code present, and the first
        // failure sets the tip with nothing sent. When offline nothing is sent and no tip is
        // shown.
        String newPhone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (ValidationUtil.isEmpty(newPhone)) {
            tipText.setText(ActivityHelper.getStringResId("niustring_hint_text_new_phone"));
        } else if (!ValidationUtil.isPhoneNumber(newPhone)) {
            tipText.setText(ActivityHelper.getStringResId("niustring_text_edt_tip_phone"));
        } else if (ValidationUtil.isEmpty(code)) {
            tipText.setText(ActivityHelper.getStringResId("niustring_please_input_verify_msg"));
        } else if (NetworkUtil.isNetworkAvailable(this)) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", CodecUtil.encode(newPhone)));
            params.add(new BasicNameValuePair("verifycode", CodecUtil.encode(code)));
            new GetRequest(ApiUrls.getInstance().getRebindUrl(), params,
                    RequestParamBuilder.buildQueryString(),
                    new HttpTask.ResultCallback() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Message msg = handler.obtainMessage();
                            msg.what = 126;
                            msg.obj = jsonObject;
                            msg.setData(new Bundle());
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Must run after loadOldPhone, because both old-number labels show the masked oldPhone. The
     * relative layout starts visible and the linear one hidden, and onClick swaps them.
     */
    private void bindViews() {
        tipText = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_act_txv_retrieve_pwd_tip"));
        phoneInput = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("niuviewid_act_edt_rebind_phone"));
        oldPhoneView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_act_text_rebind_old_phone"));
        codeInput = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("niuviewid_mMessageView_act_retrieve_textmessage"));
        getCodeButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_rebind_phone"));
        submitButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password"));
        oldPhoneView.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_old_phone")) + ActivityHelper.maskPhoneNumber(oldPhone));
        findView(TextView.class, ActivityHelper.getIdResId("niuviewid_act_text_rebind_old_phone0")).setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_old_phone")) + ActivityHelper.maskPhoneNumber(oldPhone));
        findView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_show_rebind_phone")).setVisibility(View.VISIBLE);
        findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_show_rebind_phone")).setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bindViews();
        setTitleText(ActivityHelper.getStringResId("niustring_text_safe_phone"));
        // These three ids are the same ones onClick branches on.
        setClickListeners(this, ActivityHelper.getIdResId("niuviewid_btn_rebind_phone"),
                ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password"),
                ActivityHelper.getIdResId("niuviewid_btn_rebind_old_phone"));
    }

    @Override
    int getMenuType() {
        return 12;
    }

    @Override
    int getRightMenuType() {
        return 22;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, before the id checks.
        super.onClick(v);
        if (ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password") == v.getId()) {
            tipText.setText("");
            if (verifyMode) {
                submitOldPhoneCode();    //验证原手机号
            } else {
                submitNewPhone();    //提交新的手机号
            }
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_btn_rebind_phone")) {
            onNextClick();
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_btn_rebind_old_phone")) {
            // Reveals the two-stage form by setting the title and swapping the two layouts'
            // visibility.
            setTitleText(ActivityHelper.getStringResId("niustring_btn_goto_rebind_phone"));
            findView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_show_rebind_phone")).setVisibility(View.GONE);
            findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_show_rebind_phone")).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_rebind_phone"));
        // loadOldPhone must come before initViews because bindViews reads oldPhone to fill the
        // labels.
        loadOldPhone();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown so its ticks no longer update the button after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
