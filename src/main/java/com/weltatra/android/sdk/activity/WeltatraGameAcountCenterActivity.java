/*
 * Account center screen. It binds the rows of its layout, fills them first from the locally stored
 * current user, then fetches the server's user info and rewrites the nickname, phone row and
 * password row when the answer comes. The fetch result travels from the HTTP callback to
 * messageHandler as a message with what 128, so view updates run in the handler. Clicks open
 * another screen, a web page or a dialog; the password row chooses change or set password from
 * hasPassword, and the phone row chooses bind or rebind from the stored user's mobile. The info
 * request is repeated in onRestart, so coming back from a child screen refreshes the view.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.UserProfile;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.dialog.AboutUsDialog;
import com.weltatra.android.sdk.util.dialog.IdCardVerifyDialog;
import com.weltatra.android.sdk.util.dialog.IdentityVerifyDialog;

import org.json.JSONObject;

/**
 * 账户中心
 */
public class WeltatraGameAcountCenterActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
    public static final String TAG = WeltatraGameAcountCenterActivity.class.getSimpleName();
    // 牛币余额
    private TextView niuCoinText;

    private RelativeLayout changePasswordLayout;// 修改密码

    private TextView nicknameText;//用户名

    private RelativeLayout safePhoneLayout;// 绑定手机的布局

    private TextView safePhoneText;// 绑定手机

    private TextView verifyIdCardTip;// 身份验证状态提示

    private RelativeLayout verifyIdCardLayout;// 身份验证的布局

    private RelativeLayout payRecordLayout;// 支付记录的布局

    private RelativeLayout logoutLayout;// 退出登录的布局

    private TextView changePasswordText;// 修改密码的提示文本

    private AboutUsDialog aboutUsDialog;//关于我们

    /**
     * Shown when no phone is bound, while grayColor is used for a masked bound number.
     */
    private final String accentColor = "#FC8114";// 亮点提示

    private final String grayColor="#909090";//灰色提示

    private final int defaultMode = 1;

    /**
     * Defaults to "0"; readIntentExtras may replace it from the intent, and a value of "1" makes
     * getMenuType return 13.
     */
    private String backSendMessage="0";

    /**
     * Starts true, so the password row opens change-password until the server reply says no
     * password is set.
     */
    boolean hasPassword=true;

    //验证身份dialog
    IdentityVerifyDialog verifyIdCardDialog;

    /**
     * Set only when the server returns a mobile; it is passed to the set-password and rebind
     * screens, so before the first reply they receive null.
     */
    private String boundPhone;

    /**
     * Runs on the handler's thread; what 128 carries the user info JSON from requestUserInfo.
     */
    ProgressHandler messageHandler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {
            //更改个人信息
            if (128 == msg.what) {
                // A reply that is not successful only makes the phone row unclickable, leaving the
                // other rows as refreshAccountView set them.
                UserProfile userProfile = new UserProfile((JSONObject) msg.obj);
                if (userProfile.isSuccess()) {
                    // Updates are skipped if the user is no longer logged in when the reply is
                    // handled.
                    if (WeltatraGame.getInstance().isLogined()) {
                        nicknameText.setText("用户名：" + userProfile.getLoginName());

                        // With no mobile, the phone row shows the prompt in the accent color and
                        // stays clickable, so onClick opens the bind screen.
                        if (ValidationUtil.isEmpty(userProfile.getMobile())) {
                            safePhoneText.setText(ActivityHelper.getStringResId("niustring_account_ensure_update"));
                            safePhoneText.setTextColor(Color.parseColor(accentColor));
                            safePhoneLayout.setClickable(true);
                        } else {
                            // A bound mobile is shown masked in gray and copied into the stored
                            // current user, then switchUser is called with that same user, so
                            // later onClick checks see the number.
                            boundPhone=userProfile.getMobile();
                            safePhoneText.setText(ActivityHelper.maskPhoneNumber(boundPhone));
                            safePhoneLayout.setClickable(true);
                            safePhoneText.setTextColor(Color.parseColor(grayColor));
                            AccountManager.getInstance().getCurrentUser().setMobile(boundPhone);
                            AccountManager.getInstance().switchUser(AccountManager.getInstance().getCurrentUser());
                        }
                        // The server flag decides both the row text and which screen onClick opens
                        // for the password row.
                        hasPassword=userProfile.isPwdSet();
                        if(hasPassword){
                            changePasswordText.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_change_password")));
                        }else{
                            changePasswordText.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_set_password")));
                        }
                    }
                } else {
                    safePhoneLayout.setClickable(false);
                }
            } else if (125 == msg.what) {
            }
        }
    });

    /**
     * 获取站内账户信息
     */
    private void requestUserInfo() {
        // Parameters come from RequestParamBuilder. On success the JSON is handed to
        // messageHandler as what 128 rather than touching views in the callback; errors are
        // dropped, so the view keeps its local data.
        new GetRequest(ApiUrls.getInstance().getUserInfoUrl(), RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
            @Override
            public void onSuccess(JSONObject resJsonObject) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 128;
                msg.obj = resJsonObject;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError() {

            }
        });
    }



    /**
     * 刷新个人信息
     */
    private void refreshAccountView(){
        // Reads only locally stored user data, so it can run before the server reply and again
        // after identity verification.
        nicknameText.setText(AccountManager.getInstance().getCurrentUserNickname());
        if(AccountManager.getInstance().getCurrentUser().isIdVerify()){
            verifyIdCardTip.setText(ActivityHelper.getStringResId("niustring_account_start_verify_id_success"));
        }else {
            verifyIdCardTip.setText(ActivityHelper.getStringResId("niustring_account_start_verify_id_now"));
        }
    }

    /**
     * 打开修改密码
     */
    private void openChangePassword() {
        Intent niuintent_changePassword = new Intent(this, WeltatraGameChangePasswordActivity.class);
        Bundle bundle = new Bundle();
        // Orientation and flag are passed on so the child screen matches this one; both password
        // screens use request code 1.
        bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
        bundle.putString("APPAAME_flag", flag);
        niuintent_changePassword.putExtras(bundle);
        startActivityForResult(niuintent_changePassword, 1);
    }

    /**
     * 设置密码
     */
    private void openResetPassword() {
        Intent niuintent=new Intent(this, WeltatraGameResetPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
        // The title extra carries the set-password text, and the bound phone goes in the mobile
        // extra.
        niuintent.putExtra("APPAAME_title",ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_set_password")));
        niuintent.putExtra("mobile", boundPhone);
        bundle.putString("APPAAME_flag", flag);
        niuintent.putExtras(bundle);
        startActivityForResult(niuintent, 1);
    }

    /**
     * 绑定手机
     */
    private void openBindSafePhone() {
        Intent niuintent_bindSafePhone = new Intent(this, WeltatraGameBindSafePhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
        // Here the flag is passed empty, and BIND_PHONE carries the number 10, the same as the
        // request code.
        bundle.putString("APPAAME_flag", "");
        bundle.putInt("BIND_PHONE", 10);
        niuintent_bindSafePhone.putExtras(bundle);
        startActivityForResult(niuintent_bindSafePhone, 10);

    }

    /**
     * 换绑手机
     */
    private void openRebindPhone(){
        Intent intent=new Intent(this,WeltatraGameReBindPhoneActivity.class);
        // Unlike binding, BIND_PHONE here carries the bound number as a string, with the same
        // request code 10.
        intent.putExtra("BIND_PHONE",boundPhone);
        startActivityForResult(intent,10);
    }

    /**
     * 打开支付记录
     */
    private void openPayRecord() {
        // Opens the payment list page in the in-app web page, using the payrecord string as the
        // title.
        ActivityBroadcaster.openWebPage(WeltatraGameAcountCenterActivity.this,
                getString(ActivityHelper.getStringResId("niustring_text_payrecord")), ApiUrls.getInstance().getPayListUrl(), "", "");

    }

    /**
     * 绑定组件
     */
    private void bindViews() {
        //账户信息
        nicknameText = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_nickname"));
        changePasswordLayout=findView(RelativeLayout.class,ActivityHelper.getIdResId("niuviewid_rel_change_password"));
        verifyIdCardLayout=findView(RelativeLayout.class,ActivityHelper.getIdResId("niuviewid_rel_verify_idcard"));
        changePasswordText=findView(TextView.class,ActivityHelper.getIdResId("niuviewid_txv_change_password"));
        safePhoneLayout=findView(RelativeLayout.class,ActivityHelper.getIdResId("niuviewid_rel_safe_phone"));
        payRecordLayout=findView(RelativeLayout.class,ActivityHelper.getIdResId("niuviewid_rel_payrecord"));
        logoutLayout=findView(RelativeLayout.class,ActivityHelper.getIdResId("niuviewid_do_logout"));
        niuCoinText=findView(TextView.class,ActivityHelper.getIdResId("niuviewid_txv_niu_coin_rest"));
        safePhoneText=findView(TextView.class,ActivityHelper.getIdResId("niuviewid_txv_safe_phone_bind"));
        verifyIdCardTip=findView(TextView.class,ActivityHelper.getIdResId("niuviewid_txv_verify_idcard_tip"));
        // With a valid session, the phone row starts with the prompt text until the server reply
        // replaces it.
        if(AccountManager.getInstance().isSessionValid())
            safePhoneText.setText(ActivityHelper.getStringResId("niustring_account_ensure_update"));
        // Each id listed here is sent to onClick, where it is matched by resolving the same
        // resource names again.
        setClickListeners(WeltatraGameAcountCenterActivity.this,
                ActivityHelper.getIdResId("niuviewid_rel_change_password"),
                ActivityHelper.getIdResId("niuviewid_rel_verify_idcard"),
		        ActivityHelper.getIdResId("niuviewid_rel_safe_phone"),
                ActivityHelper.getIdResId("niuviewid_rel_payrecord"),
                ActivityHelper.getIdResId("niuviewid_btn_niu_coin_to_voucher"),
                ActivityHelper.getIdResId("niuviewid_rel_niu_coin"),
                ActivityHelper.getIdResId("niuviewid_rel_about_us"),
                ActivityHelper.getIdResId("niuviewid_do_logout")
        );
    }

    /**
     * 展示关于我们
     */
    private void showAboutUs(){
        aboutUsDialog =new AboutUsDialog(this);
        aboutUsDialog.show();
    }

    /**
     * 解析参数
     */
    private void readIntentExtras(){
        // Looks for the key both as a string extra and in the extras Bundle; whichever is found
        // replaces the default "0".
        Intent intent=getIntent();
        if(ValidationUtil.isNotNull(intent)){
            if(intent.hasExtra("APPAAME_BACKSENDMESSAGE")){
                backSendMessage=intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
            }
            Bundle bundle=intent.getExtras();
            if(ValidationUtil.isNotNull(bundle)){
                if (bundle.containsKey("APPAAME_BACKSENDMESSAGE"))
                    backSendMessage=bundle.getString("APPAAME_BACKSENDMESSAGE");
            }
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void initViews() {
        // Order matters: views must be bound before refreshAccountView writes to them and before
        // the server reply can arrive.
        super.initViews();
        setTitleText(ActivityHelper.getStringResId("niustring_title_accountenter"));
        bindViews();
        refreshAccountView();

        setClickListeners(WeltatraGameAcountCenterActivity.this, ActivityHelper.getIdResId("niuviewid_mNicknameUpdateView_act_accountcenter_menu"));

        requestUserInfo();
    }


    @Override
    int getMenuType() {
        // The menu flags give 11; a backSendMessage of "1", the account menu flag, or the package
        // name plus the close-menu suffix give 13; anything else gives 12. For example, the flag
        // flag_manual_menu returns 11 even when backSendMessage is "1", because that test runs
        // first.
        if("flag_menu".equals(flag)||"flag_manual_menu".equals(flag)){
            return 11;
        }else if("1".equals(backSendMessage)||"flag_menu_account".equals(flag)||(getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU")).equals(flag)){
            return 13;
        }else{
            return 12;
        }
    }

    @Override
    int getRightMenuType() {
        return 22;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates, so results from child screens start nothing here; the refresh comes from
        // onRestart.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if(ActivityHelper.getIdResId("niuviewid_rel_change_password")==id){
            //修改密码
            if(hasPassword){
                openChangePassword();
            }else{
                openResetPassword();
            }
        }else if (ActivityHelper.getIdResId("niuviewid_rel_safe_phone") == id) {
            //安全手机
            if(ValidationUtil.isEmpty(AccountManager.getInstance().getCurrentUser().getMobile())){
                openBindSafePhone();
            }else{
                openRebindPhone();
            }
        } else if (ActivityHelper.getIdResId("niuviewid_rel_payrecord") == id) {
            //支付记录
            openPayRecord();
        }else if(ActivityHelper.getIdResId("niuviewid_btn_niu_coin_to_voucher")==id){
            //牛币充值
            ActivityHelper.enterPaymentCenter(WeltatraGameAcountCenterActivity.this);
        }else if (ActivityHelper.getIdResId("niuviewid_do_logout")==id){
            //退出登录
            WeltatraGame.getInstance().logout(WeltatraGameAcountCenterActivity.this, new OnProcessListener() {
                @Override
                public void finishProcess(int code, Bundle bundle) {

                }
            });
        }else if(ActivityHelper.getIdResId("niuviewid_rel_niu_coin")==id){
            //牛币充值记录
            ActivityBroadcaster.openWebPage(WeltatraGameAcountCenterActivity.this,
                    "牛币充值记录", ApiUrls.getInstance().getNnbRechargeListUrl(), "", "");
        }else if(ActivityHelper.getIdResId("niuviewid_rel_about_us")==id){
            //关于我们
            showAboutUs();
        }else if (ActivityHelper.getIdResId("niuviewid_rel_verify_idcard") == id) {
            //身份验证
            if(AccountManager.getInstance().getCurrentUser().isIdVerify()){
                 // Users already verified see the details dialog; others get the verification
                 // dialog, and a successful verification refreshes the tip through
                 // refreshAccountView.
                 new IdCardVerifyDialog(this).show();
            }else{
                // The dialog is kept in a field so that its own click callback can dismiss it.
                verifyIdCardDialog=new IdentityVerifyDialog(WeltatraGameAcountCenterActivity.this,false, new IdentityVerifyDialog.ViewClickCallback() {
                    @Override
                    public void onViewClicked(View v) {
                        verifyIdCardDialog.dismiss();
                    }
                }, new IdentityVerifyDialog.VerifiedCallback() {
                    @Override
                    public void onVerified(boolean isVerified) {
                        if (isVerified) {
                           refreshAccountView();
                        }
                    }
                });
                verifyIdCardDialog.show();
            }

        }
    }

    /**
     * 创建账户中心界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so findView can locate the rows.
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_accountcenter_menu"));
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from any child screen reloads the server info, because onActivityResult does
        // nothing itself.
        requestUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
