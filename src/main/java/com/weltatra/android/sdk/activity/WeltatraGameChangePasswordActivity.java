/*
 * Lets the user change the login password. submitChange validates the three fields and calls
 * requestChangePassword, which sends MD5 hashes of the old and new passwords. The reply is routed
 * as message 106 to the handler: result 1 broadcasts the logout action with a success text and
 * closes the screen, and any other result shows the server desc. The forget-password link opens
 * the recovery screen for a result.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class WeltatraGameChangePasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
	public static final String TAG = WeltatraGameChangePasswordActivity.class.getSimpleName();
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private TextView forgetPasswordView;
	private Button submitButton;
	private TextView hintView;
	/**
	 * Filled from the intent in readIntentExtras.
	 */
	private String mobile;

	ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {

		@Override
		public void onMessage(Message msg) {
			// Result 1 counts as success; any other value shows the server desc.
			if ( 106 == msg.what ) {
				BaseResult baseResult = new BaseResult((JSONObject) msg.obj);
				if (baseResult.getResult() == 1) {
					// The logout action name is built from the host package name plus a fixed
					// suffix, so it matches receivers registered under that name.
					String logout = WeltatraGameChangePasswordActivity.this.getPackageName().concat("_GAMESDK_ACTION_LOGOUT");
					ActivityBroadcaster.sendBroadcast(WeltatraGameChangePasswordActivity.this,
							logout, WeltatraGame.getPackageName(), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_password_change_success")));
					WeltatraGameChangePasswordActivity.this.finish();
				} else {
					hintView.setText(baseResult.getDesc());
				}
			}
		}
	});

	// 修改密码
	private void requestChangePassword(String oldpassword, String newpassword) {
		// The request is bracketed by message 102 before it is sent and message 103 in both
		// callbacks.
		MessageSender.sendMessage(handler, 102);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both passwords are MD5-hashed and then encoded before they are sent.
		params.add(new BasicNameValuePair("oldpassword", CodecUtil.encode(CodecUtil.md5(oldpassword))));
		params.add(new BasicNameValuePair("newpassword", CodecUtil.encode(CodecUtil.md5(newpassword))));
		
		new GetRequest(ApiUrls.getInstance().getEditPwdUrl(), params,RequestParamBuilder.buildQueryString(), 
				new HttpTask.ResultCallback() {
					
					@Override
					public void onError() {
						
						MessageSender.sendMessage(handler, 103);
					}
					
					@Override
					public void onSuccess(JSONObject result) {
						
						MessageSender.sendMessage(handler, 103);
						
						Message msg = handler.obtainMessage();
						msg.what = 106;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Passes the inherited orientation and flag and title 12 in the extras, and starts the
	 * recovery screen with request code 4.
	 */
	private void openForgetPassword() {
		Bundle bd = new Bundle();
		bd.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
		bd.putInt("APPAAME_title", 12);
		bd.putString("APPAAME_flag", flag);
		Intent in = new Intent(WeltatraGameChangePasswordActivity.this, WeltatraGameForgetPasswordActivity.class);
		in.putExtras(bd);
		startActivityForResult(in, 4);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		setTitleText(ActivityHelper.getStringResId("niustring_text_change_login_password"));
		
		oldPasswordEdit = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_old_password"));
		newPasswordEdit = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_reset_password"));
		confirmPasswordEdit = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_sure_reset_password"));
		submitButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mSubmitView_act_reset_password"));
		hintView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_textview_retrivepassword_phone"));
		forgetPasswordView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_textview_forget_pwd"));

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitChange();
			}
		});
		
		forgetPasswordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openForgetPassword();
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
	
	public void readIntentExtras() {
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
	}
	
	/**
	 * Any empty field returns without a hint, and the other checks run in order: both lengths must
	 * be 6–12, no Chinese characters in the new password, new must differ from old, and confirm
	 * must match new. For example, old "abc123" and new "abc123" stop at the not-equal check.
	 */
	public void submitChange() {
		String oldpassword = oldPasswordEdit.getText().toString().trim();
		String newpassword = newPasswordEdit.getText().toString().trim();
		String confirmpassword = confirmPasswordEdit.getText().toString().trim();
		if(oldpassword.equals("")||newpassword.equals("")||confirmpassword.equals("")){
			return;
		}else{
			if(oldpassword.length()<6||oldpassword.length()>12){
				hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
			}else if(newpassword.length()<6||newpassword.length()>12){
				hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
				
			}else{
				if (ValidationUtil.containsChinese(newpassword)) {
					hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_unchinese"));
				} else {
					if(newpassword.equals(oldpassword)){
						hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_new_no_equals_old"));
					}else{
						if(!newpassword.equals(confirmpassword)){
							hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_new_no_equals_affirm"));
						}else{
							requestChangePassword(oldpassword, newpassword);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews so that findView can locate the fields.
		setContentView(ActivityHelper.getLayoutResId("niulayout_act_change_password"));
		readIntentExtras();
		initViews();
	}
}
