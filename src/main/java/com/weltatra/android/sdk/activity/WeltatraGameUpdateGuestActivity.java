/*
 * Lets a guest account bind a phone number: the user enters phone, code and password, asks for an
 * SMS or voice code, and submits the bind. requestVerifyCode and submitBind check the inputs, then
 * send GET requests whose callbacks post the JSON reply to handler as message 125 or 126, so all
 * view updates happen where handler runs. A successful bind stores the returned user in
 * AccountManager, replaces the bind form with the bound view, and starts a five-second countdown
 * that opens the account page and closes this screen. Three CountDownTimer fields drive the resend
 * locks and that redirect, and onDestroy cancels whichever of them exist.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 绑定安全手机界面
 */
@SuppressLint("NewApi")
public class WeltatraGameUpdateGuestActivity extends WeltatraGameBaseActivity {
    public static final String TAG = WeltatraGameUpdateGuestActivity.class
            .getSimpleName();

    /**
     * messageTimer and voiceTimer are created again on each online code request and stay null
     * until the first one. That is why every use checks them for null first.
     */
    private MessageCodeTimer messageTimer;
    private VoiceCodeTimer voiceTimer;
    /**
     * Set only by showSuccessState, so it stays null until a bind succeeds.
     */
    private RedirectTimer redirectTimer;

    private LinearLayout bindPhoneLayout;//绑定手机视图
    private LinearLayout boundPhoneLayout;//账号已绑定视图
    private TextView nicknameView;//昵称
    private Button logoutButton;//退出登录

    private WeltatraGameClearEditText accountInput;//手机号输入框
    private WeltatraGameClearEditText messageCodeInput;//短信验证码输入框
    private WeltatraGameClearEditText passwordInput;//密码输入框
    private Button sendCodeButton;//发送验证码按钮
    private Button confirmButton;//确认绑定按钮
    private TextView voiceCodeView;//语音验证码
    private TextView successMessageView;//成功提示视图
    private TextView timerView;//自动跳转计时
    private TextView tipView;//提示

    private Button successButton;//绑定成功后的按钮

    /**
     * Defaults to "0" when the intent carries no extra; only getMenuType reads it, where "1"
     * selects menu type 13.
     */
    private String backSendMessage = "0";
    /**
     * Only submitBind writes these three fields, each time from the trimmed contents of the form.
     */
    private String phone = "";//手机号
    private String verifyCode = "";//验证码
    private String password = "";//密码
    private String activeColor = "#00A6CB";
    private String inactiveColor = "#D5D5D5";
    String placeholder = "";
    private boolean sendingFlag = false;
    private boolean countingFlag = false;

    /**
     * Shared by every validation and server error. The code-request notice also writes tipView, so
     * whichever message comes last replaces both the text and the colour.
     */
    private void showWarning(String message) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(message);
        tipView.setTextColor(getResources().getColor(
                ActivityHelper.getColorResId("niucolor_warn_text_color")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews because every findView lookup resolves ids
        // against it. The extras are read first so backSendMessage is ready before any view is
        // built.
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper
                .getLayoutResId("niulayout_act_update_account"));
        readIntentExtras();
        initViews();
    }

    /**
     * 读取Intent带来的信息
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (ValidationUtil.isNotNull(intent)) {
            if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
                backSendMessage = intent
                        .getStringExtra("APPAAME_BACKSENDMESSAGE");
            }
            // The bundle read runs second, so when the key is present its value overwrites the
            // first read. When neither read finds the key, backSendMessage keeps "0".
            Bundle extras = intent.getExtras();
            if (ValidationUtil.isNotNull(extras)
                    && extras.containsKey("APPAAME_BACKSENDMESSAGE")) {
                backSendMessage = extras
                        .getString("APPAAME_BACKSENDMESSAGE");
            }
        }
    }

    @Override
    protected void initViews() {
        // Base setup runs first. Each view id is then resolved at runtime from its resource name
        // through ActivityHelper, not from a generated constant.
        super.initViews();
        bindPhoneLayout = findView(LinearLayout.class,
                ActivityHelper.getIdResId("niuviewid_lin_to_bind_phone"));
        boundPhoneLayout = findView(LinearLayout.class,
                ActivityHelper.getIdResId("niuviewid_lin_has_bind_phone"));
        nicknameView = findView(TextView.class,
                ActivityHelper.getIdResId("niuviewid_txv_guest_nickname"));
        successMessageView = findView(
                TextView.class,
                ActivityHelper
                        .getIdResId("niuviewid_mCommitView_act_bind_safe_phone_text"));
        timerView = findView(
                TextView.class,
                ActivityHelper
                        .getIdResId("niuviewid_mCommitView_act_bind_safe_phone_success_timer_text"));
        tipView = findView(
                TextView.class,
                ActivityHelper
                        .getIdResId("niuviewid_mTextView_act_bind_safe_phone_textview_tip"));
        logoutButton = findView(Button.class,
                ActivityHelper.getIdResId("niuviewid_btn_logout_guest"));
        successButton = findView(
                Button.class,
                ActivityHelper
                        .getIdResId("niuviewid_mCommitView_act_bind_safe_phone_success"));
        accountInput = findView(WeltatraGameClearEditText.class, ActivityHelper
                .getIdResId("niuviewid_mAccountView_act_bind_safe_phone"));
        messageCodeInput = findView(
                WeltatraGameClearEditText.class,
                ActivityHelper
                        .getIdResId("niuviewid_mMessageView_act_bind_safe_phone_textmessage"));
        passwordInput = findView(
                WeltatraGameClearEditText.class,
                ActivityHelper
                        .getIdResId("niuviewid_mPasswordView_act_bind_safe_phone_password"));
        sendCodeButton = findView(
                Button.class,
                ActivityHelper
                        .getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"));
        confirmButton = findView(
                Button.class,
                ActivityHelper
                        .getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"));
        voiceCodeView = findView(TextView.class,
                ActivityHelper.getIdResId("niuviewid_txv_get_yuyin_verify_code"));

        setTitleText(ActivityHelper
                .getStringResId("niustring_title_accountenter"));
        // The screen always opens on the bind form with the bound view and the tip hidden; only a
        // successful bind reply swaps the two layouts.
        bindPhoneLayout.setVisibility(View.VISIBLE);
        boundPhoneLayout.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        // The nickname view is filled with the server id held by AccountManager.
        nicknameView.setText(AccountManager.getInstance().getServerId());
        // Five ids get this activity as click listener. The modify-phone button is registered by
        // id only and is never stored in a field.
        setClickListeners(this,
                ActivityHelper.getIdResId("niuviewid_txv_get_yuyin_verify_code"),
                ActivityHelper.getIdResId("niuviewid_btn_logout_guest"),
                ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"),
                ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"),
                ActivityHelper.getIdResId("niuviewid_btn_modify_bind_phone"));
    }

    @Override
    int getMenuType() {
        // Returns 11 when flag is "flag_menu" or "flag_manual_menu". Otherwise it returns 13 if
        // backSendMessage is "1" and 12 for any other value. Example: flag null with the default
        // "0" gives 12.
        if (!"flag_menu".equals(flag) && !"flag_manual_menu".equals(flag)) {
            return "1".equals(backSendMessage) ? 13 : 12;
        }
        return 11;
    }

    /**
     * 点击事件回调
     */
    @Override
    public void onClick(View v) {
        // The base handler runs first for every click. Each branch below resolves its id by name
        // on every call, and a click on an id not listed here does nothing in this method.
        super.onClick(v);
        int id = v.getId();
        if (ActivityHelper
                .getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request") == id) {
            // "1" is the SMS path and "2" the voice path. The flag only decides which countdown
            // starts, because both paths send the same request.
            requestVerifyCode("1");
        } else if (ActivityHelper
                .getIdResId("niuviewid_txv_get_yuyin_verify_code") == id) {
            requestVerifyCode("2");
        } else if (ActivityHelper
                .getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm") == id) {
            submitBind();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_modify_bind_phone") == id) {
            // Opens the account page and closes this screen at once.
            ActivityBroadcaster.openAccountPage(this, flag, WeltatraGame.getPackageName());
            finish();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_logout_guest") == id) {
            // Passes the logout-success hint text along; this screen does not finish itself here.
            ActivityBroadcaster.logout(this, flag, WeltatraGame.getPackageName(),
                    ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_logout_success")));
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode(final String messageFlag) {
        // The phone is trimmed and must be non-empty and well formed before any countdown starts
        // or any request goes out. Each failed check shows one warning and returns.
        String account = accountInput.getText().toString().trim();
        if (ValidationUtil.isEmpty(account)) {
            showWarning(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_hint_phone_num_not_empty")));
            return;
        }

        if (!ValidationUtil.isPhoneNumber(account)) {
            showWarning(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_hint_phone_num_format")));
            return;
        }

        // A countdown starts only when the request can go out, and locks its view for 120 s
        // (120000 ms, one tick per 1000 ms). Starting one countdown
        // resets the other: onFinish restores that view's idle text and makes it clickable again,
        // and cancel stops further ticks.
        if (messageFlag == "1" && NetworkUtil.isNetworkAvailable(this)) {
            messageTimer = new MessageCodeTimer(120000, 1000);
            messageTimer.start();
            if (ValidationUtil.isNotNull(voiceTimer)) {
                voiceTimer.onFinish();
                voiceTimer.cancel();
            }
        } else if (messageFlag == "2" && NetworkUtil.isNetworkAvailable(this)) {
            voiceTimer = new VoiceCodeTimer(120000, 1000);
            voiceTimer.start();
            if (ValidationUtil.isNotNull(messageTimer)) {
                messageTimer.onFinish();
                messageTimer.cancel();
            }
        }
        // The online check is repeated here. When offline, no countdown has started and the user
        // sees only the no-network warning. The request carries just the encoded mobile number.
        if (NetworkUtil.isNetworkAvailable(this)) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", CodecUtil
                    .encode(account)));
            new GetRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params,
                    RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The reply is posted to handler as message 125 rather than touching
                            // views inside the callback.
                            Message msg = handler.obtainMessage();
                            msg.what = 125;
                            msg.obj = response;
                            msg.setData(new Bundle());
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            showWarning(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_hint_has_not_network")));
        }
    }

    /*
     * 请求返回信息处理
     */
    ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
        // Dispatches by message code: 125 carries the code-request reply and 126 the bind reply.
        // Both are wrapped in UserInfo, whose success flag chooses notice or warning styling for
        // its desc text. This listener ignores any other code.
        @Override
        public void onMessage(Message msg) {
            if (125 == msg.what) {//请求验证码返回信息处理
                UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
                if (userInfo.isSuccess()) {
                    // On success the server's desc is shown in the notice colour instead of the
                    // warning colour.
                    tipView.setTextColor(getResources().getColor(
                            ActivityHelper
                                    .getColorResId("niucolor_notice_text_color")));
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(userInfo.getDesc());
                } else {
                    showWarning(userInfo.getDesc());
                }
            } else if (126 == msg.what) {//绑定账号返回信息处理
                UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
                if (userInfo.isSuccess()) {
                    // The returned user becomes the current user and is switched to before the
                    // layout changes. A failed reply leaves the account as it was and only shows
                    // its desc.
                    AccountManager.getInstance().setCurrentUser(userInfo);
                    AccountManager.getInstance().switchUser(userInfo);
                    showSuccessState();
                } else {
                    showWarning(userInfo.getDesc());
                }
            }
        }
    });

    /**
     * Checks run in this order: phone empty, phone format, password, then code. Only the first
     * failing check shows a warning. This method validates the form and submits
     * the bind request.
     */
    private void submitBind() {
        // The fields are stored before validation, so they hold the latest attempt even when a
        // check below rejects it.
        phone = accountInput.getText().toString().trim();
        verifyCode = messageCodeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (ValidationUtil.isEmpty(phone)) {
            showWarning(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_hint_phone_num_not_empty")));
            return;
        }
        if (!ValidationUtil.isPhoneNumber(phone)) {
            showWarning(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_hint_phone_num_format")));
            return;
        }
        if (ValidationUtil.isEmpty(password)) {
            showWarning(ActivityHelper.getString(ActivityHelper
                    .getStringResId("niustring_hint_phone_login_password_not_empty")));
            return;
        }
        if (ValidationUtil.isEmpty(verifyCode)) {
            showWarning(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_hint_phone_message_text_not_empty")));
            return;
        } else {
            // The success text is set as soon as every check passes, before the request goes out,
            // and it contains the masked phone. It stays out of sight until a successful reply
            // shows the bound layout.
            successMessageView.setText(Html.fromHtml(String.format(
                    ActivityHelper
                            .getString(ActivityHelper
                                    .getStringResId("niustring_text_update_success")),
                    ActivityHelper.maskPhoneNumber(phone))));
        }

        if (NetworkUtil.isNetworkAvailable(this)) {
            // Code 102 goes to handler before the request, and 103 goes after the request returns,
            // on success and on error alike.
            MessageSender.sendMessage(handler, 102);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("account", CodecUtil.encode(phone)));
            Log.e("========", CodecUtil.encode(phone));
            // The password is MD5-hashed before encoding, so this request never carries it in
            // plain form. The account and the code are only encoded.
            params.add(new BasicNameValuePair("password", CodecUtil
                    .encode(CodecUtil.md5(password))));
            params.add(new BasicNameValuePair("verifycode", CodecUtil.encode(verifyCode)));
            new GetRequest(ApiUrls.getInstance().getBindAccountUrl(), params, RequestParamBuilder.buildQueryString(),
                    new HttpTask.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            MessageSender.sendMessage(handler, 103);
                            Message msg = handler.obtainMessage();
                            msg.what = 126;
                            msg.obj = response;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError() {
                            MessageSender.sendMessage(handler, 103);
                        }
                    });
        } else {
            showWarning(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_hint_has_not_network")));
        }
    }

    private void showSuccessState() {
        // Hides the form and shows the bound view, then runs the redirect for 5000 ms with a tick
        // every 1000 ms.
        bindPhoneLayout.setVisibility(View.GONE);
        boundPhoneLayout.setVisibility(View.VISIBLE);
        redirectTimer = new RedirectTimer(5 * 1000, 1000);
        redirectTimer.start();
    }

    /**
     * Countdown for the SMS button. While it counts, the button is locked through setClickable and
     * shows the resend background.
     */
    class MessageCodeTimer extends CountDownTimer {

        public MessageCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 119600 ms shows 重新发送(119).
            sendCodeButton.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            sendCodeButton
                    .setBackgroundDrawable(ActivityHelper
                            .getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
            sendCodeButton.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Restores the idle background, clickability and label. requestVerifyCode also calls
            // this directly to reset the button when a voice countdown starts.
            sendCodeButton
                    .setBackgroundDrawable(ActivityHelper
                            .getDrawableByName("niudraw_btn_get_verify_bg"));
            sendCodeButton.setClickable(true);
            sendCodeButton.setText(ActivityHelper.getString(ActivityHelper
                    .getStringResId("niustring_btn_send_message_verify")));
        }
    }

    /**
     * Countdown for the voice-code link. While it counts, the link is disabled through setEnabled
     * and its text uses the normal colour.
     */
    class VoiceCodeTimer extends CountDownTimer {

        public VoiceCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Uses the same floor division, so 45200 ms shows 45s后重新语音验证.
            voiceCodeView.setText(millisUntilFinished / 1000 + "s后重新语音验证");
            voiceCodeView.setTextColor(getResources().getColor(
                    ActivityHelper.getColorResId("niucolor_text_color_normal")));
            voiceCodeView.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enables the link with its idle text in the notice colour. It is also called
            // directly when an SMS countdown starts.
            voiceCodeView.setTextColor(getResources().getColor(
                    ActivityHelper.getColorResId("niucolor_notice_text_color")));
            voiceCodeView.setEnabled(true);
            voiceCodeView.setText(ActivityHelper.getString(ActivityHelper
                    .getStringResId("niustring_text_get_yuyin_verify")));
        }
    }

    /**
     * Redirect countdown shown after a successful bind. Only onDestroy cancels it, so it can
     * still fire after the screen leaves the foreground.
     */
    class RedirectTimer extends CountDownTimer {

        public RedirectTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Floors to whole seconds, so 4999 ms shows 4后自动跳转.
            timerView.setText(millisUntilFinished / 1000 + "后自动跳转");
        }

        @Override
        public void onFinish() {
            // Opens the account page with this activity's flag and closes the screen, the same as
            // the modify-phone button does.
            ActivityBroadcaster.openAccountPage(WeltatraGameUpdateGuestActivity.this, flag, WeltatraGame.getPackageName());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers run on while the screen is paused, so a countdown ends with its onFinish;
        // they stop only when the screen goes.
        if (ValidationUtil.isNotNull(messageTimer)) {
            messageTimer.cancel();
        }
        if (ValidationUtil.isNotNull(voiceTimer)) {
            voiceTimer.cancel();
        }
        if (ValidationUtil.isNotNull(redirectTimer)) {
            redirectTimer.cancel();
        }
    }

}
