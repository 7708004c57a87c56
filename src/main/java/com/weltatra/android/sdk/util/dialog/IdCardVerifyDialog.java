/*
 * Shows the user's real-name verification record and offers a link to change it. onCreate wires
 * the views, hides the change link and starts a GET request. The success callback wraps the JSON
 * in message 125 and hands it to handler. The handler's listener fills in the name and ID number
 * and shows the link only when the result reports success. A failed request leaves both fields
 * empty and the link hidden. Clicking the link opens IdentityVerifyDialog when the account has no
 * mobile number, otherwise PhoneVerifyDialog, and then closes this dialog.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.RealNameInfo;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.ProgressHandler.MessageListener;
import com.weltatra.android.sdk.http.HttpTask.ResultCallback;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import org.json.JSONObject;

/**
 * 查看实名认证结果
 *
 */
public class IdCardVerifyDialog extends Dialog {
    private TextView nameText;
    private TextView idNumberText;
    private TextView titleText;
    /**
     * Second of the last accepted click on the change link, used to drop rapid repeat clicks; it
     * starts at 0, so the first click always passes.
     */
    private long lastClickTime = 0;

    private long currentTimeSeconds() {
        // Integer division drops the milliseconds, so clicks are compared in whole seconds.
        return System.currentTimeMillis() / 1000;
    }

    private Context context;
    /**
     * Instantiates a new Id card verify dialog.
     *
     * @param context the context
     */
    public IdCardVerifyDialog(Context context) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
        this.context = context;
    }

    /**
     * The reply is posted to handler as message 125 instead of writing views in the callback.
     * onError ignores failures, so nothing on screen changes when the request fails.
     */
    private void requestVerifyInfo() {
        new GetRequest(ApiUrls.getInstance().getIdCardUrl(),RequestParamBuilder.buildQueryString(), new ResultCallback() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject object) {
                Message msgObj      = handler.obtainMessage();
                msgObj.what = 125;
                msgObj.obj = object;
                handler.sendMessage(msgObj);
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_about_idcardinfo"));
        nameText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_name"));
        idNumberText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_idnumber"));
        titleText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        titleText.setText(ActivityHelper.getStringResId("niustring_account_start_verify_id_info"));

        ImageView backButton = (ImageView) findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The request is sent after the text views are looked up, because the reply handler writes
        // to nameText and idNumberText.
        requestVerifyInfo();
        // The link stays hidden until a successful record arrives; the handler is the only place
        // that makes it visible.
        findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber")).setVisibility(View.GONE);

        findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long current = currentTimeSeconds();
                if (ValidationUtil.isEmpty(AccountManager.getInstance().getUserMobile())) {
                    // The gap must be more than one whole second. With lastClickTime at 100, a
                    // click at 101 is ignored and a click at 102 opens the next dialog.
                    if (current - lastClickTime > 1) {
                        IdentityVerifyDialog verifyDialog = new IdentityVerifyDialog(context,2);
                        verifyDialog.show();
                        lastClickTime = current;
                        // The next dialog is shown before this one is dismissed. lastClickTime is
                        // updated only when a dialog actually opens.
                        dismiss();
                    }

                } else {
                    if (current - lastClickTime > 1) {
                        PhoneVerifyDialog phoneVerifyDialog = new PhoneVerifyDialog(context);
                        phoneVerifyDialog.show();
                        lastClickTime = current;
                        dismiss();
                    }
                }
            }
        });
        ActivityHelper.hideBottomUIMenu(getWindow());
        setCanceledOnTouchOutside(false);
    }
    /**
     * As a field initialiser, this runs before the constructor body, so the handler already exists
     * when onCreate sends the request.
     */
    ProgressHandler handler = new ProgressHandler(this.context, new MessageListener() {
        @Override
        public void onMessage(android.os.Message msg) {
            if (125 == msg.what) {
                RealNameInfo info = new RealNameInfo((JSONObject) msg.obj);
                if (info.isSuccess()) {
                    nameText.setText(info.getRealName());
                    idNumberText.setText(info.getIdNumber());
                    findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber")).setVisibility(View.VISIBLE);
                } else {
                    // When the result is not a success, the server's description is shown as a
                    // toast and the change link stays hidden.
                    ActivityHelper.showToast(info.getDesc());
                }
            }
        }
    });
}
