/*
 * Grid menu with account-center, customer-service, close and update-account buttons. initViews
 * binds the views and caches the package name used when opening the account center. The account
 * and service buttons open another screen and finish this one. Close and back both go through
 * onRightMenuClick, and update-account opens the bind-safe-phone screen only for a valid session.
 */
package com.weltatra.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.util.ActivityHelper;

public class WeltatraGameGridMenuActivity extends WeltatraGameBaseActivity {

    public static final String TAG = WeltatraGameGridMenuActivity.class.getSimpleName();

    ImageButton closeButton;
    Button updateAccountButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_menugrid"));
        initViews();
    }

    /**
     * Filled in initViews from WeltatraGame and passed on when opening the account center.
     */
    String packageName = "";

    private void findViews() {
        closeButton = (ImageButton) this.findViewById(ActivityHelper.getIdResId("niuviewid_mCloseView_view_menugrid"));
        updateAccountButton = (Button) this.findViewById(ActivityHelper.getIdResId("niuviewid_menu_btn_goto_update_account"));
        updateAccountButton.setText(ActivityHelper.getStringResId("niustring_menugrid_ensure_update"));
        setClickListeners(this,
                ActivityHelper.getIdResId("niuviewid_menu_btn_account"),
                ActivityHelper.getIdResId("niuviewid_menu_btn_kefu"),
                ActivityHelper.getIdResId("niuviewid_mCloseView_view_menugrid"),
                ActivityHelper.getIdResId("niuviewid_menu_btn_goto_update_account"));
    }


    @Override
    protected void initViews() {
        findViews();
        packageName = WeltatraGame.getPackageName();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ActivityHelper.getIdResId("niuviewid_menu_btn_account")) {
            ActivityBroadcaster.openAccountCenter(this, flag, packageName);
            finish();
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_menu_btn_kefu")) {
            ActivityBroadcaster.openWebActivity(this, "在线客服", ApiUrls.getInstance().getFeedbackUrl(), flag, "3");
            finish();
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_mCloseView_view_menugrid")) {
            // The close button and the back key both go through onRightMenuClick.
            onRightMenuClick();
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_menu_btn_goto_update_account")) {
            // The bind-phone screen opens only with a valid session; otherwise a toast is shown
            // and the menu stays open.
            if (AccountManager.getInstance().isSessionValid()) {
                openBindSafePhone();
                finish();
            } else {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_menu_showtoast_tip"));
            }

        }
    }

    /**
     * Passes the inherited screenOrientation and flag in a bundle under APPAAME_SCREEN_ORIENTATION
     * and APPAAME_flag.
     */
    private void openBindSafePhone() {
        Intent intent = new Intent(this, WeltatraGameBindSafePhoneActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
        bundle.putString("APPAAME_flag", flag);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    BroadcastReceiver closeReceiver2 = null;
    String pendingFlag = "";

    @Override
    public void onBackPressed() {
        onRightMenuClick();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only when set, then cleared, all before super.onDestroy.
        if (closeReceiver2 != null) {
            unregisterReceiver(closeReceiver2);
            closeReceiver2 = null;
        }
        super.onDestroy();
    }

}
