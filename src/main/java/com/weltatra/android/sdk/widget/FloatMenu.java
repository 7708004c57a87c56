/*
 * Manages a draggable floating button, shown through the WindowManager, that snaps to the left or
 * right screen edge and, when tapped, opens a small menu of account, news and customer-service
 * items. The touch listener on the icon drives everything: moves go through moveTo, and a release
 * goes through snapToEdge, which lays out the views for the chosen side and restarts a Timer. That
 * timer's task posts to the Handler, which collapses the menu or swaps the icon. The side flag and
 * the two message counts live in AccountManager and decide which icon and red dots appear.
 * initViews must run before createWindowParams, because scheduleHide reads contentLayout.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatMenu extends BaseFloatWindow {
    private static final String TAG = FloatMenu.class.getSimpleName();

    /**
     * Set by updateScreenSize so that in portrait screenWidth is the shorter side. Both stay 0
     * until getView or show measures the display, and half of screenWidth splits the left side
     * from the right.
     */
    int screenWidth = 0;// 屏幕宽度
    int screenHeight = 0;// 屏幕高度

    /**
     * Latest touch position in window coordinates, with the status bar height taken off the raw y.
     */
    private float touchX;
    private float touchY;
    /**
     * Where the current press started; ACTION_UP compares it with the release point to tell a tap
     * from a drag.
     */
    private float downX;
    private float downY;
    /**
     * Static, so every FloatMenu shares it and getPosition reports the last corner any instance
     * snapped to.
     */
    static int edgePosition = WeltatraGame.DUCKPOSITION_RIGHTBOTTOM; // 1=位于屏幕左上角 2=左下角 3=右上角 4=右下角，默认为右下角
    FloatMenuCallback callback;// 回调接口
    /**
     * The message codes double as delays in seconds, because scheduleHide waits what * 1000 ms;
     * changing either value also changes its delay.
     */
    private final int MSG_REFRESH_ICON = 2; // 定时刷新图标
    private final int MSG_COLLAPSE_MENU = 4;  // 定时隐藏菜单
    String resPackage = ""; // 资源所属的包名
    Context context; // 保存上下文
    WindowManager windowManager;
    ImageView menuIcon;
    private ImageView kfMsgPoint;
    private ImageView msgPoint;
    private LinearLayout leftContent;
    private LinearLayout contentLayout;
    private FrameLayout floatView;
    TextView menuItem1, menuItem2;
    private TextView payText;
    private TextView accountText;
    private TextView feedbackText;
    private TextView msgText;
    /**
     * Built once from the game package name and passed to every page the menu opens; it is the
     * same string WelcomeToast puts in its bundle.
     */
    private String closeActivityAction =  WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU");
    /**
     * Cleared on ACTION_DOWN when the press closed an open menu, so the release of that same tap
     * does not reopen it. The next press on a closed menu or an ACTION_OUTSIDE sets it again.
     */
    private boolean canExpand = true;
    /**
     * Holds the single pending timer; scheduleHide cancels the previous one before storing a new
     * one.
     */
    private Timer hideTimer;

    public FloatMenu(Context ctx, String resPackage, WindowManager windowManager, FloatMenuCallback callback) {
        this.context = ctx;
        this.resPackage = resPackage;
        this.windowManager = windowManager;
        this.callback = callback;
    }

    /**
     * Matches the clicked view against ids looked up by resource name; the pay item is wired to
     * this listener but nothing happens for it here.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == ActivityHelper.getIdResId("niuviewid_menu_txv_pay")){
                // 充值项不做处理
            }else if(view.getId() == ActivityHelper.getIdResId("niuviewid_menu_txv_account")){
                // 切换账号
                ActivityBroadcaster.switchAccount(context, closeActivityAction, resPackage);
            }else if(view.getId() == ActivityHelper.getIdResId("niuviewid_menu_txv_msg")){
                // 显示新闻
                ActivityBroadcaster.openWebPage(context, "", ApiUrls.getInstance().getNewsListUrl(), closeActivityAction, "3");
                // Opening news resets the message count, which drives msgPoint, so the red dot goes
                // away on the next icon update.
                AccountManager.getInstance().setMessageCount(0);
            }else if(view.getId() == ActivityHelper.getIdResId("niuviewid_menu_txv_feedback")){
                // 在线客服
                ActivityBroadcaster.openWebPage(context, "在线客服", ApiUrls.getInstance().getFeedbackUrl(), closeActivityAction, "3");
                // Opening customer service resets its message count, which drives kfMsgPoint.
                AccountManager.getInstance().setCustomerServiceMessageCount(0);
            }
        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that built this FloatMenu; the
     * Timer thread posts here so that view changes happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Collapse chain: after 4 s the open menu is hidden, scheduleHide then sees it closed
            // and queues MSG_REFRESH_ICON for 2 s later, and that message swaps in the edge icon
            // and drops the timer.
            if (msg.what == MSG_COLLAPSE_MENU) {
                hideContent();
                scheduleHide();
            } else if (msg.what == MSG_REFRESH_ICON) {
                updateCollapsedIcon();
                if (ValidationUtil.isNotNull(hideTimer)) {
                    hideTimer.cancel(); // 合并的timer清
                    hideTimer = null;
                }

            }
        }
    };

    /**
     * The side flag is stored in AccountManager as menuOnLeft, where true means the left half.
     * applyEdgeLayout and the icon methods read it to pick left or right assets.
     */
    private void moveTo(float x, float y) {
        // Strict less-than: with screenWidth 1080, x = 539 counts as left and x = 540 as right,
        // whereas snapToEdge puts 540 on the left.
        if (x < screenWidth/2) {
            AccountManager.getInstance().setMenuOnLeft(true);
        } else {
            AccountManager.getInstance().setMenuOnLeft(false);
        }
        // Truncated to int. With gravity LEFT|TOP these are pixel offsets from the top-left
        // corner, and updateViewLayout needs the view to be attached to the window manager
        // already.
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;

        LogUtils.d(TAG, "showStartMenu wmParams.type " + layoutParams.type);
        windowManager.updateViewLayout(view, layoutParams);// 刷新显示
    }

    /**
     * 悬浮窗贴边 (根据按下屏幕的坐标)
     * @param x
     * @param y
     */
    private void snapToEdge(float x, float y) {
        // The x half picks the side and the y half picks the top or bottom corner code; y itself
        // is kept while x becomes 0 or screenWidth. For example, with screenHeight 1920, y = 900
        // on the right gives DUCKPOSITION_RIGHTTOP.
        if (x <= screenWidth/2) { // 悬浮窗位于左侧,
            AccountManager.getInstance().setMenuOnLeft(true);
            if (y <= screenHeight/2) { // 悬浮窗显示于左上角
                moveTo(0,y);
                edgePosition = WeltatraGame.DUCKPOSITION_LEFTTOP;
            } else {// 悬浮窗左下角/下方不做限制
                moveTo(0,y);
                edgePosition = WeltatraGame.DUCKPOSITION_LEFTBOTTOM;
            }
        } else {// 悬浮窗位于右侧
            AccountManager.getInstance().setMenuOnLeft(false);
            if (y <= screenHeight/2) { //右上角
                moveTo(screenWidth,y);
                edgePosition = WeltatraGame.DUCKPOSITION_RIGHTTOP;
            } else {// 悬浮窗位于右下角/下，
                moveTo(screenWidth,y);
                edgePosition = WeltatraGame.DUCKPOSITION_RIGHTBOTTOM;
            }
        }

        // Runs after moveTo has stored the side flag, since both applyEdgeLayout and updateIcon
        // read it.
        applyEdgeLayout();
        updateIcon();
        scheduleHide();// 自动隐藏
    }

    /**
     * Builds fresh params on each call and snaps x to 0 or screenWidth by the same half-width rule
     * as moveTo. FLAG_NOT_FOCUSABLE leaves key input with the window beneath.
     */
    private void createWindowParams(int x, int y) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (x < screenWidth/2) { // 悬浮窗位于左侧,
            layoutParams.x = 0;
            layoutParams.y = y;
        } else {// 悬浮窗位于右侧
            layoutParams.x = screenWidth;
            layoutParams.y = y;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // scheduleHide reads contentLayout, so the views must already exist when this runs.
        scheduleHide();// 自动隐藏
    }

    /**
     * Returns the shared corner code, which is DUCKPOSITION_RIGHTBOTTOM until the first snap.
     */
    public static int getPosition(){
        return edgePosition;
    }

    public interface FloatMenuCallback {
    }

    /**
     * Cancels any earlier timer before arming a new one, so only the latest request fires. The
     * timer thread never touches views; it only sends the chosen message to the handler.
     */
    private void scheduleHide() {
        // 菜单展开时4秒后收起，否则2秒后刷新图标
        int what = MSG_COLLAPSE_MENU;
        if (!isContentVisible()) {
            what = MSG_REFRESH_ICON;
        }
        // For example, MSG_COLLAPSE_MENU (4) gives 4000 ms and MSG_REFRESH_ICON (2) gives 2000 ms.
        int time_ms = what * 1000;
        if (ValidationUtil.isNotNull(hideTimer)) {
            hideTimer.cancel(); // 合并的timer清
            hideTimer = null;
        }

        hideTimer = new Timer();
        // Copied into a final local so the anonymous TimerTask can capture it.
        final int finalWhat = what;
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = finalWhat;
                msg.arg1 = edgePosition;
                handler.sendMessage(msg);
            }
        }, time_ms);
    }

    /**
     * Opening and closing only toggle contentLayout, and GONE is the state isContentVisible tests
     * for; the icon stays shown either way.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }
    private void hideContent() {
        contentLayout.setVisibility(View.GONE);
    }
    /**
     * Inflates a fresh view tree on each call and stores it in this.view only at the end. Every
     * child is looked up by resource name, so the layout must contain each id with the view type
     * it is cast to.
     */
    private void initViews() {
        View menuView = LayoutInflater.from(context).inflate(ActivityHelper.getLayoutResId("niulayout_menu_float"), null);
        floatView = (FrameLayout) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_fly_float_view"));
        menuIcon = (ImageView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_imv_menu_float"));
        leftContent = (LinearLayout) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_lin_menu_content_left"));
        contentLayout = (LinearLayout) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_lin_menu_content"));

        payText = (TextView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_menu_txv_pay"));
        msgText = (TextView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_menu_txv_msg"));
        msgPoint = (ImageView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_menu_imv_msg_point"));
        kfMsgPoint = (ImageView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_menu_imv_kfmsg_point"));
        accountText = (TextView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_menu_txv_account"));
        feedbackText = (TextView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_menu_txv_feedback"));

        payText.setOnClickListener(menuClickListener);
        accountText.setOnClickListener(menuClickListener);
        feedbackText.setOnClickListener(menuClickListener);
        msgText.setOnClickListener(menuClickListener);

        menuItem1 = (TextView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_view_menu_1"));
        menuItem2 = (TextView) menuView.findViewById(ActivityHelper.getIdResId("niuviewid_view_menu_2"));

        ViewGroup.LayoutParams menuViewParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // Sets the first icon and red dots from the current counts. The side-specific layout is
        // applied only later, by snapToEdge.
        updateIcon();

        menuView.setLayoutParams(menuViewParams);
        menuIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Converts raw screen y to window space by subtracting the top of the visible
                // display frame, which is the status bar height when a status bar is shown.
                Rect frame = new Rect();
                menuIcon.getWindowVisibleDisplayFrame(frame);
                final int statusBarHeight = frame.top;

                touchX = event.getRawX();
                touchY = event.getRawY() - statusBarHeight;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing cancels any pending collapse or icon refresh, so nothing
                        // changes under the finger.
                        if (ValidationUtil.isNotNull(hideTimer)) {
                            hideTimer.cancel(); // 合并的timer清
                            hideTimer = null;
                        }
                        if (isContentVisible()) {
                            hideContent();
                            canExpand = false;
                        } else {
                            canExpand = true;
                        }
                        downX = touchX;
                        downY = touchY;
                        updateIcon();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isContentVisible()) {
                            hideContent();
                        }
                        // Centres the window on the finger: with a 120 px wide view and touchX
                        // 500, x becomes 440.
                        moveTo(touchX - getView().getWidth() / 2,
                                touchY - getView().getHeight() / 2);
                        break;
                    case MotionEvent.ACTION_UP:
                        updateIcon();
                        // Snaps using the same half-height offset the move step used, so the icon
                        // lands level with the finger.
                        snapToEdge(touchX, touchY - getView().getHeight()/2);
                        // 触发点击事件
                        if (Math.abs(touchX - downX) < getView()
                                .getWidth() / 2
                                && Math.abs(touchY - downY) < getView()
                                .getHeight() / 2) {
                            // When isWebAccountCenter is true, a tap opens the account centre web page
                            // instead of the menu, and both badge counts are cleared.
                            if (AccountManager.getInstance().isWebAccountCenter()){
                                ActivityBroadcaster.openWebPage(context, "游戏中心", ApiUrls.getInstance().getWebAccountCenterUrl(), closeActivityAction, "3");
                                AccountManager.getInstance().setCustomerServiceMessageCount(0);
                                AccountManager.getInstance().setMessageCount(0);
                            }else {
                                // With a session, a tap toggles the menu. If the press already
                                // closed it, canExpand is false and the menu stays closed;
                                // otherwise the menu opens and canExpand is cleared. scheduleHide
                                // then arms the 4 s collapse if the menu is open, or the 2 s icon
                                // refresh if it is closed.
                                if (AccountManager.getInstance().hasSession()) {
                                    if (isContentVisible()) {
                                        hideContent();
                                    } else if (!isContentVisible() && canExpand) {
                                        showContent();
                                        canExpand = false;
                                    }
                                    if (ValidationUtil.isNotNull(hideTimer)) {
                                        hideTimer.cancel(); // 合并的timer清
                                        hideTimer = null;
                                    }
                                    scheduleHide();
                                } else {
                                   // Without a session the tap starts login instead, and the
                                   // listener ignores the result.
                                   WeltatraGame.getInstance().login(context, new OnProcessListener() {
                                        @Override
                                        public void finishProcess(int code, Bundle data) {

                                        }
                                    });
                                }
                            }

                        }
                        break;
                    // An outside touch closes the menu and lets the next tap open it again.
                    case MotionEvent.ACTION_OUTSIDE:
                        hideContent();
                        canExpand = true;
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, which the icon needs in order to keep
                // receiving MOVE and UP after DOWN.
                return true;
            }
        });

        this.view = menuView;
    }

    /**
     * Mirrors the layout for the stored side: the gravity of the icon and float view, the
     * background drawable, and a 45 dp margin on the outer edge (the right margin of menuItem2 on
     * the right side, the left margin of menuItem1 on the left), with 4 dp elsewhere.
     * applyDimension scales by density and the int cast truncates, so at density 2.0 these are 8
     * px and 90 px.
     */
    private void applyEdgeLayout() {
        if (!AccountManager.getInstance().isMenuOnLeft()) {
            // right
            FrameLayout.LayoutParams menuIconLayoutParams = (FrameLayout.LayoutParams) menuIcon.getLayoutParams();
            // Icon margins are reset only on the right side; the left branch keeps whatever
            // margins the icon already has.
            menuIconLayoutParams.setMargins(0, 0, 0, 0);
            menuIconLayoutParams.gravity = Gravity.RIGHT;
            menuIcon.setLayoutParams(menuIconLayoutParams);
            FrameLayout.LayoutParams floatViewLayoutParams = (FrameLayout.LayoutParams) floatView.getLayoutParams();
            floatViewLayoutParams.gravity = Gravity.RIGHT;
            floatView.setLayoutParams(floatViewLayoutParams);
            leftContent.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_float_bg_right"));

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());

            // 内容添加合适的Margins
            LinearLayout.LayoutParams menuItem1Layout = (LinearLayout.LayoutParams) menuItem1.getLayoutParams();
            menuItem1Layout.rightMargin = padding;
            menuItem1Layout.leftMargin = padding;
            menuItem1.setLayoutParams(menuItem1Layout);
            LinearLayout.LayoutParams menuItem2Layout = (LinearLayout.LayoutParams) menuItem2.getLayoutParams();
            menuItem2Layout.rightMargin = right;
            menuItem2Layout.leftMargin = padding;
            menuItem2.setLayoutParams(menuItem2Layout);
        } else {
            // left
            FrameLayout.LayoutParams menuIconLayoutParams = (FrameLayout.LayoutParams) menuIcon.getLayoutParams();
            menuIconLayoutParams.gravity = Gravity.LEFT;
            menuIcon.setLayoutParams(menuIconLayoutParams);

            FrameLayout.LayoutParams floatViewLayoutParams = (FrameLayout.LayoutParams) floatView.getLayoutParams();
            floatViewLayoutParams.gravity = Gravity.LEFT;
            floatView.setLayoutParams(floatViewLayoutParams);
            leftContent.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_float_bg_left"));

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());

            // 内容添加合适的Margins
            LinearLayout.LayoutParams menuItem1Layout = (LinearLayout.LayoutParams) menuItem1.getLayoutParams();
            menuItem1Layout.rightMargin = padding;
            menuItem1Layout.leftMargin = left;
            menuItem1.setLayoutParams(menuItem1Layout);

            LinearLayout.LayoutParams menuItem2Layout = (LinearLayout.LayoutParams) menuItem2.getLayoutParams();
            menuItem2Layout.rightMargin = padding;
            menuItem2Layout.leftMargin = padding;
            menuItem2.setLayoutParams(menuItem2Layout);
        }
    }

    /**
     * Any state other than GONE, including INVISIBLE, counts as open.
     */
    private boolean isContentVisible() {
        return contentLayout.getVisibility() != View.GONE;
    }

    /**
     * Used around touches. With no messages it shows the menu icon that is the same for both
     * sides; otherwise it shows the left or right message icon. Each red dot is shown only when
     * its own count is above zero, so a count of zero or below hides it.
     */
    private void updateIcon() {
        if (AccountManager.getInstance().getCustomerServiceMessageCount() <= 0 && AccountManager.getInstance().getMessageCount() <= 0) {
            menuIcon.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_btn_menu"));
        }else{
            if (AccountManager.getInstance().isMenuOnLeft()){
                menuIcon.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_btn_left_msg"));
            }else{
                menuIcon.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_btn_right_msg"));
            }
        }

        if (AccountManager.getInstance().getMessageCount() > 0){
            msgPoint.setVisibility(View.VISIBLE);
        }else{
            msgPoint.setVisibility(View.GONE);
        }

        if (AccountManager.getInstance().getCustomerServiceMessageCount() > 0){
            kfMsgPoint.setVisibility(View.VISIBLE);
        }else{
            kfMsgPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the timer once the menu settles. It picks a side-specific asset both with and
     * without messages, so the resting icon differs from the one updateIcon sets; the red dots are
     * handled the same way.
     */
    private void updateCollapsedIcon() {
        if (AccountManager.getInstance().isMenuOnLeft()){
            if (AccountManager.getInstance().getCustomerServiceMessageCount() <= 0 && AccountManager.getInstance().getMessageCount() <= 0) {
                menuIcon.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_btn_menu_left"));
            }else{
                menuIcon.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_btn_menu_left_msg"));
            }
        } else {
            if (AccountManager.getInstance().getCustomerServiceMessageCount() <= 0 && AccountManager.getInstance().getMessageCount() <= 0) {
                menuIcon.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_btn_menu_right"));
            } else{
                menuIcon.setBackgroundResource(ValidationUtil.getDrawableResId(context, resPackage, "niudraw_menu_btn_menu_right_msg"));
            }
        }
        if (AccountManager.getInstance().getMessageCount() > 0){
            msgPoint.setVisibility(View.VISIBLE);
        }else{
            msgPoint.setVisibility(View.GONE);
        }

        if (AccountManager.getInstance().getCustomerServiceMessageCount() > 0){
            kfMsgPoint.setVisibility(View.VISIBLE);
        }else{
            kfMsgPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the display size to the configured orientation: if the display reports 1920 x 1080
     * while the configuration is portrait, screenWidth becomes 1080 and screenHeight 1920; in
     * landscape they become 1920 and 1080.
     */
    private void updateScreenSize() {
        int orientation = context.getResources().getConfiguration().orientation;
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            screenWidth = width < height ? width : height;
            screenHeight = width >= height ? width : height;
        } else {
            screenWidth = (width < height) ? height : width;
            screenHeight = (width >= height) ? height : width;
        }
    }

    /**
     * Builds the view only on the first call. The screen is measured first so the half-width tests
     * have real values, and later calls return the same view.
     */
    @Override
    public View getView() {
        if (view == null) {
            updateScreenSize();
            initViews();
        }
        return view;
    }

    /**
     * Discards any earlier params and returns newly built ones; the x passed in is snapped to an
     * edge by the half-width rule.
     */
    @Override
    public WindowManager.LayoutParams createLayoutParams(int x, int y) {
        createWindowParams(x, y);
        return layoutParams;
    }

    /**
     * Rebuilds the views and params from scratch, keeping the previous position. layoutParams must
     * already exist, since its x and y are read here.
     */
    @Override
    public void show() {
        updateScreenSize();
        initViews();
        createWindowParams(layoutParams.x, layoutParams.y);
    }
}
