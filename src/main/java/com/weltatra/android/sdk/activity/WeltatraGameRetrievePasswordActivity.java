/*
 * Checks a phone number by SMS code before the password reset screen opens. The number comes from
 * an intent extra and is shown read-only. The send button fetches a code with a GET request and
 * starts a 120-second countdown that locks the button. Submit checks the input and sends the
 * mobile and code to the verify URL. Both network callbacks post Messages to the shared
 * ProgressHandler: what 125 carries the code-request reply and 106 the verify reply, and a result
 * of 1 on 106 opens the reset screen and finishes this one.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameRetrievePasswordActivity extends WeltatraGameBaseActivity implements
		View.OnClickListener {

	public final static String TAG = WeltatraGameRetrievePasswordActivity.class
			.getSimpleName();

	private Button sendCodeButton;

	private Button submitButton;

	private TextView tipView;

	private WeltatraGameClearEditText phoneEdit;

	private WeltatraGameClearEditText codeEdit;

	/**
	 * A new timer is made on each send tap, and onDestroy cancels the latest one.
	 */
	private CountdownTimer countDownTimer;

	private String grayColor = "#D5D5D5";

	private String appTitle = "";

	/**
	 * Starts as the BIND_PHONE extra and is overwritten with the trimmed edit text on every send
	 * or submit.
	 */
	String phone = "";

	String tempMobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper
				.getLayoutResId("niulayout_act_retrieve_password"));
		// Extras must be read before initViews, because findViews writes phone into the field and
		// the title uses appTitle.
		readIntentExtras();
		initViews();
	}

	/**
	 * 
	 * @Descriptions : 将传递过来的值进行处理
	 */
	private void readIntentExtras() {
		// A missing extra leaves that field at its empty-string default, so the title and the
		// phone box show nothing.
		Intent intent = getIntent();
		if (ValidationUtil.isNotNull(intent)) {
			if (intent.hasExtra("BIND_PHONE")) {
				phone = intent
						.getStringExtra("BIND_PHONE");
			}
			if (intent.hasExtra("APPAAME_title")) {
				appTitle = intent
						.getStringExtra("APPAAME_title");
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViews();
		setTitleText(appTitle);
		setClickListeners(this, ActivityHelper
				.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage"),
				ActivityHelper
						.getIdResId("niuviewid_mSubmitView_act_retrieve_password"));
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
	 * 
	 * @Descriptions : 去修改密码
	 */
	private void goToResetPassword() {
		// Sends the current phone field rather than a verified number, then finishes so Back does
		// not return to this screen.
		Intent intent = new Intent(WeltatraGameRetrievePasswordActivity.this,
				WeltatraGameResetPasswordActivity.class);
		// 传入手机号
		intent.putExtra("mobile", phone);
		intent.putExtra("APPAAME_title", appTitle);
		startActivity(intent);
		finish();

	}

	/**
	 * 
	 * @Descriptions : 初始化控件
	 */
	private void findViews() {
		tipView = findView(

		TextView.class, ActivityHelper
				.getIdResId("niuviewid_act_txv_retrieve_pwd_tip"));

		phoneEdit = findView(
				WeltatraGameClearEditText.class,
				ActivityHelper
						.getIdResId("niuviewid_mAccountView_act_retrieve_password_phone"));
		// 禁止在界面上修改手机号
		phoneEdit.setEnabled(false);
		phoneEdit.setCursorVisible(false);
		phoneEdit.setFocusable(false);
		phoneEdit.setFocusableInTouchMode(false);
		codeEdit = findView(
				WeltatraGameClearEditText.class,
				ActivityHelper
						.getIdResId("niuviewid_mMessageView_act_retrieve_textmessage"));

		sendCodeButton = findView(Button.class, ActivityHelper
				.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage"));
		submitButton = findView(Button.class, ActivityHelper
				.getIdResId("niuviewid_mSubmitView_act_retrieve_password"));
		phoneEdit.setText(phone);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// View ids are looked up by resource name at run time, so they are compared with getId
		// instead of being used in a switch.
		if (ActivityHelper
				.getIdResId("niuviewid_mSubmitView_act_retrieve_password") == view
				.getId()) {

			// submitVerifyCode runs the submit: it validates the input and calls
			// checkVerifyCode.
			submitVerifyCode();

		} else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage")) {
			// 获取消息验证码
			requestVerifyCode("1");
		}

	}

	/**
	 * Inner class, so it can change the outer sendCodeButton directly; the countdown runs on the
	 * UI thread's looper.
	 */
	class CountdownTimer extends CountDownTimer {

		public CountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 总时长,计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// Puts back the normal background, clickability and label once the 120 seconds run
			// out.
			sendCodeButton
					.setBackgroundDrawable(ActivityHelper
							.getDrawableByName("niudraw_red_btn_force_bg"));
			sendCodeButton.setClickable(true);
			sendCodeButton.setText(ActivityHelper.getString(ActivityHelper
					.getStringResId("niustring_btn_send_message_verify")));

		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Integer division drops the remainder, e.g. 45500 ms left shows as 45 seconds.
			sendCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
			sendCodeButton
					.setBackgroundDrawable(ActivityHelper
							.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
			// Keeps the button unclickable through the whole countdown, so no second code request
			// can be sent until onFinish.
			sendCodeButton.setClickable(false);

		}
	}

	/** 处理验证码请求的结果 */
	ProgressHandler handler = new ProgressHandler(this,
			new ProgressHandler.MessageListener() {

				@Override
				public void onMessage(Message message) {
					// 得到验证码

					if (125 == message.what) {
						// Reply to the code request: only a failure shows its desc, and a success
						// leaves the screen as it is.
						JSONObject jsonObject = (JSONObject) message.obj;
						UserInfo userInfo = new UserInfo(jsonObject);
						if (userInfo.isSuccess() == false) {
							tipView.setText(userInfo.getDesc());
						}
					}

					if (106 == message.what) {
						JSONObject jsonObject = (JSONObject) message.obj;
						BaseResult baseResult = new BaseResult(jsonObject);
						// A result of 1 counts as verified; any other value shows the server's
						// desc and stays on this screen.
						if (baseResult.getResult() == 1) {
							// param1 is the mobile that checkVerifyCode captured when it sent the
							// request, not the box's current text.
							String mobile = message.getData().getString("param1");
							// 去修改密码
							Intent intent = new Intent(
									WeltatraGameRetrievePasswordActivity.this,
									WeltatraGameResetPasswordActivity.class);
							// 传入手机号
							intent.putExtra("mobile",
									mobile);
							intent.putExtra(
									"APPAAME_title",
									appTitle);
							startActivity(intent);
							finish();
						} else {
							tipView.setText(baseResult.getDesc());
						}
					}
				}

			});

	/**
	 * 
	 * @Descriptions : 获取电话验证码
	 * @param type
	 */
	private void requestVerifyCode(String type) {

		// An empty box makes this method do nothing at all, with no tip shown.
		phone = phoneEdit.getText().toString().trim();
		if (!phone.equals("")) {
			if (!ValidationUtil.isPhoneNumber(phone)) {
				tipView.setText(ActivityHelper
						.getStringResId("niustring_hint_phone_num_format"));
				return;
			}
			if (NetworkUtil.isNetworkAvailable(this)) {
				// 开始倒计时
				if (type == "1") {
					// 120000 ms total with a tick every 1000 ms gives a two-minute lockout that
					// updates once a second.
					countDownTimer = new CountdownTimer(
							120000L,
							1000L);
					countDownTimer.start();// 开始执行
				}

				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair(
						"mobile", CodecUtil
								.encode(phone)));

				new GetRequest(ApiUrls.getInstance()
						.getPhoneCodeUrl(),
						parameters, RequestParamBuilder.buildQueryString(),
						new HttpTask.ResultCallback() {

							@Override
							public void onSuccess(JSONObject response) {

								// The bundle is left empty; the 125 handler reads only
								// message.obj.
								Message message = handler.obtainMessage();
								message.what = 125;
								message.obj = response;
								Bundle bundle = new Bundle();
								message.setData(bundle);
								handler.sendMessage(message);
							}

							@Override
							public void onError() {

							}
						});

			} else {
				tipView.setText(ActivityHelper
						.getStringResId("niustring_hint_has_not_network"));
			}
		}

	}

	/**
	 * 
	 * @Descriptions : 开始提交
	 */
	private void submitVerifyCode() {
		// The keyboard is hidden before any check, so it closes even when validation fails.
		ActivityHelper.hideSoftInputFromWindow(getWindow().getDecorView());
		if (NetworkUtil.isNetworkAvailable(WeltatraGameRetrievePasswordActivity.this)) {

			phone = phoneEdit.getText().toString().trim();
			String messageCode = codeEdit.getText().toString().trim();

			// An empty phone or code returns without a tip, unlike a badly formatted phone.
			if (phone.equals("") == true) {
				return;
			}
			if (messageCode.equals("") == true) {
				return;
			}

			if (!ValidationUtil.isPhoneNumber(phone)) {
				tipView.setText(ActivityHelper
						.getStringResId("niustring_hint_phone_num_format"));
				return;
			}
			checkVerifyCode(phone, messageCode);
		} else {
			tipView.setText(ActivityHelper
					.getStringResId("niustring_hint_has_not_network"));
		}
	}

	/**
	 * 
	 * @Descriptions : 核对验证码
	 * @param mobile
	 * @param messageCode
	 */
	private void checkVerifyCode(final String mobile, String messageCode) {
		// Message 102 goes out before the request, and 103 is sent in both onSuccess and onError,
		// so each 102 is paired with one 103.
		MessageSender.sendMessage(handler, 102);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("mobile", CodecUtil.encode(mobile)));
		parameters.add(new BasicNameValuePair("verifycode", CodecUtil
				.encode(messageCode)));
		parameters.add(new BasicNameValuePair("checkuser", "1"));

		new GetRequest(
				ApiUrls.getInstance().getPhoneVerifyUrl(),
				parameters, RequestParamBuilder.buildQueryString(),
				new HttpTask.ResultCallback() {

					@Override
					public void onSuccess(JSONObject response) {

						// 103 is posted before 106, so the handler sees it first on the queue.
						MessageSender.sendMessage(handler, 103);

						Message message = handler.obtainMessage();
						message.what = 106;
						message.obj = response;
						Bundle data = new Bundle();
						// The mobile is passed to the handler in the bundle, so the reset screen
						// gets the exact number that was checked.
						data.putString("param1", mobile);
						message.setData(data);
						handler.sendMessage(message);

					}

					@Override
					public void onError() {
						MessageSender.sendMessage(handler, 103);
					}
				});

	}

	@Override
	protected void onDestroy() {
		// Stops the ticks, so onTick and onFinish no longer touch the button after the screen is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

}
