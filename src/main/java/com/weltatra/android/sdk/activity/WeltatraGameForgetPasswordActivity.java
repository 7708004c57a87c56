/*
 * Forgot-password screen: the user types an account, and checkAccount asks the server what kind of
 * account it is. The response is handed as message 125 to messageHandler, which parses it into
 * UserInfo and chooses the next step. That step is opening the retrieve-password screen for a
 * phone number, showing a toast, or switching to the bind-account section. Two other buttons
 * return result code 4 to the caller or open the online service web page.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameForgetPasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {

    public static final String TAG = WeltatraGameForgetPasswordActivity.class.getSimpleName();

    // widgets
    LinearLayout verifyAccountLayout;
    LinearLayout bindAccountLayout;
    WeltatraGameClearEditText accountInput;
    Button nextStepButton;
    Button kefuButton;
    TextView loginByPhoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_forget_password"));

        initViews();
    }

    /**
     * Hides the keyboard and ignores input that is blank after trimming. Only when the network is
     * available does it send a GET with the encoded account to the account-type URL; without
     * network it shows a toast and sends nothing.
     */
    private void checkAccount() {
        ActivityHelper.hideSoftInputFromWindow(getWindow().getDecorView());
        final String account = accountInput.getText().toString().trim();
        if (account.isEmpty()) {
            return;
        }

        if (NetworkUtil.isNetworkAvailable(this)) {
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("account", CodecUtil.encode(account)));
            // The success callback does not touch any views; it forwards the JSON as message 125
            // to messageHandler, whose onMessage does the parsing. onError is empty, so a failed
            // request leaves the screen unchanged.
            new GetRequest(ApiUrls.getInstance().getAccountTypeUrl(), list, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 125;
                    msg.obj = obj;
                    msg.setData(new Bundle());
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onError() {
                }
            });
        } else {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        }
    }

    /**
     * Handles only message 125. With a result of 1 it branches on the verify string: "1" goes on
     * to the retrieve screen only if the typed account is a phone number, "0" shows the server's
     * description, "2" shows the bind section, and any other value does nothing. Any other result
     * shows the description.
     */
    ProgressHandler messageHandler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (125 == msg.what) {
                UserInfo userInfo = new UserInfo((JSONObject) msg.obj);

                if (userInfo.getResult() == 1) {
                    if (userInfo.getVerify().equals("1")) {
                        String account = accountInput.getText().toString().trim();
                        // Reads the field again when the message arrives, so the check uses
                        // whatever is typed at that moment, not the value that was sent.
                        if (!ValidationUtil.isPhoneNumber(account)) {
                            ActivityHelper.showToast("请输入该账号所绑定的手机号进行重置密码");
                        } else {
                            // The phone number goes in BIND_PHONE and a title string in
                            // APPAAME_title, then this screen finishes.
                            Intent gotoRetrieve = new Intent(WeltatraGameForgetPasswordActivity.this, WeltatraGameRetrievePasswordActivity.class);
                            if (ValidationUtil.isPhoneNumber(account)) gotoRetrieve.putExtra("BIND_PHONE", accountInput.getText().toString().trim());
                            gotoRetrieve.putExtra("APPAAME_title", ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_reset_password")));
                            startActivity(gotoRetrieve);
                            finish();
                        }
                    } else if (userInfo.getVerify().equals("0")) {
                        ActivityHelper.showToast(userInfo.getDesc());
                    }  else if (userInfo.getVerify().equals("2")) {
                        showBindAccount();
                    }
                } else {
                    ActivityHelper.showToast(userInfo.getDesc());
                }
            }
        }
    });

    /**
     * Swaps the visible section: the account form is hidden and the bind section is shown.
     */
    private void showBindAccount() {
        verifyAccountLayout.setVisibility(View.GONE);
        bindAccountLayout.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        verifyAccountLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_forget_act_lin_verify_account"));
        bindAccountLayout  = findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_forget_act_lin_nubind_account"));
        accountInput = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("niuviewid_forget_act_edt_input_phone_or_name"));
        nextStepButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_forget_act_btn_do_next_step"));
        kefuButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_forget_act_btn_to_kefu"));
        loginByPhoneText = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_forget_act_goto_login_by_phone"));
        // The login-by-phone link starts hidden, though it still gets a click listener in
        // initViews.
        loginByPhoneText.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(ActivityHelper.getStringResId("niustring_text_forget_code"));

        findViews();

        setClickListeners(this,
                ActivityHelper.getIdResId("niuviewid_forget_act_btn_do_next_step"),
                ActivityHelper.getIdResId("niuviewid_forget_act_goto_login_by_phone"),
                ActivityHelper.getIdResId("niuviewid_forget_act_btn_to_kefu"));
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
        super.onClick(v);
        if (ActivityHelper.getIdResId("niuviewid_forget_act_btn_do_next_step") == v.getId()) {
            checkAccount();
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_forget_act_goto_login_by_phone")) {
            Intent intent = new Intent();
            intent.putExtra("login", "login");
            // Returns result code 4 with a login extra to the caller, then closes.
            setResult(4, intent);
            finish();
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_forget_act_btn_to_kefu")) {
            // Opens the web screen at the account-retrieve URL with a null flag and "3" as the
            // last argument.
            ActivityBroadcaster.openWebActivity(WeltatraGameForgetPasswordActivity.this, "在线客服", ApiUrls.getInstance().getAccountRetrieveUrl(),
                    null, "3");
        }
    }
}
