/*
 * Shows the result of a voucher payment from intent extras. An int type chooses success, failure
 * with a reason string, or a parameter-error state, and that choice sets the title, the
 * description and which buttons are visible. The extras are read in onCreate before initViews so
 * the view setup sees them. The customer-service button opens a feedback web page and closes the
 * screen. The three go-to-game buttons broadcast a back-to-game code under a package-specific
 * action and then return to the game.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

/**
 * 代金券支付结果页面
 */
public class WeltatraGameVoucherResultActivity extends WeltatraGameBaseActivity {
    public static final String TAG = WeltatraGameVoucherResultActivity.class
            .getSimpleName();

    TextView titleView;
    TextView descView;
    Button kefuButton;
    Button successGotoGameButton;
    Button failGotoGameButton;

    /**
     * Filled from APPAAME_BACKSENDMESSAGE and shown only in the failure state.
     */
    String failReason = "";//失败原因
    int resultType = 3;//结果类型 1成功 0失败 3参数异常

    /**
     * The back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_pay_result"));
        // This method reads the intent extras. It must run before initViews,
        // because setupResultView chooses the layout from resultType.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (ValidationUtil.isNotNull(intent)) {
            // When WELTATRA_TYPE is absent or cannot be read, resultType stays 3, so the screen
            // shows the parameter-error state.
            if (intent.hasExtra("WELTATRA_TYPE"))
                resultType = intent.getIntExtra(
                        "WELTATRA_TYPE", 3);

            // Without this extra failReason stays empty, so the failure text ends right after the
            // colon.
            if (intent.hasExtra("APPAAME_BACKSENDMESSAGE"))
                failReason = intent
                        .getStringExtra("APPAAME_BACKSENDMESSAGE");

        }
    }

    /**
     * The setText calls pass string resource ids, which TextView turns into text. Only the failure
     * description is built at runtime.
     */
    private void setupResultView() {
        titleView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTitleView_view_pay_result"));
        descView = (TextView) findViewById(ActivityHelper
                .getIdResId("niuviewid_view_pay_result_desc"));
        kefuButton = (Button) findViewById(ActivityHelper
                .getIdResId("niuviewid_btn_pay_result_kefu"));
        failGotoGameButton = (Button) findViewById(ActivityHelper
                .getIdResId("niuviewid_btn_pay_fail_result_goto_game"));
        successGotoGameButton = (Button) findViewById(ActivityHelper
                .getIdResId("niuviewid_btn_pay_success_result_goto_game"));

        // Only types 3, 1 and 0 have branches. Any other type, such as 2, leaves the title,
        // description and buttons as the layout defines them, though the listeners below are still
        // set.
        if (resultType == 3) {
            titleView.setText(ActivityHelper.getStringResId("niustring_pay_result_unknown"));
            descView.setText(ActivityHelper.getStringResId("niustring_pay_result_receive_parame_exception"));
            kefuButton.setVisibility(View.VISIBLE);
            failGotoGameButton.setVisibility(View.VISIBLE);
            successGotoGameButton.setVisibility(View.GONE);
        } else if (resultType == 1) {
            titleView.setText(ActivityHelper.getStringResId("niustring_pay_result_success"));
            descView.setText(ActivityHelper.getStringResId("niustring_pay_result_success_desc"));
            kefuButton.setVisibility(View.GONE);
            failGotoGameButton.setVisibility(View.GONE);
            successGotoGameButton.setVisibility(View.VISIBLE);
        } else if (resultType == 0) {
            titleView.setText(ActivityHelper.getStringResId("niustring_pay_result_failed"));
            // Example: type 0 with reason timeout shows 支付失败原因：timeout.
            descView.setText("支付失败原因：" + failReason);
            kefuButton.setVisibility(View.VISIBLE);
            failGotoGameButton.setVisibility(View.VISIBLE);
            successGotoGameButton.setVisibility(View.GONE);
        }
        // Listeners go on all four ids. This includes niuviewid_btn_imv_goto_game, which has no
        // field and is handled as a go-to-game button.
        setClickListeners(this,
                ActivityHelper.getIdResId("niuviewid_btn_pay_result_kefu"),
                ActivityHelper.getIdResId("niuviewid_btn_pay_fail_result_goto_game"),
                ActivityHelper.getIdResId("niuviewid_btn_imv_goto_game"),
                ActivityHelper.getIdResId("niuviewid_btn_pay_success_result_goto_game"));
    }

    @Override
    protected void initViews() {
        // Only the result views are set up here, and resultType must already hold its final value.
        setupResultView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Opens the feedback URL titled 在线客服, passing this activity's flag and "3", then finishes
        // this screen.
        if (ActivityHelper.getIdResId("niuviewid_btn_pay_result_kefu") == id) {
            ActivityBroadcaster.openWebPage(this, "在线客服",
                    ApiUrls.getInstance().getFeedbackUrl(),
                    flag, "3");
            finish();
        } else if (ActivityHelper
                .getIdResId("niuviewid_btn_pay_fail_result_goto_game") == id
                || ActivityHelper
                .getIdResId("niuviewid_btn_pay_success_result_goto_game") == id
                || ActivityHelper.getIdResId("niuviewid_btn_imv_goto_game") == id) {
            // 通知游戏
            ActivityHelper
                    .sendBroadcast(
                            WeltatraGame.getPackageName()
                                    .concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                            WeltatraGameCode.BACKTOGAME, this);
            // The broadcast action is the package name with _GAMESDK_ACTION_MESSAGE_POSTFIX
            // appended. returnToGame then runs with the same flag, and this method does not call
            // finish itself.
            ActivityBroadcaster.returnToGame(this, flag);
        }
    }
}
