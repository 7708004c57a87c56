/*
 * Shows a welcome banner as a top-centred overlay window and then takes it down again. show()
 * posts to the handler, which inflates the view and picks the text and touch flags from the
 * session state. It then adds a LinearLayout wrapper to the WindowManager and starts the show
 * animation. When that animation ends, a 3 s delay starts the hide animation, and the end of the
 * hide animation removes the wrapper. The static isShowing flag stops any instance from showing a
 * second banner while one is up.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.activity.WeltatraGameBindSafePhoneActivity;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

public class WelcomeToast {
    ViewGroup toastContainer;
    View toastView;
    WindowManager windowManager;

    Context context;
    /**
     * Bound to the thread that constructs the toast; show(), the delayed hide and the removal all
     * run through it.
     */
    Handler handler = new Handler();

    /**
     * Static, so it is shared across instances. It is set before the window is added and cleared
     * after removal or after a failed add.
     */
    public static boolean isShowing = false;

    public WelcomeToast(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 显示动画，结束3秒后开始隐藏
     */
    private Animation createShowAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_toastshow"));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Animates the view from the latest show() call, which is held in the
                        // toastView field.
                        toastView.startAnimation(createHideAnimation());
                    }
                }, 3 * 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    private Animation createHideAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_toasthide"));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isShowing is cleared only after the wrapper is removed, so a show() posted
                // before then returns early.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(toastContainer);
                        isShowing = false;
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    public void show() {
        WeltatraGame.getPackageName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isShowing) {
                    return;
                }
                WeltatraGameUserInfo userInfo = WeltatraGame.getInstance().getUserInfo();
                // Without user info or a nickname, nothing is shown and isShowing stays false.
                if (!ValidationUtil.isNotNull(userInfo) || !ValidationUtil.isNotEmpty(userInfo.getNickName())) {
                    return;
                }
                isShowing = true;
                toastView = View.inflate(context, ActivityHelper.getLayoutResId("niulayout_view_toast"), null);
                final TextView textView = (TextView) toastView.findViewById(ActivityHelper.getIdResId("niuviewid_view_toast_textview"));
                WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                wmParams.format = PixelFormat.TRANSLUCENT; // 背景透明
                wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                // The final window type depends on the API level; both branches replace the
                // TYPE_TOAST set above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
                // With a valid session the banner stays touchable, so the click listener below can
                // fire. Otherwise FLAG_NOT_TOUCHABLE lets touches pass through, and tapping the
                // banner does nothing.
                if (AccountManager.getInstance().isSessionValid()) {
                    wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //不获得焦点
                    wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    textView.setTextSize(13);
                    // The string resource is used as a format string with the login name as its
                    // argument, and Html.fromHtml renders its markup.
                    textView.setText(Html.fromHtml(String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_tip_toast_to_guest2")), AccountManager.getInstance().getLoginName())));
                } else {
                    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; //不获得焦点
                    wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    textView.setTextSize(16);
                    // Welcome text index 0 picks the first-time welcome text. It is set to 1 afterwards,
                    // so later calls show the welcome-back text.
                    if (AccountManager.getInstance().getWelcomeTextIndex() == 0) {
                        textView.setText(Html.fromHtml(String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_welcome_game_first_time")), AccountManager.getInstance().getLoginName())));
                    } else {
                        textView.setText(Html.fromHtml(String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_welcome_back")), AccountManager.getInstance().getLoginName())));
                    }
                    AccountManager.getInstance().setWelcomeTextIndex(1);
                }
                // The wrapper is what goes into the window and is removed later; the animations
                // run on the inner toastView.
                toastContainer = new LinearLayout(context);
                toastContainer.addView(toastView);
                try {
                    // If addView throws, the error is printed and isShowing is cleared, so a later
                    // show() can try again.
                    windowManager.addView(toastContainer, wmParams);
                    toastView.startAnimation(createShowAnimation());
                    ActivityHelper.hideBottomUIMenu(toastView);
                } catch (Exception e) {
                    isShowing = false;
                    e.printStackTrace();
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 绑定手机号码
                        if(WeltatraGame.getInstance().isLogined()) {
                            // Acts only when logged in. It sends the close broadcast first, then
                            // starts the phone-binding screen with FLAG_ACTIVITY_NEW_TASK, which
                            // Android requires when the context is not an Activity. The bundle
                            // carries the same close action string that FloatMenu uses.
                            ActivityBroadcaster.sendCloseBroadcast(context);
                            Intent intent = new Intent(context,
                                    WeltatraGameBindSafePhoneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("APPAAME_flag", WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            // Disabled after the first tap, so this banner cannot start the screen
                            // twice.
                            textView.setEnabled(false);
                        }
                    }
                });
            }
        });

    }
}
