/*
 * Shows a draggable floating menu button in its own window, snaps it to the nearer screen side
 * when a drag ends, and tucks it half away after three idle seconds. Touch events move the window
 * through WindowManager. On release, the target x, the y and the side are saved in FloatPrefs, and
 * a main-thread Handler then steps the slide in 16 ms frames. When the slide ends, the hide timer
 * starts again. The Timer thread only posts messages, so all view and layout changes run on the
 * main thread. A tap that is not a drag goes to a NoDuplicateClickListener, and it is dropped
 * while a slide runs.
 */
package com.weltatra.android.sdk.util.folatManager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatLayout extends FrameLayout {
    private float rawX;
    private float rawY;

    private float downX;
    private float downY;
    private boolean dragged = false;
    private float windowStartX;
    /**
     * This is true only on the ACTION_UP of a drag. It makes settleWindow choose the animated side
     * slide instead of following the finger.
     */
    private boolean needsSettle;
    private boolean isRight = false;
    private float lastDownX;
    private float moveDeltaX;
    /**
     * Frame scale is 20 in landscape and 12 in portrait. A slide across the full width takes twice
     * this many frames.
     */
    private int moveSpeed;
    private int steps;
    /**
     * step runs from 0 to steps during a slide and becomes steps + 1 after the last frame, which
     * the handler reads as the end marker.
     */
    private int step;
    private NoDuplicateClickListener clickListener;
    private boolean hasNewPoint;
    private boolean touching = false;
    private Timer timer;
    private TimerTask timerTask;
    private boolean timerCancelled;
    private Context context;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private boolean clickEnabled = true;
    private FloatPrefs prefs = null;
    private View contentView;
    private LinearLayout buttonLayout;
    private Animation halfLeftAnim;
    private Animation reLeftAnim;
    private Animation halfRightAnim;
    private boolean hidden;

    private boolean hideAnimating = false;

    /**
     * Message 1 tucks the button half away, 2 draws one slide frame, and 3 refreshes the
     * background. The main Looper keeps all three on the UI thread even when message 1 is sent
     * from the Timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hidden = true;
                    if (isRight) {
                        // hideAnimating makes the next touch play reLeftAnim to bring the button
                        // back.
                        hideAnimating = true;
                        buttonLayout.startAnimation(halfRightAnim);
                    } else {
                        hideAnimating = true;
                        buttonLayout.startAnimation(halfLeftAnim);
                    }
                    break;
                case 3:
                    setLeftRightResource();
                    break;
                case 2:
                    // Only the tick after the last frame sees step == steps + 1, so clicks come
                    // back once the slide has landed.
                    if (step == steps + 1)
                        clickEnabled = true;
                    // Frame count is recomputed on every tick from the distance, e.g. speed 20,
                    // delta 540, width 1080 gives 20 frames; a zero delta gives zero steps, so the
                    // first frame divides by zero.
                    steps = (int) ((moveSpeed * 2 * Math.abs(moveDeltaX)) / screenWidth);
                    if (step <= steps) {
                        // x moves in a straight line from windowStartX at step 0 to windowStartX -
                        // moveDeltaX at the last step. For example, start 270, delta 270 and 10
                        // steps move it 27 px a frame, down to 0.
                        layoutParams.x = (int) (windowStartX - ((step * moveDeltaX) / steps));
                        windowManager.updateViewLayout(floatView, layoutParams);
                        step++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(2);
                            }
                        }, 16);
                    } else {
                        // The hide countdown restarts only after the slide has ended.
                        startTimerCount();
                    }
                    break;
            }
        }
    };

    private int screenWidth = 0;

    public FloatLayout(Context context, WindowManager.LayoutParams layoutParams, WindowManager windowmanager, int width) {
        super(context);
        this.context = context;
        this.floatView = this;
        this.windowManager = windowmanager;
        this.screenWidth = width;
        // Because this view is the root, the layout is attached to this FrameLayout, so
        // contentView is this view itself.
        contentView = LayoutInflater.from(context).inflate(ActivityHelper.getLayoutResId("niulayout_float_window"), this);
        this.buttonLayout = (LinearLayout) contentView.findViewById(ActivityHelper.getIdResId("niuviewid_ll_float_main_btn"));
        this.prefs = new FloatPrefs(context);
        this.layoutParams = layoutParams;
        dragged = false;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            moveSpeed = 20;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            moveSpeed = 12;
        }
        LogUtils.d("onResume screenWidth", "screenWidth = " + width);
        // A width of 0 stands for the screen's width.
        if (width == 0) screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        // OR keeps any flags the caller set. Not focusable leaves keys and the keyboard with the
        // app, and not touch modal passes touches outside the button to the windows behind.
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Top-left gravity makes x and y plain offsets from the screen corner, which matches the
        // raw screen coordinates used in onTouchEvent.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = (int) prefs.getFloatX();

        layoutParams.y = (int) prefs.getFloatY();

        // With no saved y the value reads 0, so on a first start the button sits 100 px below the
        // top. A saved y of exactly 0 is moved too.
        if (layoutParams.y == 0) {
            layoutParams.y += 100;
        }

        isRight = prefs.isRight();
        layoutParams.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        halfLeftAnim = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_widget_half_left"));
        reLeftAnim = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_widget_re_half_left"));
        halfRightAnim = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_widget_half_right"));
        setLeftRightResource();
        startTimerCount();
    }

    /**
     * While the finger moves, rawX - downX keeps the grab point under the finger. After a drag it
     * starts the side slide instead. y is set at once in both cases; only x is animated.
     */
    private void settleWindow() {
        if (needsSettle) {
            clickEnabled = false;
            // A positive delta slides the window left and a negative one slides it right.
            moveDeltaX = windowStartX - rawX;
            step = 0;
            layoutParams.y = (int) (rawY - downY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                }
            }, 16);
        } else {
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }


    public void cancelTimerCount() {
        // The flag stops a task that is already running on the Timer thread from posting the hide
        // message after the cancel.
        timerCancelled = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    public boolean isHide() {
        return hidden;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touching = true;
        needsSettle = false;
        // Reset on every event so a settle only happens on the pass that sets needsSettle; kept
        // while a settle slide runs (clicks are off then), whose frames still read it.
        if (clickEnabled) windowStartX = 0;
        rawX = event.getRawX();
        rawY = event.getRawY();
        if (hideAnimating) {
            hideAnimating = false;
            buttonLayout.startAnimation(reLeftAnim);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                // getX and getY are relative to the view, so these hold the grab offset inside the
                // button.
                downX = event.getX();
                downY = event.getY();
                cancelTimerCount();
                break;

            case MotionEvent.ACTION_MOVE:
                int movedX = Math.abs((int) (event.getX() - downX));
                int movedY = Math.abs((int) (event.getY() - downY));
                // More than 5 px on either axis counts as a drag. Once set, dragged stays true
                // until ACTION_UP.
                if (movedX > 5 || movedY > 5) {
                    dragged = true;
                    setHideNewPoint();
                    settleWindow();
                }
                break;

            case MotionEvent.ACTION_UP:
                touching = false;
                int middle = screenWidth / 2;
                if (dragged) {
                    needsSettle = true;
                    lastDownX = downX;
                    dragged = false;
                    // With width 1080 and downX 30, a rawX of 300 is at or left of 540, so the
                    // slide starts at window x 270 and ends at 0. A rawX of 800 goes right: it
                    // starts at 800 and ends at 1080 + 30 + the button width.
                    if (rawX <= middle) {
                        windowStartX = rawX - downX;
                        rawX = 0;
                        isRight = false;
                    } else {
                        windowStartX = rawX;
                        rawX = screenWidth + downX + floatView.getWidth();
                        isRight = true;
                    }
                    // The target x is saved, not the current one, so the next constructor opens
                    // the button at the side.
                    prefs.setFloatX(rawX);
                    prefs.setFloatY(rawY - downY);
                    prefs.setRight(isRight);
                    settleWindow();
                    setLeftRightResource();
                } else {
                    setLeftRightResource();
                    // clickEnabled is false during a slide, so a tap then is dropped.
                    if (clickListener != null && clickEnabled) {
                        clickListener.onClick(this);
                    }
                }
                downX = downY = 0.0F;
                break;
            default:
                break;
        }
        return true;
    }

    public void setAllHideNewPoint() {
        this.hasNewPoint = false;
    }

    public void setHideNewPoint() {

        // The plain image is set whatever the message count; this runs as soon as a drag begins.
        this.buttonLayout.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_menu"));
    }

    public void setLeftRightResource() {
        // With unread customer service messages the side's badge image is used; otherwise the
        // plain menu image is used.
        if (AccountManager.getInstance().getCustomerServiceMessageCount() > 0) {
            setShowNewPoint();
        } else {
            this.buttonLayout.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_menu"));
        }
    }

    public void setNoDuplicateClickListener(NoDuplicateClickListener clicklistener) {
        this.clickListener = clicklistener;
    }

    public void setShowNewPoint() {
        if (this.isRight) {
            this.buttonLayout.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_right_msg"));
            return;
        } else {
            this.buttonLayout.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_left_msg"));
            return;
        }
    }

    public void startReLeftAnimation() {
        buttonLayout.startAnimation(reLeftAnim);
    }

    public void startTimerCount() {
        timerCancelled = false;
        // Each call makes a new Timer whose task fires once, 3000 ms later. It hides the button
        // only if no touch is under way and no cancel came in between.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // touching is cleared only on ACTION_UP.
                if (!touching && !timerCancelled) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        timer.schedule(timerTask, 3000L);
    }
}
