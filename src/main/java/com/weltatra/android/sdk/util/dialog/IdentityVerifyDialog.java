/*
 * Collects a name, an ID card number and an image captcha, checks them on the device, then sends
 * one of three GET requests chosen by verifyType: 1 binds the identity to the account, 2 checks
 * the previously bound card and 3 binds a new card. Network callbacks touch no views; they post
 * the JSON result to the ProgressHandler as message 125, 126 or 127, and its listener updates the
 * current user, shows the server's description or refreshes the captcha. A successful type 2 check
 * opens a fresh type 3 dialog and closes itself, so changing the card takes two dialogs in
 * sequence.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.weltatra.android.sdk.util.CaptchaGenerator;
import com.weltatra.android.sdk.util.ChineseNameValidator;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.IdCardValidator;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 要求绑定姓名身份证对话框
 */
public class IdentityVerifyDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private EditText nameInput;
	private EditText idNumberInput;
	private EditText verifyCodeInput;
	private ImageView verifyCodeImage;
	private Button gotoVerifyButton;
	private Button skipButton;
	private CaptchaGenerator captcha;
	private String lastStatus = "0";
	private TextView tipText;
	/**
	 * Only chooses which tip string initViews shows; only the first constructor sets it.
	 */
	private boolean fromPay = false;
	private ViewClickCallback clickListener;
	private VerifiedCallback onVerifiedListener;
	private PayVerifiedCallback onPayVerifiedListener;
	/**
	 * Together with the account's autonym value, decides whether the skip button is shown; false
	 * only for the verifyType constructor.
	 */
	private boolean canSkip = true;
	private boolean hasCallback = false;
	/**
	 * Values 1, 2 and 3 pick the request, hints and button text; the two callback constructors
	 * keep the default 1.
	 */
	private int verifyType = 1;
	/**
	 * Holds the trimmed ID number from the latest submit so the handler can derive the user's age
	 * once the response arrives; it is written before validation, so it reflects the last attempt
	 * even if that attempt was rejected.
	 */
	private String idNumber = "";

	/**
	 * Real-name flow: keeps verifyType 1, allows skipping and reports success through
	 * onVerifiedListener.
	 */
	public IdentityVerifyDialog(Context context, boolean fromPay, ViewClickCallback clickListener, VerifiedCallback onVerifiedListener) {
		super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
		this.context = context;
		this.clickListener = clickListener;
		this.fromPay = fromPay;
		this.onVerifiedListener = onVerifiedListener;
		canSkip = true;
		hasCallback = true;
	}

	/**
	 * Real-name flow for payment: a successful type 1 verification is reported through
	 * onPayVerifiedListener instead of onVerifiedListener.
	 */
	public IdentityVerifyDialog(Context context, boolean flag, ViewClickCallback clickListener, PayVerifiedCallback payVerifyListener) {
		super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
		this.context = context;
		this.clickListener = clickListener;
		this.onPayVerifiedListener = payVerifyListener;
		canSkip = true;
	}

	/**
	 * Used for the card-change chain (types 2 and 3): no callbacks are set and canSkip is false,
	 * so the skip button only closes the dialog.
	 */
	public IdentityVerifyDialog(Context context, int verifyType) {
		super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
		this.context = context;
		this.verifyType = verifyType;
		canSkip = false;
	}

	public static interface ViewClickCallback {
		void onViewClicked(View view);
	}

	public static interface VerifiedCallback {
		void onVerified(boolean flag);
	}

	public static interface PayVerifiedCallback {
		void onPayVerified(boolean flag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name through ActivityHelper, so each view must exist
		// under that name in this layout or findViewById returns null.
		this.setContentView(ActivityHelper.getLayoutResId("niulayout_act_verify_indentity"));
		initViews();
	}

	private void initViews() {
		LogUtils.d("实名认证", "titleType = " + verifyType);
		nameInput = (EditText) findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_name"));
		idNumberInput = (EditText) findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_idnumber"));
		verifyCodeInput = (EditText) findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_verify_code"));
		verifyCodeImage = (ImageView) findViewById(ActivityHelper.getIdResId("niuviewid_imv_input_verify_code"));
		// Drawn only after verifyCodeInput is found, because refreshCaptcha also clears that
		// field.
		refreshCaptcha();

		gotoVerifyButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_btn_goto_verify"));
		skipButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime"));
		tipText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_act_txv_verify_id_tip"));
		if (fromPay) {
			tipText.setText(ActivityHelper.getStringResId("niustring_account_verify_id_tip_for_pay"));
		} else {
			tipText.setText(ActivityHelper.getStringResId("niustring_account_verify_id_tip"));
		}
		// Skip visibility changes only when autonym is "2": verifyType 1 with canSkip true is
		// hidden and then shown again, ending VISIBLE, while verifyType 1 with canSkip false stays
		// GONE; other autonym values keep the layout's default.
		if (AccountManager.getInstance().getAutonym().equals("2")) {
			if (verifyType == 1) {
				skipButton.setVisibility(View.GONE);
			}
			if (canSkip) {
				skipButton.setVisibility(View.VISIBLE);
			}
		}
		// In the card-change flow skipping just closes the dialog; in the real-name flow it goes
		// through onClick so the caller's ViewClickCallback sees the press.
		if (verifyType != 1) {
			skipButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			skipButton.setOnClickListener(this);
		}

		gotoVerifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitVerification();

			}
		});
		verifyCodeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refreshCaptcha();

			}
		});

		if (verifyType == 2) {
			nameInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_old_idcard_name"));
			idNumberInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_old_idcard_number"));
			gotoVerifyButton.setText(ActivityHelper.getStringResId("niustring_text_tonext"));
		}

		if (verifyType == 3) {
			nameInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_new_idcard_name"));
			idNumberInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_new_idcard_number"));
		}

		// Outside touches are ignored and onBackPressed is empty, so the dialog closes only
		// through its buttons or a successful response.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The name is sent as typed and only the ID number goes through CodecUtil.encode. Success and
	 * error both send message 103 first; only success then posts the JSON as 125 for the handler.
	 */
	private void requestRealNameVerify(String name, String idCardNumber) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("id_number", CodecUtil.encode(idCardNumber)));
		new GetRequest(ApiUrls.getInstance().getBindIdCardUrl(), params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				MessageSender.sendMessage(handler, 103);
				Message msg = handler.obtainMessage();
				msg.what = 125;
				msg.obj = result;
				handler.sendMessage(msg);

			}

			@Override
			public void onError() {
				MessageSender.sendMessage(handler, 103);
			}
		});

	}

	/**
	 * Reuses the CaptchaGenerator instance, draws a new bitmap and clears the typed code, so the
	 * user must type the answer for the new image.
	 */
	private void refreshCaptcha() {
		if (ValidationUtil.isNull(captcha)) {
			captcha = CaptchaGenerator.getInstance();
		}
		Bitmap captchaImg = captcha.createCaptchaBitmap();
		verifyCodeImage.setImageBitmap(captchaImg);
		verifyCodeInput.setText("");
	}

	/**
	 * Same request shape as requestRealNameVerify, sent to the old-card endpoint; a success result
	 * is posted as 126.
	 */
	private void requestOldIdCardVerify(String name, String idCardNumber) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("id_number", CodecUtil.encode(idCardNumber)));
		new GetRequest(ApiUrls.getInstance().getVerifyOldIdCardUrl(), params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				MessageSender.sendMessage(handler, 103);
				Message msg = handler.obtainMessage();
				msg.what = 126;
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onError() {
				MessageSender.sendMessage(handler, 103);
			}
		});
	}

	/**
	 * Checks run in this order: network, empty fields, name and ID format, empty captcha, captcha
	 * match. The first failing check shows a toast and stops, so a request is sent only when all
	 * of them pass.
	 */
	private void submitVerification() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			String name = nameInput.getText().toString().trim();
			idNumber = idNumberInput.getText().toString().trim();
			// Both sides are lower-cased, so the captcha check ignores case: typing "ab3k" matches
			// the code "AB3K".
			String verifyCode = verifyCodeInput.getText().toString().toLowerCase().trim();
			if (name.equals("") || idNumber.equals("")) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_inupt_null_nameorid"));
				return;
			}
			if (!ChineseNameValidator.isChineseName(name) || !new IdCardValidator(idNumber).isValid()) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_inupt_error_nameorid"));
				return;
			}
			if (verifyCode.equals("")) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_phone_message_text_not_empty"));
				return;
			}
			if (!verifyCode.equals(captcha.getCode().toLowerCase())) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_btn_wrong_verify"));
				// A wrong answer also draws a new captcha, so the user must read and enter the new
				// image.
				refreshCaptcha();
				return;
			}
			// One request runs for type 1, 2 or 3; any other verifyType passes validation but
			// sends nothing.
			if (verifyType == 1) {
				requestRealNameVerify(name, idNumber);
			}
			if (verifyType == 2) {

				requestOldIdCardVerify(name, idNumber);

			}
			if (verifyType == 3) {
				requestNewIdCardBind(name, idNumber);
			}
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
		}
	}

	/**
	 * Binds the new card and posts a success result as 127; the parameters shadow the name and
	 * idNumber fields but carry the same values.
	 */
	private void requestNewIdCardBind(final String name, final String idNumber) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("id_number", CodecUtil.encode(idNumber)));
		new GetRequest(ApiUrls.getInstance().getBindNewIdCardUrl(), params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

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

	/**
	 * Receives only skip-button clicks in the real-name flow. It forwards the click to
	 * clickListener without dismissing, which leaves closing to that callback, or dismisses when
	 * no callback was given.
	 */
	@Override
	public void onClick(View v) {
		if (ValidationUtil.isNotNull(clickListener)) {
			clickListener.onViewClicked(v);
		} else {
			dismiss();
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * Listener for the posted results. Branches 125 and 127 mark the current user as verified, set
	 * an age computed from the stored idNumber and re-apply the user through switchUser; 125 also
	 * passes true to whichever verified callback is set. In every branch a failure refreshes the
	 * captcha and shows the server's description.
	 */
	ProgressHandler handler = new ProgressHandler(context, new ProgressHandler.MessageListener() {

		@Override
		public void onMessage(Message msg) {
			if (125 == msg.what) {
				BaseResult result = new BaseResult((JSONObject) msg.obj);
				if (result.isSuccess()) {
					AccountManager.getInstance().getCurrentUser().setIsIdVerify("1");
					// The age comes from the idNumber field, not the response, so it depends on
					// the number typed at the last submit.
					AccountManager.getInstance().getCurrentUser().setAge(new IdCardValidator(idNumber).getAge() + "");
					AccountManager.getInstance().switchUser(AccountManager.getInstance().getCurrentUser());
					ActivityHelper.showToast("认证成功");
					if (ValidationUtil.isNotNull(onVerifiedListener)) {
						onVerifiedListener.onVerified(true);
					}
					if (ValidationUtil.isNotNull(onPayVerifiedListener)) {
						onPayVerifiedListener.onPayVerified(true);
					}
					dismiss();
				} else {
					refreshCaptcha();
					ActivityHelper.showToast(result.getDesc());
				}

			}
			if (126 == msg.what) {
				BaseResult result = new BaseResult((JSONObject) msg.obj);
				if (result.isSuccess()) {
					// The old card matched, so a type 3 dialog for the new card is opened before
					// this one closes.
					new IdentityVerifyDialog(context, 3).show();
					dismiss();
				} else {
					refreshCaptcha();
					ActivityHelper.showToast(result.getDesc());
				}
			}
			if (127 == msg.what) {
				BaseResult result = new BaseResult((JSONObject) msg.obj);
				if (result.isSuccess()) {
					AccountManager.getInstance().getCurrentUser().setIsIdVerify("1");
					AccountManager.getInstance().getCurrentUser().setAge(new IdCardValidator(idNumber).getAge() + "");
					AccountManager.getInstance().switchUser(AccountManager.getInstance().getCurrentUser());
					ActivityHelper.showToast(result.getDesc());
					dismiss();
				} else {
					refreshCaptcha();
					ActivityHelper.showToast(result.getDesc());
				}
			}
		}
	});

}
