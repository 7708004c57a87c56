/*
 * Lets the signed-in user bind a phone number to the current account using an SMS code and a
 * password. While the user types, an 11-digit valid number triggers an availability check, and its
 * reply (message 132) enables or disables the send-code and confirm buttons. The send button
 * starts a two-minute countdown and requests a code (reply 125), and confirm validates the inputs
 * and posts the bind request (reply 130). Every network callback posts a Message to the shared
 * handler, which updates hintView and, after a successful bind, marks the current user as bound
 * and may broadcast login success based on loginType and the IS_MUST_BIND_TEL meta-data.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.ConfirmDialog;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 绑定已有手机号
 */
@SuppressLint("NewApi")
public class WeltatraGameBindSafePhoneActivity extends WeltatraGameBaseActivity {
	public static final String TAG = WeltatraGameBindSafePhoneActivity.class.getSimpleName();
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private Button sendCodeButton;
	private Button confirmButton;
	private TextView hintView;
	private TextView accountView;
	private SendCodeTimer sendCodeTimer;
	/**
	 * Starts at 12; readIntentExtras overwrites it with 12 or 11 depending on whether the
	 * BIND_PHONE extra is present.
	 */
	private int titleType = 12;
	ConfirmDialog exitDialog;
	/**
	 * Result codes compared against BaseResult.getResult() when the availability-check reply (132)
	 * arrives.
	 */
	int STATE_USEFUL=2,STATE_USED=3,STATE_USED_OTHER=4;
	
	//为1时绑定成功后发送登录成功广播
	int loginType=0;
	
	/**
	 * Drives the send-code button: on every tick the button is unclickable and shows the seconds
	 * left, and onFinish restores its normal background, text and clickability.
	 */
	class SendCodeTimer extends CountDownTimer {
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        	sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_btn_get_verify_bg"));
        	sendCodeButton.setClickable(true);
        	sendCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	// Integer division truncates, so 59800 ms remaining shows "(59)".
        	sendCodeButton.setText("重新发送"+"(" + millisUntilFinished / 1000 +")");
        	sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
        	sendCodeButton.setClickable(false);
        }

	}
	
	/**
	message reporter & handler
	**/
	ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
		@Override
		public void onMessage(Message msg) {
			// Reply to requestVerifyCode; the server's desc is shown whether or not the request
			// succeeded.
			if ( 125 == msg.what ) {
				UserInfo info = new UserInfo((JSONObject) msg.obj);
				if (info.isSuccess()) {
					hintView.setText(info.getDesc());
				} else {
					hintView.setText(info.getDesc());
				}
			} else if ( 126 == msg.what ) {
				// On success this returns result code 3 to the calling activity and closes the
				// screen; on failure only a toast is shown.
				UserInfo info = new UserInfo((JSONObject) msg.obj);
				ActivityHelper.showLongToast(info.getDesc());
				if (info.isSuccess()) {
					Intent intent = new Intent();
					setResult(3, intent);
					finish();
				}
			} else if ( 130 == msg.what ) {
				UserInfo info = new UserInfo((JSONObject) msg.obj);
				if (info.isSuccess()) {
					// The shared current user is changed in place and then passed to switchUser so
					// the new bound state and number are stored; param1 holds the number that
					// submitBind put in the Bundle.
					UserInfo u = AccountManager.getInstance().getCurrentUser();
					u.setBindPhone("1");
					Bundle bd=msg.getData();
					if (bd.containsKey("param1")) {
						u.setMobile(bd.getString("param1"));
					}
					AccountManager.getInstance().switchUser(u);
					ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_bind_successed"));
					
					// loginType is 1 only when the launching intent carried WELTATRA_TYPE = 1.
					if(loginType==1){
						ActivityHelper.sendLoginSuccessBroadcast(true, 17, WeltatraGameBindSafePhoneActivity.this, flag);
					}
					
					// Lower-casing the meta-data value makes the check case-insensitive, so "YES"
					// and "Yes" both match.
					if(ActivityHelper.getMetaData(WeltatraGameBindSafePhoneActivity.this, "IS_MUST_BIND_TEL").toLowerCase().equals("yes")){
						//绑定手机成功
						ActivityHelper.sendBroadcast(getPackageName().concat("_GAMESDK_ACTION_LOGIN"), WeltatraGameCode.LOGINSUCCESS, 17 , WeltatraGameBindSafePhoneActivity.this);
					}
					
					// Leaves the screen through the base class's right-menu action once the bind
					// has been stored.
					onRightMenuClick();
				} else {
					hintView.setText(info.getDesc());
				}
			}else if(132==msg.what){
				BaseResult res=new BaseResult((JSONObject) msg.obj);
				// Availability reply: a free number enables both buttons, and numbers in use by
				// this or another account lock them and append the server desc to the hint.
				if(res.getResult()==STATE_USEFUL){
					sendCodeButton.setClickable(true);
					confirmButton.setClickable(true);
					// 可用手机号
					hintView.setText(ActivityHelper.getStringResId("niustring_btn_goto_bind_useful_phone"));
				}else if(res.getResult()==STATE_USED){
					// 已被占用
					sendCodeButton.setClickable(false);
					confirmButton.setClickable(false);
					hintView.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_goto_bind_usered_phone")) + "-" +res.getDesc());
				}else if(res.getResult()==STATE_USED_OTHER){
					// 已被占用
					sendCodeButton.setClickable(false);
					confirmButton.setClickable(false);
					hintView.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_goto_bind_usered_phone")) + "-" + res.getDesc());
				}else{
					// Any other result code re-enables both buttons and leaves the hint unchanged.
					sendCodeButton.setClickable(true);
					confirmButton.setClickable(true);
				}
			}
		}
	});
	
	TextWatcher phoneWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkPhoneInput(s);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void checkPhoneInput(CharSequence s) {
		// A check request goes out on every text change while the field holds a valid 11-digit
		// number, and any other length clears the hint.
		if (s.toString().length() == 11
				&& ValidationUtil.isPhoneNumber(s.toString())) {
			//校验手机号是否可绑定
			checkPhoneBound(s.toString());
		} else {
			hintView.setText("");
		}
	}

	/**
	 * 请求获取验证码
	 */
	private void requestVerifyCode(String type) {
		// The input is trimmed first, so surrounding spaces do not fail the format check.
		String phoneNumber = phoneEdit.getText().toString().trim();

		if ( ValidationUtil.isEmpty(phoneNumber) ) {
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_not_empty"));
			return;
		}
		else if (!ValidationUtil.isPhoneNumber(phoneNumber)) {
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
			return;
		}
		if (NetworkUtil.isNetworkAvailable(WeltatraGameBindSafePhoneActivity.this)) {

			// The countdown starts before the request is sent, so the button is locked for
			// 2*60*1000 = 120000 ms and ticks every 1000 ms whatever the server replies.
			sendCodeTimer = new SendCodeTimer(2*60*1000, 1000);
			sendCodeTimer.start();

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The number is passed through CodecUtil.encode before it is added as a request
			// parameter.
			params.add(new BasicNameValuePair("mobile", CodecUtil.encode(phoneNumber)));

			new GetRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params,
					RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

						@Override
						public void onError() {

						}

						@Override
						public void onSuccess(JSONObject result) {

							Message m = handler.obtainMessage();
							m.what = 125;
							m.obj = result;
							m.setData(new Bundle());
							handler.sendMessage(m);
						}
					});

		} else {
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
		}
	}
	
	/**
	 * Asks the server whether the number can be bound; the reply arrives as message 132.
	 */
	private void checkPhoneBound(String s){
		if (NetworkUtil.isNetworkAvailable(WeltatraGameBindSafePhoneActivity.this)) {

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", CodecUtil.encode(s)));

			new GetRequest(ApiUrls.getInstance().getPhoneCheckUrl(), params,
					RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

						@Override
						public void onError() {

						}

						@Override
						public void onSuccess(JSONObject result) {
							Message m = handler.obtainMessage();
							m.what = 132;
							m.obj = result;
							m.setData(new Bundle());
							handler.sendMessage(m);
						}
					});

		} else {
			// The hint is made visible here before the no-network text is set.
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
		}
		
	}

	/**
	 * When the intent has no WELTATRA_TYPE extra, loginType keeps its default of 0.
	 */
	private void readIntentExtras() {
		Intent mIntent = getIntent();
		if ( ValidationUtil.isNotNull(mIntent) ) {
			if(mIntent.hasExtra("BIND_PHONE")){
				titleType = 12;
			}else{
				titleType = 11;
			}
			if(mIntent.hasExtra("WELTATRA_TYPE")){
				loginType=mIntent.getIntExtra("WELTATRA_TYPE", 0);
			}
		}
	}

	/**
	 * Checks run in a fixed order (phone, then password, then code), and the first failure sets
	 * the hint and returns. For example, the password "abc12" has length 5 and stops with the
	 * length hint.
	 */
	private void submitBind() {
		String mPhoneInput = phoneEdit.getText().toString().trim();
		String mCodeInput = codeEdit.getText().toString().trim();
		String mPassword= passwordEdit.getText().toString().trim();

		//手机验证
		if ( ValidationUtil.isEmpty( mPhoneInput ) ) {
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
			return ;
		}else if(!ValidationUtil.isPhoneNumber(mPhoneInput)){
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
			return ;
		}
		//密码验证
		if ( ValidationUtil.isEmpty( mPassword ) ) {
			hintView.setText(ActivityHelper.getStringResId("niustring_text_edt_tip_password"));
			return ;
		}else if(mPassword.length()<6||mPassword.length()>12){
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
			return ;
		}
		//验证码验证
		if ( ValidationUtil.isEmpty( mCodeInput ) ) {
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_phone_message_text_not_empty"));
			return ;
		}
		if (NetworkUtil.isNetworkAvailable(WeltatraGameBindSafePhoneActivity.this)) {

			// The request is bracketed by message 102 before it is sent and message 103 in both
			// callbacks.
			MessageSender.sendMessage(handler, 102);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", CodecUtil.encode(mPhoneInput)));
			// The password is MD5-hashed and then encoded, so the plain text is not put in the
			// request.
			params.add(new BasicNameValuePair("password", CodecUtil.encode(CodecUtil.md5(mPassword))));
			params.add(new BasicNameValuePair("verifycode", CodecUtil.encode(mCodeInput)));
			
			new GetRequest(ApiUrls.getInstance().getBindPhoneUrl(), params,
					RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {

						@Override
						public void onError() {
							MessageSender.sendMessage(handler, 103);
						}

						@Override
						public void onSuccess(JSONObject result) {
							MessageSender.sendMessage(handler, 103);

							Message m = handler.obtainMessage();
							m.what = 130;
							m.obj = result;
							Bundle bd = new Bundle();
							// Keeps the submitted number with the reply so the 130 branch can
							// store it on the user.
							bd.putString("param1", mPhoneInput);
							m.setData(bd);
							handler.sendMessage(m);
						}
					});
		} else {
			hintView.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
		}
	}

	@Override
	int getMenuType() {
		// flag is inherited from the base class; menu flags give 11, account or close-menu flags
		// give 13, and anything else gives 12.
		if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
			return 11;
		} else if ("1".equals(Integer.valueOf(titleType)) || "flag_menu_account".equals(flag)
				|| getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU").equals(flag)) {
			return 13;
		}
		return 12;
	}

	@Override
	int getRightMenuType() {
		return 22;
	}

	@Override
	protected void initViews() {
		super.initViews();

		accountView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_mAccountView_act_txv_account"));
		phoneEdit = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mAccountView_act_bind_safe_phone"));
		passwordEdit = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mPasswordView_act_bind_safe_phone_password"));
		codeEdit = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mMessageView_act_bind_safe_phone_textmessage"));
		sendCodeButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"));
		hintView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_textview_retrivepassword_phone"));
		confirmButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"));
		
		//监听手机号输入
		phoneEdit.addTextChangedListener(phoneWatcher);
		
		setTitleText(ActivityHelper.getStringResId("niustring_title_bind_phone"));
		
		// Relies on AccountManager having a current user when this screen opens.
		accountView.setText("当前账号："+AccountManager.getInstance().getCurrentUser().getNickname());
		
		setClickListeners(this, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"),
				ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"));
		// When the account still needs a phone and the meta-data requires binding, the hint is
		// preset with a prompt to bind first.
		if(AccountManager.getInstance().needsPhoneBinding() && ActivityHelper.getMetaData(this, "IS_MUST_BIND_TEL").toLowerCase().equals("yes")){
			hintView.setText("为了保证你的账号安全，请先绑定手机号再进行游戏！");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Resource ids are looked up by name at runtime, so the click target is matched against
		// the resolved id.
		if (ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request") == id) { // 获取验证码
			requestVerifyCode("1");

		} else if (ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm") == id) { // 确认绑定
			submitBind();
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews can find views, and readIntentExtras runs first
		// so titleType and loginType are ready.
		setContentView(ActivityHelper.getLayoutResId("niulayout_act_bind_safe_phone"));
		readIntentExtras();
		initViews();
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from touching the button after the activity is gone.
		if (ValidationUtil.isNotNull(sendCodeTimer)) {
			sendCodeTimer.cancel();
		}
	}
	
	@Override
	public void handleBack() {
		
		// While binding is still required, back is intercepted: the dialog either dismisses or
		// logs out, and it does not return to the previous screen.
		if(AccountManager.getInstance().needsPhoneBinding()&& ActivityHelper.getMetaData(this, "IS_MUST_BIND_TEL").toLowerCase().equals("yes")){
			exitDialog = new ConfirmDialog(this, "你的账号还未绑定手机号，为了你的账号安全请绑定手机号后进行游戏！",
					"退出账号", ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_ensure_update")), new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onClick(View v) {

					int id = v.getId();

					if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) { // 取消按钮
						exitDialog.dismiss();
					} 
					if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) { // 确定按钮
						exitDialog.dismiss();
						
						// Confirming logs the account out; the completion listener ignores its
						// result.
						WeltatraGame.getInstance().logout(WeltatraGameBindSafePhoneActivity.this, new OnProcessListener() {
							
							@Override
							public void finishProcess(int loginCode, Bundle bd) {
							}
						});
					}
					
				}
			});
			exitDialog.show();	
		} else {
			super.handleBack();
		}
	}
}
