/*
 * Provides the shared setup for the SDK's full-screen screens. In onCreate it picks the
 * orientation from intent extras or the game default, makes the window full-screen and
 * translucent, reads a flag string from the intent, and registers a receiver that finishes the
 * screen on a close broadcast. The flag is mapped by getMenuType and getRightMenuType to codes.
 * initViews uses those codes to set up the title-bar buttons, and handleBack uses them to choose
 * how Back and the left button leave the screen. Subclasses must set their content view before
 * calling initViews, and a tap outside the focused EditText hides the soft keyboard.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

public abstract class WeltatraGameBaseActivity extends Activity implements
        View.OnClickListener {
    private static final String TAG = WeltatraGameBaseActivity.class
            .getSimpleName();

    protected ImageView leftView;
    protected Button rightView;
    /**
     * Filled by applyOrientation, where -1 means no orientation came with the intent.
     */
    protected int screenOrientation = 0;
    /**
     * Stays "" unless onCreate finds an extra; it drives both menu codes, closeMenu and the close
     * receiver's match.
     */
    protected String flag = "";

    /**
     * Keeps 14 until initViews replaces it, and handleBack has no branch for 14, so Back does
     * nothing before initViews runs.
     */
    int menuType = 14;
    /**
     * onClick reacts to the right button only when this is 21, so the default 22 leaves it inert.
     */
    int rightMenuType = 22;

    /**
     * Both are set once in onCreate from the display size and the game's orientation; they are not
     * recomputed on rotation.
     */
    int orientedWidth = 0;
    int orientedHeight = 0;

    /**
     * clazz only fixes T; the cast is unchecked, so a view of the wrong type fails with
     * ClassCastException where the caller assigns it.
     */
    protected final <T extends View> T findView(Class<T> clazz, int resId) {
        return (T) findViewById(resId);
    }

    protected final <T extends View> T findViewByName(Class<T> clazz,
                                                      String idName) {
        int id = ActivityHelper.getIdResId(idName);
        return findView(clazz, id);
    }

    /**
     * The layout must contain both title-bar views, because leftView and rightView are used below
     * without null checks.
     */
    protected void initViews() {
        int leftViewId = ActivityHelper
                .getIdResId("niuviewid_mLeftView_view_titlebar");

        leftView = findView(ImageView.class, leftViewId);
        rightView = findView(Button.class, ActivityHelper
                .getIdResId("niuviewid_mRightView_view_titlebar"));

        menuType = getMenuType();
        // Codes 11 to 13 leave the left view as the layout defines it; only 14 hides it.
        if (11 == menuType) {
        } else if (12 == menuType) {
        } else if (13 == menuType) {
        } else if (14 == menuType) {
            leftView.setVisibility(View.GONE);
        }

        rightMenuType = getRightMenuType();
        // 21 shows the right button with its back-to-game text, 22 hides it, and any other code
        // leaves the layout as it is.
        if (21 == rightMenuType) {
            rightView.setText(ActivityHelper
                    .getStringResId("niustring_menu_btn_backgame"));
        } else if (22 == rightMenuType) {
            rightView.setVisibility(View.GONE);
        }

        // Listeners are set even on hidden buttons; onClick tells the two buttons apart by
        // resource id.
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    protected final void setClickListeners(View.OnClickListener clickListener,
                                           int... ids) {
        ActivityHelper.setViewClickEvent(this, clickListener, ids);
    }

    protected final void setTitleText(int resId) {
        TextView textView = findViewByName(TextView.class,
                "niuviewid_mTextView_view_titlebar");
        // If the layout has no title TextView, the call does nothing.
        if (ValidationUtil.isNotNull(textView)) {
            textView.setText(resId);
        }
    }

    protected final void setTitleText(String text) {
        TextView textView = findViewByName(TextView.class,
                "niuviewid_mTextView_view_titlebar");
        if (ValidationUtil.isNotNull(textView)) {
            textView.setText(text);
        }
    }

    /**
     * "flag_menu" and "flag_manual_menu" give 11 and "flag_menu_account" gives 13; anything else,
     * "" included, gives 12, so a screen opened without a flag finishes with RESULT_OK on Back.
     */
    int getMenuType() {
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            return 11;
        }
        if ("flag_menu_account".equals(flag)) {
            return 13;
        }
        return 12;
    }

    /**
     * Only the two menu flags give 21, so "flag_menu_account" gets 22 and a hidden right button.
     */
    int getRightMenuType() {
        if ("flag_menu".equals(flag)) {
            return 21;
        }
        if ("flag_manual_menu".equals(flag)) {
            return 21;
        }

        return 22;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void hideBottomMenu() {
        ActivityHelper.hideBottomUIMenu(this.getWindow());
    }

    private void hideKeyboard(IBinder binder) {
        if (binder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true only for an EditText touched outside its window rectangle; null or any other
     * view gives false. The comparisons are strict, so a touch on the edge counts as outside. For
     * example, a 300x80 field at (100,200) keeps the keyboard for (150,220) and hides it for
     * (50,220).
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        boolean hidekeyboard = false;
        if (view != null && view instanceof EditText) {
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left
                    + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //点击位置在text的区域内
            } else {
                hidekeyboard = true;
            }
        }
        return hidekeyboard;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acting only on ACTION_DOWN checks a gesture once; the event is always passed to super,
        // so the touched view still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focusedView = getCurrentFocus();
            if (isTouchOutsideEditText(focusedView, event)) {
                // focusedView is not null here, because isTouchOutsideEditText returns false for a null
                // view.
                hideKeyboard(focusedView.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * For the three menu flags it notifies the broadcaster and sends code 26 on the package's
     * message action; finish runs for every flag.
     */
    protected void closeMenu() {
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)
                || "flag_menu_account".equals(flag)) {
            ActivityBroadcaster.notifyMenuClosed(this, flag);
            ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
                            .concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                    26, this);
        }
        finish();
    }

    /**
     * Sends BACKTOGAME on the message action and notifies the broadcaster, but leaves the screen
     * open.
     */
    protected void onRightMenuClick() {
        ActivityHelper.sendBroadcast(
                WeltatraGame.getPackageName().concat(
                        "_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                WeltatraGameCode.BACKTOGAME, this);
        ActivityBroadcaster.notifyBackToGame(this, flag);
    }

    /**
     * 11 closes the menu and 12 finishes with RESULT_OK. 13 sends BACKTOGAME with the flag itself
     * as the broadcast action and does not finish here. Any other code, such as the initial 14,
     * does nothing.
     */
    public void handleBack() {
        if (11 == menuType) {
            closeMenu();
        } else if (12 == menuType) {
            setResult(RESULT_OK);
            finish();
        } else if (13 == menuType) {
            ActivityHelper.sendBroadcast(flag,
                    WeltatraGameCode.BACKTOGAME, WeltatraGameBaseActivity.this);
            ActivityBroadcaster.notifyBackToGame(WeltatraGameBaseActivity.this, flag);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes on Back only if handleBack finishes it.
        handleBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ActivityHelper
                .getIdResId("niuviewid_mLeftView_view_titlebar")) {
            handleBack();
        } else if (v.getId() == ActivityHelper
                .getIdResId("niuviewid_mRightView_view_titlebar")) {
            // A right-button click is ignored unless initViews set rightMenuType to 21.
            if (21 == rightMenuType) {
                onRightMenuClick();
            }
        }
    }

    private void applyOrientation() {
        Intent intent = getIntent();
        if (ValidationUtil.isNotNull(intent)) {
            // The intent extra is read first; a value found in getExtras for the same key then
            // takes precedence.
            screenOrientation = intent.getIntExtra(
                    "APPAAME_SCREEN_ORIENTATION", -1);
        }
        Bundle bundle = intent.getExtras();
        if (ValidationUtil.isNotNull(bundle)) {
            screenOrientation = bundle.getInt(
                    "APPAAME_SCREEN_ORIENTATION", -1);
        }
        // For example, with no extra both reads give -1 and the game's configured orientation is
        // used.
        if (-1 == screenOrientation) {
            screenOrientation = WeltatraGame.getInstance()
                    .getScreenOrientation();
        }
        this.setRequestedOrientation(screenOrientation);
    }

    BroadcastReceiver closeReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation, transition and window features are applied before super.onCreate and
        // before any content view is set; requestWindowFeature has to come before content is
        // added.
        applyOrientation();
        overridePendingTransition(0, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        Intent intent = getIntent();
        if (ValidationUtil.isNotNull(intent) && intent.hasExtra("APPAAME_flag")) {
            flag = intent.getStringExtra("APPAAME_flag");
        }
        // Falls back to the extras bundle only when the string extra left flag empty.
        if (ValidationUtil.isEmpty(flag)) {
            Bundle bundle = intent.getExtras();
            if (ValidationUtil.isNotNull(bundle) && bundle.containsKey("APPAAME_flag")) {
                flag = bundle.getString("APPAAME_flag");
            }
        }

        super.onCreate(savedInstanceState);

        // The first screen to start initialises ActivityHelper with the application context if it
        // has none yet.
        if (ValidationUtil.isNull(ActivityHelper.getGlobalApplicationContext())) {
            ActivityHelper.init(getApplicationContext());
        }

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ValidationUtil.isNotNull(intent)
                        && intent.hasExtra("APPAAME_CLOSEFLAG")) {
                    String closeFlag = intent
                            .getStringExtra("APPAAME_CLOSEFLAG");
                    // The general close (the action itself as flag: logout, switch account)
                    // finishes every screen; any other close flag only the screens opened with it.
                    if (WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU").equals(closeFlag)
                            || (ValidationUtil.isNotNull(closeFlag) && closeFlag.equals(flag))) {
                        finish();
                    }
                }
            }
        };
        // Only the package's close action reaches the receiver; its APPAAME_CLOSEFLAG extra then
        // decides which screens finish.
        IntentFilter filter = new IntentFilter(
                WeltatraGame.getPackageName().concat(
                        "_GAMESDK_ACTION_CLOSEACTIVITY_MENU"));
        registerReceiver(closeReceiver, filter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // This uses the game's orientation, not screenOrientation. On a 1080x1920 display,
        // landscape gives orientedWidth 1080 and orientedHeight 1920, and any other orientation
        // gives 1920 and 1080.
        if (WeltatraGame.getInstance().getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == WeltatraGame.getInstance().getScreenOrientation()) {
            orientedWidth = w > h ? h : w;
            orientedHeight = w > h ? w : h;
        } else {
            orientedWidth = w > h ? w : h;
            orientedHeight = w > h ? h : w;
        }

        // The bottom menu is hidden once here and again after every focus change.
        ActivityHelper.hideBottomUIMenu(getWindow());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate and released here, so it lives only as long as
        // the screen.
        if (ValidationUtil.isNotNull(closeReceiver)) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both focus gain and focus loss.
        hideBottomMenu();
    }
}
