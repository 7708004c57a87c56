/*
 * Confirms the account's bound phone number by SMS code and, on success, opens
 * IdentityVerifyDialog with type 2 to start changing the ID card. The typed number must equal the
 * current user's mobile before a code is requested or submitted. Sending a code starts a
 * SendCodeTimer that keeps the send button disabled for two minutes, and dismiss cancels it.
 * Network callbacks post results to the ProgressHandler as message 125 (code request) or 127
 * (verification), and its listener updates the tip text or opens the next dialog.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PhoneVerifyDialog extends Dialog {

	private Context context;
	private TextView titleText;
	private TextView oldPhoneText;
	private TextView tipText;
	private EditText phoneInput;
	private EditText codeInput;
	private Button sendCodeButton;
	private Button submitButton;
	/**
	 * Created anew on each accepted send; null until the first send, which dismiss checks for.
	 */
	private SendCodeTimer countDownTimer;

	public PhoneVerifyDialog(Context context) {
		super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
		this.context = context;
	}

	/**
	 * Drives the send button: each tick disables it with a countdown label, and finishing restores
	 * its clickable style and label.
	 */
	class SendCodeTimer extends CountDownTimer {
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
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
			// Whole seconds are shown, rounded down: 119500 ms left displays 119.
			sendCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
			sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
			sendCodeButton.setClickable(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_verify_phone"));
		initViews();
	}

	/**
	 * Masks characters 4 to 7: "13812345678" becomes "138****5678". StringBuffer.replace clamps
	 * the end, so "12345" gives "123****", and fewer than three characters throw
	 * StringIndexOutOfBoundsException; input that fails isNotEmpty yields "".
	 */
	public static String maskPhone(String phone) {
		if (ValidationUtil.isNotEmpty(phone)) {
			return new StringBuffer(phone).replace(3, 7, "****").toString();
		}
		return "";
	}

	private void initViews() {
		titleText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
		titleText.setText(ActivityHelper.getStringResId("niustring_account_verify_phone_forid"));
		oldPhoneText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_old_phone"));
		// The masked current mobile is shown so the user knows which number to type in full.
		oldPhoneText.setText(maskPhone(AccountManager.getInstance().getCurrentUser().getMobile()));
		tipText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_act_txv_verify_phone_tip"));
		phoneInput = (EditText) findViewById(ActivityHelper.getIdResId("niuviewid_mAccountView_act_verify_phone"));
		codeInput = (EditText) findViewById(ActivityHelper.getIdResId("niuviewid_mMessageView_act_verify_phone_textmessage"));
		sendCodeButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_verify_phone_textmessage"));
		submitButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_mSubmitView_act_verify_phone"));
		sendCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendVerifyCode();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitPhoneVerify();
			}
		});
		ImageView backButton = (ImageView) findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		ActivityHelper.hideBottomUIMenu(this.getWindow());
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Sends message 102 before the request and 103 when it ends either way; only a success posts
	 * the JSON as 127. Both phone and code go through CodecUtil.encode.
	 */
	private void requestPhoneVerify(String phone, String verifyCode) {
		MessageSender.sendMessage(handler, 102);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", CodecUtil.encode(phone)));
		params.add(new BasicNameValuePair("verifycode", CodecUtil.encode(verifyCode)));
		new GetRequest(ApiUrls.getInstance().getPhoneVerifyUrl(), params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

			@Override
			public void onSuccess(JSONObject result) {

				MessageSender.sendMessage(handler, 103);
				Message msg = handler.obtainMessage();
				msg.what = 127;
				msg.obj = result;
				handler.sendMessage(msg);

			}

			@Override
			public void onError() {
				MessageSender.sendMessage(handler, 103);
			}
		});
	}

	private void sendVerifyCode() {
		String phone = phoneInput.getText().toString().trim();
		// A mismatch with the stored mobile only updates the tip; no code is sent and no timer
		// starts.
		if (!phone.contentEquals(AccountManager.getInstance().getCurrentUser().getMobile())) {
			tipText.setText(ActivityHelper.getStringResId("niustring_account_verify_inupt_old_phone"));
		} else {
			if (NetworkUtil.isNetworkAvailable(context)) {
				requestVerifyCode(phone);
				// The timer starts right after the request is issued, not after it succeeds, and
				// requestVerifyCode ignores errors, so the button stays disabled for the full
				// 120000 ms (1000 ms ticks) even when sending fails.
				countDownTimer = new SendCodeTimer(120000, 1000);
				countDownTimer.start();
			} else {
				tipText.setText(ActivityHelper.getStringResId("niustring_hint_http_request_timeout"));
			}
		}
	}

	private void requestVerifyCode(String phone) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", CodecUtil.encode(phone)));
		// Only successes reach the handler, as 125, where the server's description becomes the tip
		// text.
		new GetRequest(ApiUrls.getInstance().getSmsCodeUrl(), params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				Message msg = handler.obtainMessage();
				msg.what = 125;
				msg.obj = result;
				handler.sendMessage(msg);

			}

			@Override
			public void onError() {

			}
		});
	}

	private void submitPhoneVerify() {
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		// An empty phone or code returns without any message to the user.
		if (ValidationUtil.isEmpty(phone) || ValidationUtil.isEmpty(code)) {
			return;
		}
		// Same mobile check as sendVerifyCode, so a code is submitted only for the account's own
		// number.
		if (!phone.contentEquals(AccountManager.getInstance().getCurrentUser().getMobile())) {
			tipText.setText(ActivityHelper.getStringResId("niustring_account_verify_inupt_old_phone"));
		} else {
			requestPhoneVerify(phone, code);
		}
	}

	@Override
	public void dismiss() {
		// The countdown is cancelled, and onFinish is called directly to put the send button back
		// in its clickable state.
		if (ValidationUtil.isNotNull(countDownTimer)) {
			countDownTimer.cancel();
			countDownTimer.onFinish();
		}
		super.dismiss();
	}

	ProgressHandler handler = new ProgressHandler(context, new ProgressHandler.MessageListener() {

		@Override
		public void onMessage(Message msg) {
			if (125 == msg.what) {
				BaseResult result = new BaseResult((JSONObject) msg.obj);
				tipText.setText(result.getDesc());

			}
			if (127 == msg.what) {
				BaseResult result = new BaseResult((JSONObject) msg.obj);
				if (result.isSuccess()) {
					// Next step of the chain: IdentityVerifyDialog type 2 checks the old ID card
					// and on success opens type 3.
					new IdentityVerifyDialog(context, 2).show();
					dismiss();
				} else {
					tipText.setText(result.getDesc());
				}

			}
		}
	});

	/**
	 * Unlike IdentityVerifyDialog, back closes this dialog, and it goes through dismiss so a
	 * running countdown is cancelled.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}

}
