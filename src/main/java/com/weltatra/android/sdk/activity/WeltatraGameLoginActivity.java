/*
 * Runs a game account login and registration screen inside one activity, switching between eight
 * page layouts with showPage instead of starting new screens. Button taps arrive in onClick, which
 * checks the input and starts a GetRequest. Each request callback posts a Message to loginHandler,
 * and that handler updates the pages and toasts, saves a successful login through
 * AccountManager.switchUser, and passes it to onLoginSuccess. onLoginSuccess either broadcasts the
 * login or opens the identity verification dialogs, depending on the autonym setting. onCreate
 * must inflate the layout before initViews runs, because findViews and every later method use the
 * views it looks up.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.HttpTask.ResultCallback;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.AccountImageUtils;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.ConfirmDialog;
import com.weltatra.android.sdk.util.DeviceIdentifiers;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.PreferenceStore;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.dialog.IdentityVerifyDialog;
import com.weltatra.android.sdk.util.dialog.ImageVerifyDialog;
import com.weltatra.android.sdk.util.dialog.ScrollVerifyDialog;
import com.weltatra.android.sdk.widget.WeltatraGameUserListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so findViews can register this activity for every button id in a
 * single call. onClick then compares the clicked view id with ids that ActivityHelper looks up by
 * resource name at run time.
 */
public class WeltatraGameLoginActivity extends WeltatraGameBaseActivity implements
		View.OnClickListener {

	/**
	 * One of eight page containers. showPage hides all eight and then shows the one for the
	 * requested mode, so a new page must be added both to findViews and to showPage.
	 */
	private LinearLayout chooseWayPage;// 登录方式选择页面
	private LinearLayout fastGamePage;// 登录方式选择页面-一键游戏
	private LinearLayout fastRegisterResultPage;// 一键游戏注册结果
	private LinearLayout phoneInputPage;// 输入手机号页面
	private LinearLayout phoneRegisterPage;// 手机号注册页面
	private LinearLayout phoneLoginPage;// 手机号密码/验证码登录页面
	/**
	 * Unlike the other pages this is a RelativeLayout, and the lookup in findViews must ask for
	 * the same type.
	 */
	private RelativeLayout accountLoginPage;// 账号登录页面
	private LinearLayout registerAccountPage;// 注册账号页面
	private EditText fastRegisterPwdEdit;// 一键游戏注册用户密码编辑框
	private CheckBox fastRegisterAgreeBox;// 一键游戏注册用户协议复选框
	/**
	 * Filled by showAccountInfo with the account name returned by a guest registration, next to
	 * the password in fastRegisterPwdText.
	 */
	private TextView fastRegisterAccountText;// 一键游戏注册用户账号信息显示
	private TextView fastRegisterPwdText;// 一键游戏注册用户密码信息显示
	private TextView registerResultTip;// 注册结果提示信息文本
	private EditText phoneInputEdit;// 注册输入手机号编辑框
	/**
	 * Receives the trimmed number from phoneInputEdit when the status query reports an
	 * unregistered number. sendVerifyCode and registerByAccount later read the number back from
	 * this text.
	 */
	private TextView registerPhoneText;// 注册用手机号显示
	private EditText registerCodeEdit;// 注册用验证码编辑框
	/**
	 * All three code buttons, this one, loginCodeButton and accountRegisterCodeButton, are locked
	 * and unlocked together by the one VerifyCodeCountDownTimer.
	 */
	private Button registerCodeButton;// 获取注册用验证码按钮
	private CheckBox registerPhoneAgreeBox;// 手机注册用户协议复选框
	/**
	 * Holds the number confirmed on the phone input page. loginWithPhone and sendVerifyCode send
	 * this text as the phone number.
	 */
	private TextView loginPhoneText;// 登录用手机号显示
	private TextView verifyLoginTab;// 验证码登录选项卡
	private TextView pwdLoginTab;// 密码登录选项卡
	/**
	 * Whichever of this layout and pwdLoginLayout is visible decides whether loginWithPhone sends
	 * a code or a password.
	 */
	private LinearLayout verifyCodeLoginLayout;// 验证码登录布局
	private Button loginCodeButton;// 登录验证码获取按钮
	private EditText loginCodeEdit;// 登录验证码编辑框
	private LinearLayout pwdLoginLayout;// 密码登录布局
	private EditText loginPhonePwdEdit;// 登录密码编辑框

	// 账号登录页面用户输入框监听
	private View.OnTouchListener hideMenuTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideMenu();
			}
			return false;
		}
	};

	/**
	 * Its visibility is kept in step with menuHidden by onClick, hideMenu, setupUserList callbacks
	 * and removeUser.
	 */
	ScrollView menuScrollView;// 账号列表下拉框ScrollView
	/**
	 * May show a masked phone number set by fillAccountFields. The real number stays in boundPhone
	 * until the delete key clears both.
	 */
	EditText accountEdit;// 账号登录页面账号编辑框
	EditText pwdEdit;// 账号登录页面密码编辑框
	WeltatraGameUserListView userListView;// 账号下拉框列表View

	/**
	 * Number typed on the register-account page. It is checked by checkPhoneAndQueryStatus and
	 * then read again by sendVerifyCode when the status reply allows a code.
	 */
	EditText registerPhoneEdit;// 注册账号页面编辑框
	private Button accountRegisterCodeButton;// 注册账号页面获取验证码按钮
	private CheckBox accountRegisterAgreeBox;// 注册账号页面用户协议复选框
	EditText accountRegisterCodeEdit;// 注册账号页面验证码编辑框
	/**
	 * registerByPhoneCode reads the new account password from this box.
	 */
	EditText phoneLoginPwdEdit;// 注册账号页面密码编辑框

	/**
	 * Replaced by a new timer on every valid sendVerifyCode call and null before the first one.
	 * The 125 branch of loginHandler uses it, and only sendVerifyCode posts 125, after it has
	 * created the timer.
	 */
	private VerifyCodeCountDownTimer countDownTimer;// 验证码倒计时
	/**
	 * Shared by the delete prompt and the identity prompts. Each listener dismisses through this
	 * field, so the field must point at the dialog that is currently showing.
	 */
	private ConfirmDialog confirmDialog;// 提示弹窗
	/**
	 * Dismissed in onDestroy if one was ever created.
	 */
	private IdentityVerifyDialog verifyIdDialog;// 实名认证弹出框

	// 区分登录方式的标记
	private int MODE_CHOOSE_WAY = 1;// 选择方式登录
	private int MODE_FAST_GAME = 2;// 一键游戏
	/**
	 * MODE_PHONE_INPUT and MODE_REGISTER_ACCOUNT are also sent as msg.arg1 by queryPhoneStatus, so
	 * the 132 branch knows which page asked for the phone status.
	 */
	private int MODE_PHONE_INPUT = 3;// 输入手机号登录
	private int MODE_PHONE_REGISTER_RESULT = 4;// 手机号注册结果
	private int MODE_PHONE_LOGIN = 5;// 手机号登录
	private int MODE_ACCOUNT_LOGIN = 6;// 账号登录
	private int MODE_REGISTER_ACCOUNT = 7;// 注册账号

	// 注册结果标志
	private int MODE_REGISTER_FAST_RESULT = 8;// 游客注册结果

	/**
	 * Unmasked number behind a masked accountEdit. An empty string means the box holds plain typed
	 * text.
	 */
	private String boundPhone = "";// 账号登录页面显示的手机号
	/**
	 * Guest login result held between showAccountInfo and the enter game button. gotoGame saves it
	 * again with the plain password encoded.
	 */
	UserInfo pendingLoginUser = new UserInfo();

	ArrayList<UserInfo> userList;
	UserInfo currentUser;

	/**
	 * Starts true to match the hidden dropdown. Only the show-list button sets it to false.
	 */
	Boolean menuHidden = true;
	/**
	 * getMenuType looks at flag and tipFlag only while this is empty.
	 */
	String extraParam = "";

	// 手机号核查结果
	// 未注册 2
	// 验证码登录 3
	// 密码登录 4
	int resultRegisterPhone = 2;
	/**
	 * Status codes compared with BaseResult.getResult in the 132 branch: 2 leads to registration,
	 * 3 to code login and 4 to password login.
	 */
	int resultLoginByCode = 3;
	int resultLoginByPwd = 4;
	int defaultResult = resultRegisterPhone;
	/**
	 * Compared with msg.arg1 in the 106 branch. registerRequestCode selects welcome text index 0
	 * on success, and loginRequestCode selects a short toast on failure.
	 */
	int loginRequestCode = 101;
	int registerRequestCode = 102;
	int finishRequestCode = 103;
	/**
	 * A value of "1" makes getMenuType return 13 when flag is not one of the menu flags.
	 */
	private String tipFlag = "0";
	/**
	 * Set from the bundle's param2 by the 106 branch before the mobile backfill check.
	 */
	String pendingAccount;
	public static final String TAG = WeltatraGameLoginActivity.class.getSimpleName();

	/**
	 * Request callbacks post here and do not touch views themselves, so page and toast updates
	 * happen in onMessage. It branches on msg.what: 106 carries login or registration results, 125
	 * the result of sending a code, 110 and 112 dropdown taps and deletions, and 132 the phone
	 * status.
	 */
	ProgressHandler loginHandler = new ProgressHandler(
			WeltatraGameLoginActivity.this, new ProgressHandler.MessageListener() {
				@Override
				public void onMessage(Message msg) {
					if (106 == msg.what) {
						String loginType = "";
						String loginFlag = "";
						String loginPassword = "";
						Bundle bundle = msg.getData();
						if (ValidationUtil.isNotNull(bundle.containsKey("str"))) {
							// Each key is read only when present. Guest login and phone
							// registration put only param3, so loginType and loginFlag stay empty
							// and neither EMAIL nor EXCHANGE handling runs for them.
							if (bundle.containsKey("param1")) {
								loginType = bundle.getString("param1");
							}
							if (bundle.containsKey("param2")) {
								loginFlag = bundle.getString("param2");
							}
							if (bundle.containsKey("param3")) {
								loginPassword = bundle.getString("param3");
							}
						}
						// 手动登录
						UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
						if (ValidationUtil.isNotNull(userInfo)
								&& userInfo.isSuccess()) {

							// A successful reply whose verify flag is not "1" only shows its
							// description. Nothing is saved and the login does not go on.
							if (!"1".equals(userInfo.getVerify())) {
								ActivityHelper.showToast(userInfo.getDesc());
							} else {

								if (ValidationUtil.isNotNull(msg.arg1)
										&& msg.arg1 == registerRequestCode) {
									AccountManager.getInstance().setWelcomeTextIndex(0);
								} else {
									AccountManager.getInstance().setWelcomeTextIndex(1);
								}

								// 返回结果缺少手机号时补充
								pendingAccount = loginFlag;
								if (ValidationUtil.isEmpty(userInfo.getMobile())
										&& ValidationUtil
												.isPhoneNumber(pendingAccount)) {
									userInfo.setMobile(pendingAccount);
								}

								// loginByAccount always sets param1 to EXCHANGE, so every account
								// login and phone login goes through handleExchangeLogin. No
								// sender in this class sets EMAIL.
								if ("EMAIL".equals(loginType)) {
									ActivityBroadcaster.handleEmailLogin(userInfo, loginFlag, loginPassword);
								} else if ("EXCHANGE".equals(loginType)) {
									ActivityBroadcaster.handleExchangeLogin(userInfo);
								}

								// The plain password is stored encoded. fillAccountFields turns it
								// back with decodePassword to refill the password box when this
								// account is picked from the list.
								userInfo.setPassword(CodecUtil
										.encodePassword(loginPassword));
								// The user is saved before the guest check below, so a guest
								// account is already stored even before the enter game button is
								// pressed.
								boolean result = AccountManager.getInstance()
										// 保存用户信息
										.switchUser(userInfo);
								// Only guestLogin sets arg1 to 136. For guests the result page
								// with the credentials is shown, and the login finishes later in
								// gotoGame.
								if (ValidationUtil.isNotNull(msg.arg1)
										&& msg.arg1 == 136) {
									pendingLoginUser = userInfo;
									showAccountInfo(userInfo.getLoginName(),
											loginPassword);
									// 游客登录
								} else {
									onLoginSuccess(userInfo, result);
								}
							}
						} else {
							// Result 2 opens a slide or image check through showRandomDialog.
							// Other failures show the description, or the reply's "error" field
							// when the description is empty. If both are empty, nothing is shown.
							if (userInfo.getResult() == 2) {
								showRandomDialog();
							}
							// 登录失败
							else if (ValidationUtil.isNotNull(msg.arg1)
									&& msg.arg1 == loginRequestCode) {
								ActivityHelper.showToast(userInfo.getDesc());
							} else {
								if (ValidationUtil.isNotEmpty(userInfo
										.getDesc())) {
									ActivityHelper.showLongToast(userInfo
											.getDesc());
								} else {
									String errStr = ((JSONObject) msg.obj)
											.optString("error");
									if (ValidationUtil.isNotEmpty(errStr)) {
										ActivityHelper.showLongToast(errStr);
									}
								}
							}
						}
					} else if (125 == msg.what) {
						// 发送验证码
						BaseResult baseResult = new BaseResult(
								(JSONObject) msg.obj);
						// Only failures are handled. cancel() does not call onFinish, so onFinish
						// is called directly to re-enable the three code buttons at once. A
						// successful send leaves the countdown running.
						if (ValidationUtil.isNotNull(baseResult)
								&& !baseResult.isSuccess()) {
							countDownTimer.cancel();
							countDownTimer.onFinish();
							ActivityHelper.showToast(baseResult.getDesc());
						}
					} else if (110 == msg.what) {
						// Posted by the dropdown item tap so the form is filled from this handler.
						fillAccountFields((UserInfo) msg.obj);
					} else if (112 == msg.what) {
						confirmDeleteUser((UserInfo) msg.obj);
					} else if (132 == msg.what) {
						BaseResult baseResult = new BaseResult(
								(JSONObject) msg.obj);
						// Example: arg1 is MODE_PHONE_INPUT and the result is 3. The phone login
						// page opens with the number copied from phoneInputEdit and the code tab
						// selected. A result of 4 selects the password tab instead, and 2 opens
						// the registration page.
						if (MODE_PHONE_INPUT == msg.arg1) {
							// 注册/登录结果分支
							if (baseResult.getResult() == resultRegisterPhone) {
								showPage(MODE_PHONE_REGISTER_RESULT);
								registerPhoneText.setText(phoneInputEdit
										.getText().toString().trim());
							} else if (baseResult.getResult() == resultLoginByCode) {
								showPage(MODE_PHONE_LOGIN);
								loginPhoneText.setText(phoneInputEdit.getText()
										.toString().trim());
								// 切换登录tab
								switchLoginTab(1);
							} else if (baseResult.getResult() == resultLoginByPwd) {
								showPage(MODE_PHONE_LOGIN);
								loginPhoneText.setText(phoneInputEdit.getText()
										.toString().trim());
								// 切换登录tab
								switchLoginTab(2);
							} else {
								ActivityHelper.showToast(baseResult.getDesc());
							}
						} else if (MODE_REGISTER_ACCOUNT == msg.arg1) {
							// On the register-account page, a free number goes straight on to
							// sendVerifyCode with this button's id, which makes it read
							// registerPhoneEdit. A number that already has an account (result 3 or
							// 4) gets a toast and no code.
							if (baseResult.getResult() == resultRegisterPhone) {
								sendVerifyCode(
										"1",
										ActivityHelper
												.getIdResId("niuviewid_btn_get_register_account_verify_code"));
							} else if (baseResult.getResult() == resultLoginByCode
									|| baseResult.getResult() == resultLoginByPwd) {
								ActivityHelper.showToast(
										ActivityHelper
												.getStringResId("niustring_btn_goto_register_usered_phone"),
										new Object[0]);
							} else {
								ActivityHelper.showToast(baseResult.getDesc());
							}
						}
					}
				}
			});

	/**
	 * Accounts that are not identity-verified go to handleVerifyId unless autonym is "0". That
	 * method acts only on "1" and "2", so any other value shows the float window and sends no
	 * broadcast. Verified accounts broadcast at once with code 17 and the launch flag, then
	 * startCheckTime runs.
	 */
	private void onLoginSuccess(UserInfo userInfo, boolean result) {
		if (!userInfo.isIdVerify()
				&& !AccountManager.getInstance().getAutonym().equals("0")) {
			ActivityBroadcaster.showFloatWindow(this);
			handleVerifyId(userInfo, result);
		} else {
			ActivityHelper.sendLoginSuccessBroadcast(result,
					17, WeltatraGameLoginActivity.this, flag);
			WeltatraGame.getInstance().startCheckTime();
		}
	}

	/**
	 * 核查手机号格式并查询手机号状态
	 */
	private void checkPhoneAndQueryStatus(String phoneNum, int phoneMode) {
		// The number is checked locally before any request. phoneMode is passed through as
		// msg.arg1 so the 132 branch knows which page to update.
		if (ValidationUtil.isEmpty(phoneNum)
				|| !ValidationUtil.isPhoneNumber(phoneNum)) {
			ActivityHelper.showToast(
					ActivityHelper
							.getStringResId("niustring_hint_phone_num_format"),
					new Object[0]);
		} else {
			queryPhoneStatus(phoneNum, phoneMode);
		}
	}

	/**
	 * Plain guest password kept from showAccountInfo until gotoGame encodes it, and cleared there.
	 */
	private String pendingPassword;

	private void showAccountInfo(String account, String password) {
		fastRegisterPwdText.setText("账号密码：" + password);
		pendingPassword = password;

		fastRegisterAccountText.setText("游戏账号：" + account);
		showPage(MODE_REGISTER_FAST_RESULT);

		// The account image with the credentials is saved only when READ_EXTERNAL_STORAGE is
		// granted. Without it the page is still shown and nothing is written.
		if (hasPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE" })) {
			AccountImageUtils.saveAccountImage(WeltatraGameLoginActivity.this,
					account, password);
		}
	}

	/**
	 * 通过账号登录
	 */
	private void loginByAccount(String account, String password, String verify) {
		// Shared by account-and-password login and phone login. The caller passes "" for the field
		// it does not use: a code login sends the MD5 of an empty password, and a password login
		// sends an empty verify code.
		MessageSender.sendMessage(loginHandler, 102);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", CodecUtil
				.encode(account)));
		params.add(new BasicNameValuePair("password", CodecUtil
				.encode(CodecUtil.md5(password))));
		params.add(new BasicNameValuePair("verifycode", CodecUtil
				.encode(verify)));
		new GetRequest(ApiUrls.getInstance()
				.getLoginUrl(), params, RequestParamBuilder
				.buildQueryString(), new ResultCallback() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				// The request is bracketed by messages 102 and 103, the same pair that guestLogin
				// marks as showing and removing a dialog. 103 is also sent on error, so the
				// progress state never stays open.
				MessageSender.sendMessage(loginHandler, 103);
				// 处理下 发送Handler到另外一callback
				Message msg = loginHandler.obtainMessage();
				msg.what = 106;
				msg.obj = jsonObj;
				Bundle bundle = new Bundle();
				bundle.putString("param1", "EXCHANGE");
				// The account and the plain password go back through the bundle so the 106 branch
				// can backfill the mobile and store the encoded password.
				bundle.putString("param2", account);
				bundle.putString("param3", password);
				msg.setData(bundle);
				loginHandler.sendMessage(msg);
			}

			@Override
			public void onError() {
				MessageSender.sendMessage(loginHandler, 103);
			}
		});
	}

	/**
	 * 为下拉账户列表设置数据
	 *
	 * @param list
	 */
	private void setupUserList(ArrayList<UserInfo> list) {
		// Rebinds the dropdown. removeUser calls this again after it shrinks the list, so
		// positions stay in line with userList.
		userListView.init(list, new WeltatraGameUserListView.ItemCallback() {
			@Override
			public void onItemClick(int position) {
				// The old password is cleared first, so an account without a saved password does
				// not keep the previous one. The fill itself runs later through message 110.
				pwdEdit.setText("");
				UserInfo data = (UserInfo) userListView.getItem(position);
				MessageSender.sendMessage(loginHandler,
						110, data);
				menuScrollView.setVisibility(View.GONE);
				menuHidden = true;
			}

			@Override
			public void onItemDelete(final int position) {
				UserInfo user = (UserInfo) userListView.getItem(position);
				MessageSender.sendMessage(loginHandler,
						112, user);
			}
		});
	}

	/**
	 * Returns false at the first permission that is not granted, or when the check throws. It
	 * returns true only after all of them pass, and an empty array returns true.
	 */
	private boolean hasPermissions(String[] perms) {
		for (String perm : perms) {
			try {
				LogUtils.d(TAG, "判断是否有读取权限失败02");
				// 判断是否被授予权限
				if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
					continue;
				}
			} catch (Exception e) {
				LogUtils.d(TAG, "判断是否有读取权限失败03");
				e.printStackTrace();
			}
			return false;
		}

		return true;
	}

	/**
	 * 登录选项卡切换
	 */
	private void switchLoginTab(int tabIndex) {
		// 1 selects the verification-code tab and any other value selects the password tab. The
		// active tab gets white text on the red drawable, and the other gets black text with no
		// background.
		if (tabIndex == 1) {
			// 切换到第一个Tab
			verifyCodeLoginLayout.setVisibility(View.VISIBLE);
			pwdLoginLayout.setVisibility(View.GONE);

			verifyLoginTab.setTextColor(getResources().getColor(
					ActivityHelper.getColorResId("niucolor_color_white")));
			pwdLoginTab.setTextColor(getResources().getColor(
					ActivityHelper.getColorResId("niucolor_color_black")));
			verifyLoginTab.setBackgroundDrawable(ActivityHelper
					.getDrawableByName("niudraw_btn_red_color_off"));
			pwdLoginTab.setBackgroundDrawable(null);
		} else {
			// 切换到第二个Tab
			pwdLoginLayout.setVisibility(View.VISIBLE);
			verifyCodeLoginLayout.setVisibility(View.GONE);

			pwdLoginTab.setTextColor(getResources().getColor(
					ActivityHelper.getColorResId("niucolor_color_white")));
			verifyLoginTab.setTextColor(getResources().getColor(
					ActivityHelper.getColorResId("niucolor_color_black")));
			pwdLoginTab.setBackgroundDrawable(ActivityHelper
					.getDrawableByName("niudraw_btn_red_color_off"));
			verifyLoginTab.setBackgroundDrawable(null);
		}
	}

	/**
	 * Filling is skipped when the picked entry has the same user id and login key as the current
	 * session. currentUser is still updated either way.
	 */
	private void fillAccountFields(UserInfo user) {
		String sessionUserId = AccountManager.getInstance().getUserId();
		String sessionLoginKey = AccountManager.getInstance().getLoginKey();

		if (user.getUserId().equals(sessionUserId)
				&& user.getLoginKey().equals(sessionLoginKey)) {
			ActivityHelper.showToast(ActivityHelper
					.getStringResId("niustring_hint_logined"), new Object[0]);
		} else {
			// A saved mobile is shown masked, with the real number kept in boundPhone. An entry
			// without a mobile shows its login name and leaves boundPhone unchanged.
			if (!user.getMobile().isEmpty()) {
				boundPhone = user.getMobile();
				accountEdit.setText(ActivityHelper.maskPhoneNumber(user.getMobile()));
			} else {
				accountEdit.setText(user.getLoginName());
			}
			if (!user.getPassword().isEmpty()) {
				pwdEdit.setText(CodecUtil.decodePassword(user.getPassword()));
			}

			// Scrolls the dropdown back to the top after a pick.
			ScrollView sv = this.findView(ScrollView.class, ActivityHelper
					.getIdResId("niuviewid_mScrollerView_act_login_menu"));
			if (ValidationUtil.isNotNull(sv)) {
				sv.scrollTo(0, 0);
			}
		}
		currentUser = user;
	}

	/**
	 * Autonym "1" is optional verification: a tip dialog lets the player enter the game, or verify
	 * now, and skipping from the identity dialog still completes the login. Autonym "2" is forced:
	 * leaving the identity dialog asks for confirmation and then logs out, so only a successful
	 * verification completes the login. Every path that completes the login broadcasts, starts the
	 * check timer, reports onIdVerifyFinished and finishes this activity.
	 */
	private void handleVerifyId(UserInfo userInfo, final boolean result) {
		if (AccountManager.getInstance().getAutonym().equals("1")) {
			confirmDialog = new ConfirmDialog(
					WeltatraGameLoginActivity.this,
					ActivityHelper.getString(ActivityHelper
							.getStringResId("niustring_account_verify_id_tip2")),
					ActivityHelper.getString(ActivityHelper
							.getStringResId("niustring_btn_get_into_game")),
					ActivityHelper.getString(ActivityHelper
							.getStringResId("niustring_account_title_verify_id")),
					new ConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onClick(View view) {
							int viewId = view.getId();
							if (ActivityHelper
									.getIdResId("niuviewid_dialog_btn_sure") == viewId) {
								ActivityHelper.sendLoginSuccessBroadcast(
										result, 17,
										WeltatraGameLoginActivity.this, flag);
								WeltatraGame.getInstance().startCheckTime();
								ActivityBroadcaster.onIdVerifyFinished(WeltatraGameLoginActivity.this);
								confirmDialog.dismiss();
								finish();
							}

							if (ActivityHelper
									.getIdResId("niuviewid_dialog_btn_cannel") == viewId) {
								confirmDialog.dismiss();
								// 实名认证弹窗
								verifyIdDialog = new IdentityVerifyDialog(
										WeltatraGameLoginActivity.this,
										false,
										new IdentityVerifyDialog.ViewClickCallback() {
											@Override
											public void onViewClicked(View view) {
												if (ActivityHelper
														.getIdResId("niuviewid_mLeftView_view_titlebar") == view.getId()
														|| ActivityHelper
																.getIdResId("niuviewid_btn_verify_id_nexttime") == view.getId()) {
													ActivityHelper
															.sendLoginSuccessBroadcast(
																	result,
																	17,
																	WeltatraGameLoginActivity.this,
																	flag);
													WeltatraGame.getInstance()
															.startCheckTime();
													ActivityBroadcaster.onIdVerifyFinished(WeltatraGameLoginActivity.this);
													verifyIdDialog.dismiss();
													finish();
												}
											}
										},
										new IdentityVerifyDialog.VerifiedCallback() {
											@Override
											public void onVerified(
													boolean success) {
												if (success) {
													ActivityBroadcaster.onIdVerifyFinished(WeltatraGameLoginActivity.this);
													ActivityHelper
															.sendLoginSuccessBroadcast(
																	result,
																	17,
																	WeltatraGameLoginActivity.this,
																	flag);
													WeltatraGame.getInstance()
															.startCheckTime();
													verifyIdDialog.dismiss();
													finish();
												}
											}
										});
								verifyIdDialog.show();
							}
						}
					});
			confirmDialog.show();
		}

		if (AccountManager.getInstance().getAutonym().equals("2")) {// 强制认证
			// 实名认证弹窗
			verifyIdDialog = new IdentityVerifyDialog(
					WeltatraGameLoginActivity.this, false,
					new IdentityVerifyDialog.ViewClickCallback() {
						@Override
						public void onViewClicked(View view) {
							if (ActivityHelper
									.getIdResId("niuviewid_mLeftView_view_titlebar") == view
									.getId()
									|| ActivityHelper
											.getIdResId("niuviewid_btn_verify_id_nexttime") == view
											.getId()) {
								confirmDialog = new ConfirmDialog(
										WeltatraGameLoginActivity.this,
										ActivityHelper
												.getString(ActivityHelper
														.getStringResId("niustring_account_verify_id_tip1")),
										ActivityHelper
												.getString(ActivityHelper
														.getStringResId("niustring_menu_text_changeaccount")),
										ActivityHelper
												.getString(ActivityHelper
														.getStringResId("niustring_account_title_verify_id")),
										2,
										new ConfirmDialog.ConfirmDialogListener() {
											@Override
											public void onClick(View view) {
												int viewId = view.getId();
												if (ActivityHelper
														.getIdResId("niuviewid_dialog_btn_cannel") == viewId) {
													// Cancelling the logout prompt shows the identity
													// dialog again, since it was dismissed when this
													// prompt opened.
													verifyIdDialog.show();
													confirmDialog.dismiss();
												}

												if (ActivityHelper
														.getIdResId("niuviewid_dialog_btn_sure") == viewId) {
													verifyIdDialog.dismiss();
													confirmDialog.dismiss();
													// Confirming logs out with a listener that ignores
													// the result and closes this activity without a
													// login broadcast.
													WeltatraGame
															.getInstance()
															.logout(WeltatraGameLoginActivity.this,
																	new OnProcessListener() {
																		@Override
																		public void finishProcess(
																				int code,
																				Bundle extra) {

																		}
																	});
													finish();
												}
											}
										});
								confirmDialog.show();
								verifyIdDialog.dismiss();
							}
						}
					},
					new IdentityVerifyDialog.VerifiedCallback() {
						@Override
						public void onVerified(boolean success) {
							if (success) {
								ActivityBroadcaster.onIdVerifyFinished(WeltatraGameLoginActivity.this);
								ActivityHelper.sendLoginSuccessBroadcast(
										result, 17,
										WeltatraGameLoginActivity.this, flag);
								WeltatraGame.getInstance().startCheckTime();
								verifyIdDialog.dismiss();
								finish();
							}
						}
					});
			verifyIdDialog.show();
		}
	}

	/**
	 * 游客登录
	 */
	private void guestLogin(String password) {
		// Guest registration sends only the MD5 of the password to the phone-check URL. The reply
		// comes back as message 106 with arg1 136 and the plain password in param3, and then
		// "isRegister" is stored as "Guest".
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			MessageSender.sendMessage(loginHandler, 102); // show dialog
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", CodecUtil
					.encode(CodecUtil.md5(password))));

			new GetRequest(ApiUrls.getInstance()
					.getPhoneCheckUrl(), params, RequestParamBuilder
					.buildQueryString(), new ResultCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					MessageSender.sendMessage(loginHandler, 103); // remove
																	// dialog
					// 处理下 发送Handler到另外一callback
					Message msg = loginHandler.obtainMessage();
					msg.what = 106;
					msg.obj = jsonObj;
					msg.arg1 = 136;
					Bundle bundle = new Bundle();
					bundle.putString("param3", password); // 密码
					msg.setData(bundle);
					loginHandler.sendMessage(msg);
					PreferenceStore.getInstance().putString("isRegister",
							"Guest");
				}

				@Override
				public void onError() {
					MessageSender.sendMessage(loginHandler, 103); // remove
																	// dialog
				}
			});
		} else {
			ActivityHelper.showToast(ActivityHelper
					.getStringResId("niustring_hint_has_not_network"),
					new Object[0]);
		}
	}

	/**
	 * 查询手机号注册状态
	 */
	private void queryPhoneStatus(String phone, final int phoneMode) {
		// Sends no progress messages and has an empty onError. Without a network, or when the
		// request fails, the tap produces no visible response.
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", CodecUtil
					.encode(phone)));
			new GetRequest(ApiUrls.getInstance()
					.getPhoneVerifyUrl(), params, RequestParamBuilder
					.buildQueryString(), new ResultCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					// 处理下 发送Handler到另外一callback
					Message msg = loginHandler.obtainMessage();
					msg.what = 132;// 手机或账号登录状态
					msg.obj = jsonObj;
					msg.arg1 = phoneMode;
					msg.setData(new Bundle());
					loginHandler.sendMessage(msg);
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	/**
	 * 根据手机号注册
	 */
	private void registerByPhone(String account, String verify, String pwd) {
		// Sends the account, the verify code and the MD5 password. The reply comes back as 106
		// with registerRequestCode, so welcome text index 0 is used, and "isRegister" is set to
		// "Phone".
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			MessageSender.sendMessage(loginHandler, 102);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account", CodecUtil
					.encode(account)));
			params.add(new BasicNameValuePair("verifycode", CodecUtil
					.encode(verify)));
			params.add(new BasicNameValuePair("password", CodecUtil
					.encode(CodecUtil.md5(pwd))));

			new GetRequest(ApiUrls.getInstance()
					.getRegisterUrl(), params, RequestParamBuilder
					.buildQueryString(), new ResultCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					MessageSender.sendMessage(loginHandler, 103);
					// 处理下 发送Handler到另外一callback
					Message msg = loginHandler.obtainMessage();
					msg.what = 106;
					msg.obj = jsonObj;
					msg.arg1 = registerRequestCode;
					Bundle bundle = new Bundle();
					bundle.putString("param3", pwd); // 密码
					msg.setData(bundle);
					loginHandler.sendMessage(msg);
					PreferenceStore.getInstance().putString("isRegister",
							"Phone");
				}

				@Override
				public void onError() {
					MessageSender.sendMessage(loginHandler, 103);
				}
			});
		} else {
			ActivityHelper.showToast(ActivityHelper
					.getStringResId("niustring_hint_has_not_network"),
					new Object[0]);
		}
	}

	/**
	 * 切换显示的页面
	 */
	private void showPage(int mode) {
		// All pages are hidden first, so a mode that matches none of the checks leaves the screen
		// blank. Returning to MODE_CHOOSE_WAY also hides the dropdown and clears the guest
		// password and phone input boxes.
		chooseWayPage.setVisibility(View.GONE);
		fastGamePage.setVisibility(View.GONE);
		fastRegisterResultPage.setVisibility(View.GONE);
		phoneInputPage.setVisibility(View.GONE);
		phoneRegisterPage.setVisibility(View.GONE);
		phoneLoginPage.setVisibility(View.GONE);
		accountLoginPage.setVisibility(View.GONE);
		registerAccountPage.setVisibility(View.GONE);
		if (MODE_CHOOSE_WAY == mode) {
			menuScrollView.setVisibility(View.GONE);
			fastRegisterPwdEdit.setText("");
			phoneInputEdit.setText("");
			chooseWayPage.setVisibility(View.VISIBLE);
		}
		if (MODE_FAST_GAME == mode) {
			fastGamePage.setVisibility(View.VISIBLE);
		}
		if (MODE_REGISTER_FAST_RESULT == mode) {
			fastRegisterResultPage.setVisibility(View.VISIBLE);
		}
		if (MODE_PHONE_INPUT == mode) {
			phoneInputPage.setVisibility(View.VISIBLE);
		}
		if (MODE_PHONE_REGISTER_RESULT == mode) {
			phoneRegisterPage.setVisibility(View.VISIBLE);
		}
		if (MODE_PHONE_LOGIN == mode) {
			phoneLoginPage.setVisibility(View.VISIBLE);
		}
		if (MODE_ACCOUNT_LOGIN == mode) {
			accountLoginPage.setVisibility(View.VISIBLE);
		}
		if (MODE_REGISTER_ACCOUNT == mode) {
			registerAccountPage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode(String mode, final int viewId) {
		// The number comes from the box that belongs to the tapped button. An unknown id leaves it
		// empty, which fails the format check. The 120000 ms countdown with 1000 ms ticks starts
		// before the request so the buttons lock at once, and the reply is posted as message 125.
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			String tagAccount = "";
			if (viewId == ActivityHelper
					.getIdResId("niuviewid_btn_get_register_account_verify_code")) {
				tagAccount = registerPhoneEdit.getText().toString().trim();
			} else if (viewId == ActivityHelper
					.getIdResId("niuviewid_btn_get_register_verify_code")) {
				tagAccount = registerPhoneText.getText().toString().trim();
			} else if (viewId == ActivityHelper
					.getIdResId("niuviewid_btn_get_login_verify_code")) {
				tagAccount = loginPhoneText.getText().toString()
						.trim();
			}

			if (tagAccount.equals("")
					|| !ValidationUtil.isPhoneNumber(tagAccount)) {
				ActivityHelper.showToast(
						ActivityHelper
								.getStringResId("niustring_hint_phone_num_format"),
						new Object[0]);
				return;
			}
			countDownTimer = new VerifyCodeCountDownTimer(120 * 1000, 1000);
			countDownTimer.start();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", CodecUtil
					.encode(tagAccount)));
			new GetRequest(ApiUrls.getInstance()
					.getPhoneCodeUrl(), params, RequestParamBuilder
					.buildQueryString(), new ResultCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					// 处理下 发送Handler到另外一callback
					Message msg = loginHandler.obtainMessage();
					msg.what = 125;
					msg.obj = jsonObj;
					loginHandler.sendMessage(msg);
				}

				@Override
				public void onError() {
				}
			});
		} else {
			ActivityHelper.showToast(ActivityHelper
					.getString(ActivityHelper
							.getStringResId("niustring_hint_has_not_network")));
		}

	}

	/**
	 * 确认是否删除账号
	 *
	 * @param user
	 */
	private void confirmDeleteUser(final UserInfo user) {
		// The prompt names the account by its masked mobile, or by its login name when it has
		// none. Confirming posts 114, removes the entry through removeUser and then posts 115.
		String value = String
				.format(ActivityHelper
						.getString(ActivityHelper
								.getStringResId("niustring_hint_comfirm_deleteaccount")),
						ValidationUtil.isEmpty(user.getMobile()) ? user
								.getLoginName() : ActivityHelper.maskPhoneNumber(user
								.getMobile()));
		if (ValidationUtil.isNotNull(user)) {
			confirmDialog = new ConfirmDialog(WeltatraGameLoginActivity.this,
					value, ActivityHelper.getString(ActivityHelper
							.getStringResId("niustring_btn_confirm")),
					ActivityHelper.getString(ActivityHelper
							.getStringResId("niustring_btn_cancel")),
					new ConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onClick(View view) {
							int viewId = view.getId();
							if (ActivityHelper
									.getIdResId("niuviewid_dialog_btn_cannel") == viewId) {
								confirmDialog.dismiss();
							}

							if (ActivityHelper
									.getIdResId("niuviewid_dialog_btn_sure") == viewId) {
								MessageSender.sendMessage(loginHandler,
										114);
								removeUser(user);
								MessageSender.sendMessage(loginHandler,
										115);
								confirmDialog.dismiss();
							}
						}
					});
			confirmDialog.show();
		}
	}

	/**
	 * 账号密码登录
	 */
	private void loginWithAccount(UserInfo user) {
		// The account comes from the edit box and not from the user argument.
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			String account = accountEdit.getText().toString().trim();
			// When a history phone is bound and the box still shows exactly the masked form of
			// boundPhone, the real number is sent. Any other text with an asterisk is refused, so
			// a partly edited mask never reaches the server.
			if (ValidationUtil.isNotEmpty(boundPhone)) {
				// 输入框显示的是打码后的手机号时使用原手机号
				if (account.contains("****")
						&& ActivityHelper.maskPhoneNumber(boundPhone).equals(account)) {
					account = boundPhone;
				} else if (account.contains("*")) {
					ActivityHelper
							.showToast(
									ActivityHelper
											.getStringResId("niustring_plesae_input_account"),
									new Object[0]);
					return;
				}
			}
			String pwd = pwdEdit.getText().toString().trim();
			if (!account.equals("") && !ValidationUtil.isEmpty(account)) {
				// The length check is inclusive on both ends, so 6 to 12 characters are accepted,
				// matching loginWithPhone and registerByPhoneCode.
				if (pwd.length() >= 6 && pwd.length() <= 12) {
					loginByAccount(account, pwd, "");
				} else {
					ActivityHelper
							.showToast(
									ActivityHelper
											.getStringResId("niustring_hint_password_length"),
									new Object[0]);
				}
			} else {
				ActivityHelper
						.showToast(
								ActivityHelper
										.getStringResId("niustring_plesae_input_phone_or_nickname"),
								new Object[0]);
			}
		} else {
			ActivityHelper
					.showToast(
							ActivityHelper
									.getStringResId("niustring_hint_has_not_network"),
							new Object[0]);
		}
	}

	private void prepareLayout() {
	}

	/**
	 * 渠道配置时自动游客登录
	 */
	private void autoGuestLogin() {
		// Runs only when the NNCHANNEL_ISTG meta value is "YES". The first 8 characters of the
		// sid, otherwise of the IMEI, become the string passed to guestLogin as its password.
		// Example: with neither available and a seconds count of 987654321, the result is
		// "n9876543". A sid or IMEI shorter than eight characters makes substring throw.
		if (ActivityHelper.getMetaData(this, "NNCHANNEL_ISTG").equals("YES")) {
			String shortId = RequestParamBuilder.getSid();
			String guestName = "";
			if (ValidationUtil.isNotEmpty(shortId)) {
				guestName = shortId.substring(0, 8);
			} else {
				guestName = DeviceIdentifiers.getImei();
			}
			if (ValidationUtil.isNotEmpty(guestName)) {
				guestName = guestName.substring(0, 8);
			} else {
				guestName = ("n" + System.currentTimeMillis() / 1000)
						.substring(0, 8);
			}
			// 直接登录
			guestLogin(guestName);
		}
	}

	/**
	 * Looks up every view by resource name. Channel meta values then hide the guest entry or
	 * switch the screen to account-only mode before the click listeners are registered.
	 */
	private void findViews() {
		chooseWayPage = this.findView(LinearLayout.class,
				ActivityHelper
						.getIdResId("niuviewid_lin_choose_login_way_page"));
		fastGamePage = this.findView(LinearLayout.class,
				ActivityHelper
						.getIdResId("niuviewid_lin_login_game_fast_page"));
		fastRegisterResultPage = this.findView(
				LinearLayout.class, ActivityHelper
						.getIdResId("niuviewid_lin_register_fast_result_page"));
		phoneInputPage = this
				.findView(
						LinearLayout.class,
						ActivityHelper
								.getIdResId("niuviewid_lin_login_input_phone_page"));
		phoneRegisterPage = this
				.findView(
						LinearLayout.class,
						ActivityHelper
								.getIdResId("niuviewid_lin_login_phone_register_page"));
		phoneLoginPage = this
				.findView(
						LinearLayout.class,
						ActivityHelper
								.getIdResId("niuviewid_lin_login_input_pwd_or_verifycode_page"));
		accountLoginPage = this.findView(
				RelativeLayout.class, ActivityHelper
						.getIdResId("niuviewid_rel_login_account_page"));
		registerAccountPage = this.findView(LinearLayout.class,
				ActivityHelper
						.getIdResId("niuviewid_lin_register_account_page"));
		fastRegisterPwdEdit = this
				.findView(
						EditText.class,
						ActivityHelper
								.getIdResId("niuviewid_edt_register_fast_setpwd"));
		fastRegisterAgreeBox = this
				.findView(
						CheckBox.class,
						ActivityHelper
								.getIdResId("niuviewid_mAgreeView_register_fast_chb"));
		fastRegisterAccountText = this.findView(TextView.class,
				ActivityHelper
						.getIdResId("niuviewid_edt_input_register_fast_account"));
		fastRegisterPwdText = this
				.findView(
						TextView.class,
						ActivityHelper
								.getIdResId("niuviewid_edt_register_fast_pwd"));
		registerResultTip = this
				.findView(TextView.class,
						ActivityHelper
								.getIdResId("niuviewid_txv_reg_result_tip"));
		phoneInputEdit = this
				.findView(
						EditText.class,
						ActivityHelper
								.getIdResId("niuviewid_edt_input_phone_num"));
		registerPhoneText = this.findView(
				TextView.class,
				ActivityHelper.getIdResId("niuviewid_txv_phone_number"));
		registerCodeEdit = this
				.findView(
						EditText.class,
						ActivityHelper
								.getIdResId("niuviewid_edt_input_register_verify_code"));
		registerCodeButton = this.findView(Button.class,
				ActivityHelper
						.getIdResId("niuviewid_btn_get_register_verify_code"));
		registerPhoneAgreeBox = this
				.findView(
						CheckBox.class,
						ActivityHelper
								.getIdResId("niuviewid_mAgreeView_register_phone_chb"));
		loginPhoneText = this.findView(TextView.class,
				ActivityHelper
						.getIdResId("niuviewid_txv_login_phone_number"));
		verifyLoginTab = this
				.findView(
						TextView.class,
						ActivityHelper
								.getIdResId("niuviewid_txv_phone_login_with_verify"));
		pwdLoginTab = this
				.findView(
						TextView.class,
						ActivityHelper
								.getIdResId("niuviewid_txv_phone_login_with_pwd"));
		verifyCodeLoginLayout = this.findView(
				LinearLayout.class,
				ActivityHelper.getIdResId("niuviewid_lin_login_with_verifycode"));
		pwdLoginLayout = this.findView(LinearLayout.class,
				ActivityHelper.getIdResId("niuviewid_lin_login_with_pwd"));
		loginCodeButton = this
				.findView(
						Button.class,
						ActivityHelper
								.getIdResId("niuviewid_btn_get_login_verify_code"));
		loginCodeEdit = this
				.findView(
						EditText.class,
						ActivityHelper
								.getIdResId("niuviewid_edt_input_verify_code_login"));
		loginPhonePwdEdit = this
				.findView(EditText.class, ActivityHelper
						.getIdResId("niuviewid_edt_input_phone_login_pwd"));
		accountEdit = this.findView(EditText.class, ActivityHelper
				.getIdResId("niuviewid_edt_account_login_account"));
		pwdEdit = this.findView(EditText.class, ActivityHelper
				.getIdResId("niuviewid_edt_account_login_pwd"));
		menuScrollView = this.findView(ScrollView.class,
				ActivityHelper
						.getIdResId("niuviewid_mScrollerView_act_login_menu"));
		userListView = this
				.findView(
						WeltatraGameUserListView.class,
						ActivityHelper
								.getIdResId("niuviewid_mUserListView_act_login_menu"));
		registerPhoneEdit = this
				.findView(EditText.class, ActivityHelper
						.getIdResId("niuviewid_edt_account_register_phone"));
		accountRegisterCodeEdit = this
				.findView(
						EditText.class,
						ActivityHelper
								.getIdResId("niuviewid_edt_input_verify_code_register"));
		phoneLoginPwdEdit = this.findView(EditText.class, ActivityHelper
				.getIdResId("niuviewid_edt_phone_login_pwd"));
		accountRegisterCodeButton = this
				.findView(
						Button.class,
						ActivityHelper
								.getIdResId("niuviewid_btn_get_register_account_verify_code"));
		accountRegisterAgreeBox = this
				.findView(
						CheckBox.class,
						ActivityHelper
								.getIdResId("niuviewid_mAgreeView_register_phone_chb2"));

		if (ActivityHelper.getMetaData(this, "NNCHANNEL_ISHIDGUEST").equals(
				"YES")) {
			this.findView(LinearLayout.class, ActivityHelper
					.getIdResId("niuviewid_lin_choose_fast_game")).setVisibility(View.GONE);
		}

		// Pressing delete on a box that shows a masked number clears the whole box and boundPhone,
		// so the mask can never be partly edited. Returning false lets the key go on to normal
		// handling.
		accountEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					String tempContent = accountEdit.getText().toString()
							.trim();
					if (tempContent.contains("*")) {
						accountEdit.setText("");
						boundPhone = "";
					}
				}
				return false;
			}
		});
		// 必须绑定手机号
		if (ActivityHelper.getMetaData(this, "IS_MUST_BIND_TEL").toLowerCase()
				.equals("yes")) {
			this.findView(LinearLayout.class, ActivityHelper
					.getIdResId("niuviewid_lin_choose_fast_game")).setVisibility(View.GONE);
			this.findView(TextView.class,
							ActivityHelper.getIdResId("niuviewid_txv_goto_register"))
					.setVisibility(View.GONE);
			this.findView(ImageButton.class, ActivityHelper
					.getIdResId("niuviewid_imb_goto_choose_page1"))
					.setVisibility(View.GONE);
			this.findView(ImageButton.class, ActivityHelper
					.getIdResId("niuviewid_imb_goto_choose_page2"))
					.setVisibility(View.GONE);
			this.findView(ImageButton.class, ActivityHelper
					.getIdResId("niuviewid_imb_goto_choose_page3"))
					.setVisibility(View.GONE);
			this.findView(TextView.class,
					ActivityHelper.getIdResId("niuviewid_txv_forget_pwd"))
					.setClickable(false);
			this.findView(TextView.class, ActivityHelper
					.getIdResId("niuviewid_txv_forget_pwd"))
					.setText("客服"
							+ ActivityHelper.getMetaData(this,
									"NN_KEFU_QQORWX"));
			showPage(MODE_ACCOUNT_LOGIN);
		}
		// Only ids listed here reach onClick. Forget-password is still registered in must-bind
		// mode, so onClick checks that mode again and returns early.
		setClickListeners(this, ActivityHelper
				.getIdResId("niuviewid_lin_choose_fast_game"), ActivityHelper
				.getIdResId("niuviewid_lin_choose_phone_login"), ActivityHelper
				.getIdResId("niuviewid_rel_choose_account_login"), ActivityHelper
				.getIdResId("niuviewid_imb_goto_choose_page1"), ActivityHelper
				.getIdResId("niuviewid_imb_goto_choose_page2"), ActivityHelper
				.getIdResId("niuviewid_imb_goto_choose_page3"), ActivityHelper
				.getIdResId("niuviewid_imb_goto_input_phone"), ActivityHelper
				.getIdResId("niuviewid_imb_goto_input_phone2"), ActivityHelper
				.getIdResId("niuviewid_imb_goto_account_login"), ActivityHelper
				.getIdResId("niuviewid_mAgreeView_register_fast_btn"),
				ActivityHelper
						.getIdResId("niuviewid_mAgreeView_register_phone_btn"),
				ActivityHelper
						.getIdResId("niuviewid_mAgreeView_register_phone_btn2"),
				ActivityHelper.getIdResId("niuviewid_btn_setpwd_nextstep"),
				ActivityHelper.getIdResId("niuviewid_btn_goto_bind"),
				ActivityHelper.getIdResId("niuviewid_btn_goto_game"),
				ActivityHelper.getIdResId("niuviewid_btn_input_phone_nextstep"),
				ActivityHelper
						.getIdResId("niuviewid_btn_register_and_login_phone"),
				ActivityHelper.getIdResId("niuviewid_btn_get_register_verify_code"),
				ActivityHelper.getIdResId("niuviewid_btn_login_phone"),
				ActivityHelper
						.getIdResId("niuviewid_txv_phone_login_with_verify"),
				ActivityHelper.getIdResId("niuviewid_txv_phone_login_with_pwd"),
				ActivityHelper.getIdResId("niuviewid_btn_get_login_verify_code"),
				ActivityHelper.getIdResId("niuviewid_btn_login_account"),
				ActivityHelper.getIdResId("niuviewid_txv_forget_pwd"),
				ActivityHelper.getIdResId("niuviewid_txv_goto_register"),
				ActivityHelper.getIdResId("niuviewid_act_login_menu_imb_showlist"),
				ActivityHelper
						.getIdResId("niuviewid_btn_register_and_login_account"),
				ActivityHelper
						.getIdResId("niuviewid_btn_get_register_account_verify_code"));
	}

	private void showRandomDialog() {
		// Picks the check by the parity of the current second, so the two dialog types alternate
		// roughly at random. Example: second 7 is odd and gives the image dialog, and second 8
		// gives the slide dialog.
		int i = (int) (System.currentTimeMillis() / 1000);
		if (i % 2 == 1) {
			new ImageVerifyDialog(this).show();
		} else {
			new ScrollVerifyDialog(this).show();
		}
	}

	/**
	 * 登录方式--手机号
	 */
	private void loginWithPhone() {
		String phone = loginPhoneText.getText().toString().trim();
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			// isShown tells which tab layout is visible. With password login the password must be
			// 6 to 12 characters, and with code login the code only has to be non-empty.
			if (pwdLoginLayout.isShown()) {
				String pwd = loginPhonePwdEdit.getText().toString().trim();
				if (ValidationUtil.isEmpty(pwd)) {
					ActivityHelper
							.showToast(
									ActivityHelper
											.getStringResId("niustring_text_edt_tip_password"),
									new Object[0]);
				} else {
					if (pwd.length() < 6 || pwd.length() > 12) {
						ActivityHelper
								.showToast(
										ActivityHelper
												.getStringResId("niustring_hint_password_length"),
										new Object[0]);
					} else {
						loginByAccount(phone, pwd, "");
					}
				}
			} else {
				String code = loginCodeEdit.getText().toString().trim();
				if (ValidationUtil.isEmpty(code)) {
					ActivityHelper
							.showToast(
									ActivityHelper
											.getStringResId("niustring_please_input_verify_msg"),
									new Object[0]);
				} else {
					loginByAccount(phone, "", code);
				}
			}

		} else {
			ActivityHelper
					.showToast(
							ActivityHelper
									.getStringResId("niustring_hint_has_not_network"),
							new Object[0]);
		}
	}

	/**
	 * 注册方式--注册手机号并直接登录
	 */
	private void registerByPhoneCode() {
		// Any empty field makes this return without a toast. After that come the phone format, a
		// password length of 6 to 12 and the agreement box, and the first failure shows its toast
		// and stops.
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			String phone = registerPhoneEdit.getText().toString().trim();
			String code = accountRegisterCodeEdit.getText().toString().trim();
			String pwd = phoneLoginPwdEdit.getText().toString().trim();

			if (phone.equals("") || code.equals("") || pwd.equals("")) {
				return;
			}

			if (!ValidationUtil.isPhoneNumber(phone)) {
				ActivityHelper
						.showToast(
								ActivityHelper
										.getStringResId("niustring_hint_phone_num_format"),
								new Object[0]);
				return;
			}

			if (pwd.length() < 6 || pwd.length() > 12) {
				ActivityHelper.showToast(
						ActivityHelper
								.getStringResId("niustring_hint_password_length"),
						new Object[0]);
				return;
			}

			if (!accountRegisterAgreeBox.isChecked()) {
				ActivityHelper
						.showToast(
								ActivityHelper
										.getStringResId("niustring_hint_agree_clause"),
								new Object[0]);
				return;
			}

			registerByPhone(phone, code, pwd);
		} else {
			ActivityHelper
					.showToast(
							ActivityHelper
									.getStringResId("niustring_hint_has_not_network"),
							new Object[0]);
		}
	}

	/**
	 * 注册方式--游客注册，一键完成
	 */
	private void setFastPassword() {
		// Checks the guest password in order: not empty, 6 to 12 characters, agreement box
		// checked. Only then does it call guestLogin.
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			String password = fastRegisterPwdEdit.getText().toString().trim();
			if (password.equals("")) {
				ActivityHelper
						.showToast(
								ActivityHelper
										.getStringResId("niustring_text_set_tip_password"),
								new Object[0]);
			} else {
				if (password.length() < 6 || password.length() > 12) {
					ActivityHelper
							.showToast(
									ActivityHelper
											.getStringResId("niustring_hint_password_length"),
									new Object[0]);
				} else {
					if (!fastRegisterAgreeBox.isChecked()) {
						ActivityHelper
								.showToast(
										ActivityHelper
												.getStringResId("niustring_hint_agree_clause"),
										new Object[0]);
					} else {
						guestLogin(password);
					}
				}
			}
		} else {
			ActivityHelper
					.showToast(
							ActivityHelper
									.getStringResId("niustring_hint_has_not_network"),
							new Object[0]);
		}
	}

	/**
	 * 注册方式--手机号验证码注册
	 */
	private void registerByAccount() {
		// 获取用户输入信息
		String phone = registerPhoneText.getText().toString().trim();
		// The number was already checked on the input page before registerPhoneText was filled.
		// Only the code and the agreement box are checked here, both before the network check.
		String verifyCode = registerCodeEdit.getText().toString().trim();
		if (ValidationUtil.isEmpty(verifyCode)) {
			ActivityHelper
					.showToast(
							ActivityHelper
									.getStringResId("niustring_please_input_verify_msg"),
							new Object[0]);
			return;
		}
		if (!registerPhoneAgreeBox.isChecked()) {
			ActivityHelper
					.showToast(
							ActivityHelper
									.getStringResId("niustring_hint_agree_clause"),
							new Object[0]);
			return;
		}
		// 调取接口
		if (NetworkUtil.isNetworkAvailable(WeltatraGameLoginActivity.this)) {
			MessageSender.sendMessage(loginHandler, 102); // show dialog
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account", CodecUtil
					.encode(phone)));
			params.add(new BasicNameValuePair("verifycode", CodecUtil
					.encode(verifyCode)));

			// No password is sent. The message posted below carries no bundle, so the 106 branch
			// stores the encoding of an empty password for this user.
			new GetRequest(ApiUrls.getInstance()
					.getRegisterUrl(), params, RequestParamBuilder
					.buildQueryString(), new ResultCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					MessageSender.sendMessage(loginHandler, 103); // remove
																	// dialog

					Message msg = loginHandler.obtainMessage();
					msg.what = 106;
					msg.obj = jsonObj;
					msg.arg1 = registerRequestCode;
					loginHandler.sendMessage(msg);
					PreferenceStore.getInstance().putString("isRegister",
							"Phone");
				}

				@Override
				public void onError() {
					MessageSender.sendMessage(loginHandler, 103); // remove
																	// dialog
				}
			});
		} else {
			ActivityHelper
					.showToast(
							ActivityHelper
									.getStringResId("niustring_hint_has_not_network"),
							new Object[0]);
		}
	}

	/**
	 * 跳转绑定手机号页面
	 */
	private void gotoBindPhone() {
		// Opens the bind-phone screen with the orientation, the launch flag and WELTATRA_TYPE 1.
		// This activity stays open, and onRestart shows the float window again on return.
		Intent intent = new Intent(this, WeltatraGameBindSafePhoneActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
		bundle.putString("APPAAME_flag", flag);
		intent.putExtra("WELTATRA_TYPE", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 进入游戏按钮
	 */
	private void gotoGame() {
		// The pending guest user is saved again with its password encoded, and then the normal
		// login success flow runs. The plain password is cleared afterwards.
		pendingLoginUser.setPassword(CodecUtil.encodePassword(pendingPassword));
		boolean result = AccountManager.getInstance().switchUser(
				pendingLoginUser);
		onLoginSuccess(pendingLoginUser, result);
		pendingPassword = "";
	}

	/**
	 * 隐藏历史账号列表
	 */
	private void hideMenu() {
		// Looks up the scroll view again instead of using the field, and acts only when the
		// dropdown is open.
		ScrollView menuScrollView = this.findView(ScrollView.class,
				ActivityHelper
						.getIdResId("niuviewid_mScrollerView_act_login_menu"));
		if (!menuHidden) {
			menuScrollView.setVisibility(View.GONE);
			menuHidden = true;
		}
	}

	/**
	 * 跳转忘记密码页面
	 */
	private void gotoForgetPassword() {
		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION",
				WeltatraGameLoginActivity.this.screenOrientation);
		// Opens the forgot-password screen with request code 4. onActivityResult only calls super,
		// so the result is not used.
		bundle.putInt("APPAAME_title", 12);
		bundle.putString("APPAAME_flag", flag);
		Intent nextIntent = new Intent(
				WeltatraGameLoginActivity.this, WeltatraGameForgetPasswordActivity.class);
		nextIntent.putExtras(bundle);
		startActivityForResult(nextIntent, 4);
	}

	@Override
	protected void initViews() {
		// Read username information from AccountManager
		userList = AccountManager.getInstance().getSortedUserList();
		this.findViews();
		accountEdit.setOnTouchListener(hideMenuTouchListener);
		setupUserList(userList);

		// 有历史账号时显示账号登录页面，否则显示登录方式选择页面
		if (ValidationUtil.isNotEmpty(userList)) {
			fillAccountFields(userList.get(0));
			showPage(MODE_ACCOUNT_LOGIN);
		} else {
			if (ActivityHelper.getMetaData(this, "IS_MUST_BIND_TEL")
					.toLowerCase().equals("yes")) {
				showPage(MODE_ACCOUNT_LOGIN);
			} else {
				showPage(MODE_CHOOSE_WAY);
				autoGuestLogin();
			}
		}

		// On Android 6 and later this block only writes a debug log and requests no permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				LogUtils.d(TAG, "判断是否有读取权限");
			} catch (Exception e) {
				LogUtils.d(TAG, "判断是否有读取权限失败");

				e.printStackTrace();
			}

		}
	}

	/**
	 * 将用户从账户列表中移除
	 *
	 * @param user
	 */
	public void removeUser(UserInfo user) {
		// Removes the first entry whose user id matches and passes the removed user to
		// AccountManager.recordLogin. It hides the dropdown once the list is empty and rebinds the
		// list view. A null user or an empty list does nothing.
		if (ValidationUtil.isNotEmpty(userList) && ValidationUtil.isNotNull(user)) {
			for (int index = 0; index < userList.size(); index++) {
				UserInfo u = userList.get(index);
				if (ValidationUtil.isNotNull(u)
						&& user.getUserId().equals(u.getUserId())) {
					userList.remove(index);
					AccountManager.getInstance().recordLogin(user);
					if (!ValidationUtil.isNotEmpty(userList)) {
						menuScrollView.setVisibility(View.GONE);
						menuHidden = true;
					}
					setupUserList(userList);
					break;
				}
			}
		}
	}

	@Override
	int getMenuType() {
		// Default is 12. When extraParam is empty, a flag of "flag_menu" or "flag_manual_menu"
		// gives 11, and otherwise a tipFlag of "1" gives 13.
		int menuType = 12;
		if (!ValidationUtil.isNotEmpty(extraParam)) {
			if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
				menuType = 11;
			} else if ("1".equals(tipFlag)) {
				menuType = 13;
			}
		}
		return menuType;
	}

	@Override
	int getRightMenuType() {
		return 23;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does not call super, so the back key does not close the login screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {
		// The base class handles its own ids first. The page navigation checks are independent
		// ifs, and from the agreement buttons on, a single else-if chain handles the actions.
		super.onClick(view);

		// 返回登录方式页
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_imb_goto_choose_page1")
				|| view.getId() == ActivityHelper
						.getIdResId("niuviewid_imb_goto_choose_page2")
				|| view.getId() == ActivityHelper
						.getIdResId("niuviewid_imb_goto_choose_page3")) {
			showPage(MODE_CHOOSE_WAY);
		}

		// 一键游戏
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_lin_choose_fast_game")) {
			showPage(MODE_FAST_GAME);
		}

		// 手机号登录
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_lin_choose_phone_login")) {
			showPage(MODE_PHONE_INPUT);
		}

		// 账号登录
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_rel_choose_account_login")) {
			showPage(MODE_ACCOUNT_LOGIN);
		}

		// 返回输入手机号页
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_imb_goto_input_phone")
				|| view.getId() == ActivityHelper
						.getIdResId("niuviewid_imb_goto_input_phone2")) {
			showPage(MODE_PHONE_INPUT);
		}

		// 返回账号登录页
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_imb_goto_account_login")) {
			showPage(MODE_ACCOUNT_LOGIN);
		}

		// 跳转至注册账户页面
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_txv_goto_register")) {
			showPage(MODE_REGISTER_ACCOUNT);
		}

		// 忘记密码
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_txv_forget_pwd")) {
			if (ActivityHelper.getMetaData(this, "IS_MUST_BIND_TEL")
					.toLowerCase().equals("yes")) {
				// In must-bind mode the forget-password label is only a customer service notice,
				// so the tap is ignored.
				return;
			}
			gotoForgetPassword();
		}

		// 同意协议
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_mAgreeView_register_fast_btn")
				|| view.getId() == ActivityHelper
						.getIdResId("niuviewid_mAgreeView_register_phone_btn")
				|| view.getId() == ActivityHelper
						.getIdResId("niuviewid_mAgreeView_register_phone_btn2")) {
			// Tapping any of the three agreement links hides the float window. onRestart shows it
			// again when the player comes back.
			ActivityBroadcaster.hideFloatWindow(this);
		}

		// 展开账号列表按钮
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_act_login_menu_imb_showlist")) {
			// An empty history shows a toast and keeps the dropdown closed. Otherwise the list
			// opens and slides down from one own height above its place over 500 ms, or it closes
			// when it is already open.
			if (ValidationUtil.isNotNull(menuScrollView)) {
				menuScrollView.scrollTo(0, 0);
			}
			if (menuHidden) {
				if (userList.size() == 0) {
					ActivityHelper.showLongToast(ActivityHelper
							.getStringResId("niustring_hint_other_user_empty"), new Object[0]);
					return;
				}

				menuScrollView.setVisibility(View.VISIBLE);

				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(500);
				userListView.startAnimation(animation);
				menuHidden = false;
			} else {
				menuScrollView.setVisibility(View.GONE);
				menuHidden = true;
			}
		}

		// 设置密码，一键游戏
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_setpwd_nextstep")) {
			setFastPassword();
		}

		// 绑定手机号
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_goto_bind")) {
			gotoBindPhone();
		}

		// 进入游戏
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_goto_game")) {
			gotoGame();
		}

    /* 账户密码登录 */
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_login_account")) {
			loginWithAccount(currentUser);
		}

		// 验证/密码登录
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_login_phone")) {
			loginWithPhone();
		}

		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_get_register_account_verify_code")) {
			// The register-account code button first asks for the phone status. The code is only
			// sent from the 132 branch, after the number turns out to be free.
			checkPhoneAndQueryStatus(
					registerPhoneEdit.getText().toString().trim(),
					MODE_REGISTER_ACCOUNT);
		}

		// 发送验证码
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_get_register_verify_code")
				|| view.getId() == ActivityHelper
						.getIdResId("niuviewid_btn_get_login_verify_code")) {
			// On these two pages the number was checked when the page was opened, so the code is
			// requested directly.
			sendVerifyCode("1", view.getId());
		}

		// 完成注册账户
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_register_and_login_account")) {
			registerByPhoneCode();
		}

		// 核查手机号
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_input_phone_nextstep")) {
			checkPhoneAndQueryStatus(phoneInputEdit.getText().toString().trim(),
					MODE_PHONE_INPUT);
		}

		// 切换到验证码登录Tab
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_txv_phone_login_with_verify")) {
			switchLoginTab(1);
		}

		// 切换到密码登录Tab
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_txv_phone_login_with_pwd")) {
			switchLoginTab(2);
		}

		// 手机号注册并登录
		else if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_register_and_login_phone")) {
			registerByAccount();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initViews, because findViews looks up views in this
		// layout.
		super.onCreate(savedInstanceState);

		setContentView(ActivityHelper
				.getLayoutResId("niulayout_act_login_layout"));
		prepareLayout();
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops later ticks from updating the buttons after the activity is
		// destroyed.
		if (verifyIdDialog != null) {
			verifyIdDialog.dismiss();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		// Shows the float window again when the player returns from another screen, such as
		// bind-phone or forgot-password.
		ActivityBroadcaster.showFloatWindow(this);
		super.onRestart();
	}

	/**
	 * One countdown drives all three code buttons at once, so a code requested on one page also
	 * locks the buttons on the others.
	 */
	class VerifyCodeCountDownTimer extends CountDownTimer { // 获取验证码的倒计时
		/**
		 * @param millisInFuture
		 *            总计时长
		 * @param countDownInterval
		 *            每次减1的时间间隔
		 */
		public VerifyCodeCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Gives all three buttons their orange background, enabled state and send text back.
			// The 125 failure branch also calls this directly.
			registerCodeButton.setBackgroundResource(ActivityHelper
					.getColorResId("niucolor_color_orange"));
			registerCodeButton.setEnabled(true);
			registerCodeButton
					.setText(ActivityHelper.getString(ActivityHelper
							.getStringResId("niustring_btn_send_message_verify")));
			loginCodeButton.setBackgroundResource(ActivityHelper
					.getColorResId("niucolor_color_orange"));
			loginCodeButton.setEnabled(true);
			loginCodeButton.setText(ActivityHelper
					.getString(ActivityHelper
							.getStringResId("niustring_btn_send_message_verify")));
			accountRegisterCodeButton.setBackgroundResource(ActivityHelper
					.getColorResId("niucolor_color_orange"));
			accountRegisterCodeButton.setEnabled(true);
			accountRegisterCodeButton.setText(ActivityHelper
					.getString(ActivityHelper
							.getStringResId("niustring_btn_send_message_verify")));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining whole seconds come from integer division. Example: 45300 ms left shows
			// "45s重新发送", and the button stays disabled with the shadow background.
			registerCodeButton.setText(millisUntilFinished / 1000 + "s重新发送");
			registerCodeButton.setBackgroundResource(ActivityHelper
					.getColorResId("niucolor_bg_shadow"));
			registerCodeButton.setEnabled(false);
			loginCodeButton.setText(millisUntilFinished / 1000 + "s重新发送");
			loginCodeButton.setBackgroundResource(ActivityHelper
					.getColorResId("niucolor_bg_shadow"));
			loginCodeButton.setEnabled(false);
			accountRegisterCodeButton.setText(millisUntilFinished / 1000 + "s重新发送");
			accountRegisterCodeButton.setBackgroundResource(ActivityHelper
					.getColorResId("niucolor_bg_shadow"));
			accountRegisterCodeButton.setEnabled(false);
		}
	}

}
