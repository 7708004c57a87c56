/*
 * Keeps a floating menu overlay and a welcome toast in step with the host app's visibility.
 * onStartCommand takes the app's package name and, once per process, builds eight action names
 * from it, registers MenuActionReceiver for them and starts ForegroundMonitor. The monitor polls
 * the top task every 200 ms and broadcasts the run or pause action whenever foreground state
 * flips; the receiver then adds, removes or re-adds the FloatMenu window through WindowManager,
 * remembering its last x/y so it reappears in place. Static flags shared by all instances record
 * whether the menu is requested, paused, attached and whether setup has run.
 */
package com.weltatra.android.sdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.MenuBootstrap;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.floatwindow.AppStateManager;
import com.weltatra.android.sdk.util.process.RunningAppInfo;
import com.weltatra.android.sdk.util.process.RunningAppScanner;
import com.weltatra.android.sdk.widget.BaseFloatWindow;
import com.weltatra.android.sdk.widget.FloatMenu;
import com.weltatra.android.sdk.widget.WelcomeToast;

import java.util.List;

public class WeltatraGameMenuService extends Service {

    // <editor-fold defaultstate="collapsed" desc="FIELDS">
    private static final String TAG = WeltatraGameMenuService.class.getSimpleName();

    /**
     * Becomes true only when the start-menu action arrives; the orientation and show-start
     * handlers do nothing with the menu until then. Cleared in onDestroy.
     */
    private static boolean menuShowing = false;
    /**
     * Set by the pause-start action so orientation changes do not bring the overlay back; cleared
     * again by the start-menu action and by onDestroy.
     */
    private static boolean menuPaused = false;
    /**
     * Static so that repeated start commands in the same process register the receiver and monitor
     * only once; onDestroy clears it so the next start sets them up again.
     */
    private static boolean serviceInitialized = false;
    /**
     * True while the menu view is attached to the WindowManager; it is cleared only when
     * removeStartMenu actually detaches the view.
     */
    private static boolean startMenuAdded = false;
    WindowManager windowManager;

    ForegroundMonitor foregroundMonitor;
    MenuActionReceiver menuActionReceiver;
    /**
     * Empty until a start intent supplies it; every action name and the foreground check derive
     * from it.
     */
    private String packageName = "";
    /**
     * These action names stay empty until registerMenuActions fills them from the package name.
     */
    private String startMenuAction = "";
    private String runAction = "";
    private String pauseAction = "";
    private String orientationChangeAction = "";
    private String showStartAction = "";
    private String pauseStartAction = "";
    private String messageAction = "";
    private String loginAction = "";
    /**
     * Rebuilt on each showStartMenu call and reused as-is by refreshStartMenu.
     */
    BaseFloatWindow startMenuView;

    /**
     * Last overlay position, starting at (0, 500) and overwritten from the view's layout params on
     * each removal; being instance fields, a new service instance starts again at (0, 500).
     */
    private int menuX = 0;
    private int menuY = 500;
    // </editor-fold>

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents
        // and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate..");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand..........");
        LogUtils.d(TAG, "onCreate..");
        // A null intent, or one without the package extra, leaves the service running with nothing
        // registered.
        if (intent != null && intent.hasExtra("APPAAME_PACKAGENAME")) {
            packageName = intent.getStringExtra("APPAAME_PACKAGENAME");
            // An empty package name would give action names with no prefix, so the service logs an
            // error and stops itself instead.
            if (ValidationUtil.isEmpty(packageName)) {
                IllegalStateException ex = new IllegalStateException("WeltatraGame SDK Error: please init packageName!");
                Log.e(TAG, ex.getMessage());
                stopSelf();
            } else {
                // Later start commands still update packageName, but the action names and receiver
                // keep the value from the first setup.
                if (!serviceInitialized) {
                    registerMenuActions();
                    if(AccountManager.getInstance().isMenuRequested()) {
                        ActivityBroadcaster.startListening(ActivityHelper.getGlobalApplicationContext());
                    }
                }
            }
        }
        // The superclass decides the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Action names are the package name plus a fixed suffix; for a package "com.example.game" the
     * start action becomes "com.example.game.NIUNIUGAME_ACTION_START_MENU_POSTFIX". The first six
     * use a dot separator and the last two an underscore, so senders must build names the same
     * way.
     */
    private void registerMenuActions() {
        startMenuAction = packageName + ".NIUNIUGAME_ACTION_START_MENU_POSTFIX";
        runAction = packageName + ".NIUNIUGAME_ACTION_APPLICATION_RUN_POSTFIX";
        pauseAction = packageName + ".NIUNIUGAME_ACTION_MENU_APPLICATION_PAUSE_POSTFIX";
        orientationChangeAction = packageName + ".NIUNIUGAME_ACTION_SCREENORIENTATION_CHANGE";
        showStartAction = packageName + ".NIUNIUGAME_ACTION_MENU_SHOW_START_POSTFIX";
        pauseStartAction = packageName + ".NIUNIUGAME_ACTION_MENU_PAUSE_START_POSTFIX";
        messageAction = packageName + "_GAMESDK_ACTION_MESSAGE_POSTFIX";
        loginAction = packageName + "_GAMESDK_ACTION_LOGIN";
        menuActionReceiver = new MenuActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(startMenuAction);
        filter.addAction(runAction);
        filter.addAction(pauseAction);
        filter.addAction(orientationChangeAction);
        filter.addAction(showStartAction);
        filter.addAction(pauseStartAction);
        filter.addAction(messageAction);
        filter.addAction(loginAction);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the plain form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(menuActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(menuActionReceiver, filter);
        }

        // The receiver is registered first because the monitor's constructor immediately
        // broadcasts the current run or pause state, and that broadcast must find it.
        foregroundMonitor = new ForegroundMonitor();
        // On API 11 and later the endless polling loop runs on the thread pool so it does not hold
        // up the serial executor that other AsyncTasks share.
        if (Build.VERSION.SDK_INT >= 11) {
            foregroundMonitor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            foregroundMonitor.execute();
        }
        // Set before this method returns; the monitor's first broadcast is delivered later on the
        // main thread, so the handlers already see a WindowManager.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        serviceInitialized = true;
    }

    @Override
    public void onDestroy() {
        if (foregroundMonitor != null) {
            // Only flags the loop; it ends at its next check, up to about 200 ms later.
            foregroundMonitor.stop();
            foregroundMonitor = null;
        }

        if (menuActionReceiver != null) {
            unregisterReceiver(menuActionReceiver);
            menuActionReceiver = null;
        }

        // Detaches the overlay before the service goes away and records its position.
        removeStartMenu();
        // Resetting the static flags lets a later start command register everything again.
        menuPaused = false;
        menuShowing = false;
        serviceInitialized = false;
        super.onDestroy();
        LogUtils.d(TAG, "service onDestroy..");
    }

    private void removeStartMenu() {
        // Nothing happens when no menu was built or its view has no parent, so calling this
        // repeatedly is harmless.
        if (startMenuAdded && startMenuView != null) {
            View v = startMenuView.getView();
            if (v != null && v.getParent() != null) {
                startMenuView.setLayoutParams(startMenuView.getLayoutParams());
                // The position is read just before removal so the next add places the window where
                // the user left it.
                menuX = startMenuView.getLayoutParams().x;
                menuY = startMenuView.getLayoutParams().y;
                windowManager.removeView(v);
                startMenuAdded = false;
            }
        }
    }

    /**
     * Detaches the current view and attaches it again with freshly built layout params at the
     * saved position; used on orientation changes.
     */
    private void refreshStartMenu() {
        if (ValidationUtil.isNotNull(startMenuView)) {
            removeStartMenu();
            startMenuView.show();
            addMenuView(startMenuView.getView(), startMenuView.createLayoutParams(menuX, menuY));
            startMenuAdded = true;
        }
    }

    /**
     * Acts only while AppStateManager reports the app in the foreground; otherwise the call is
     * ignored and the menu stays as it was.
     */
    private void showStartMenu() {
        LogUtils.d(TAG, "showStartMenu..........");
        if (AppStateManager.getInstance().isForeground(ActivityHelper.getGlobalApplicationContext())){
            try {
                // Removing first clears startMenuAdded when the old view was attached, so a fresh
                // FloatMenu replaces it; if the flag is still set because the old view had no
                // parent, no new menu is built.
                removeStartMenu();
                LogUtils.e(TAG, "showStartMenu..........");
                if (!startMenuAdded) {
                    startMenuView = new FloatMenu(getApplicationContext(), packageName, windowManager, new FloatMenu.FloatMenuCallback() {
                    });
                    addMenuView(startMenuView.getView(), startMenuView.createLayoutParams(menuX, menuY));
                    startMenuAdded = true;
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, ex.toString());
            }
        }
    }

    private void addMenuView(View menuView, WindowManager.LayoutParams wmParams) {
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ERROR. Either way this overwrites whatever type createLayoutParams set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        LogUtils.d(TAG, "showStartMenu wmParams.type =：" + wmParams.type);
        windowManager.addView(menuView, wmParams);
    }

    // <editor-fold defaultstate="collapsed" desc="HELPER">

    public static void setMenuPaused(boolean paused) {
        menuPaused = paused;
    }

    public static boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * 判断App是否已切换到前台
     */
    public static boolean isAppInForeground(Context context, String appName) {
        // Returns true on the first entry whose package matches and is in the foreground; an empty
        // list gives false.
        List<RunningAppInfo> appList = RunningAppScanner.getRunningApps(context);
        for (RunningAppInfo app : appList) {
            if (app.getPackageName().equals(appName) && app.foreground) {
                LogUtils.d(TAG, "应用在前台运行:" + appName);
                return true;
            }
        }
        LogUtils.d(TAG, "应用在后台运行:" + appName);
        return false;
    }


    /**
     * Runs when the monitor reports the app on top: shows the welcome toast if due and then starts
     * MenuBootstrap on every call; it does not add the menu overlay itself.
     */
    private void onAppRunning(Context context) {
        // Up to API 22 the monitor's task check is taken as enough; on later versions the
        // running-app scan must also confirm the app is in the foreground before the toast.
        if (Build.VERSION.SDK_INT <= 22) {
            showStartMenuIfAllowed(context);

        } else {
            if (isAppInForeground(context, packageName)) {
                showStartMenuIfAllowed(context);
            }
        }

        MenuBootstrap.start(context);
    }

    /**
     * Shows the welcome once per login: the welcome flag is cleared after showing, and set again
     * only by a login result.
     */
    private void showStartMenuIfAllowed(Context context) {
        // Both flags must hold; when the toast setting is off, the pending flag is never cleared
        // and stays set for a later call.
        if(AccountManager.getInstance().isWelcomePending() && AccountManager.getInstance().isShowWelcomeToast()){
            WelcomeToast welcomeToast = new WelcomeToast(context);
            welcomeToast.show();
            AccountManager.getInstance().setWelcomePending(false);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="LISTENER">
    class MenuActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is one of the names built in registerMenuActions, so each branch
            // compares against those stored strings.
            String act = intent.getAction();
            LogUtils.d(TAG, "服务中 ===  " + act);
            // The start action marks the menu as wanted and unpaused before showing it, so later
            // show-start and orientation broadcasts act on it.
            if (startMenuAction.equals(act)) {
                LogUtils.d(TAG, "开始菜单服务...");
                menuShowing = true;
                setMenuPaused(false);
                showStartMenu();

            } else if (runAction.equals(act)) {
                // Sent by ForegroundMonitor when the app returns to the top.
                LogUtils.d(TAG, "应用运行中..." + act);
                onAppRunning(context);

            } else if (pauseAction.equals(act)) {
                // Sent by ForegroundMonitor when the app leaves the top; menuShowing and
                // menuPaused are left unchanged, so a later show-start broadcast can bring the
                // menu back.
                LogUtils.d(TAG, "应用暂停中..." + act);
                removeStartMenu();

            } else if (orientationChangeAction.equals(act)) {
                LogUtils.d(TAG, "屏幕方向改变..." + act);
                // Only a menu that was started and not explicitly paused is re-added.
                if (menuShowing && !menuPaused) {
                    refreshStartMenu();
                }

            } else if (showStartAction.equals(act)) {
                LogUtils.d(TAG, "显示开始菜单..." + act);
                // Ignored until the start-menu action has arrived at least once.
                if (menuShowing) {
                    showStartMenu();
                }

            } else if (pauseStartAction.equals(act)) {
                LogUtils.d(TAG, "隐藏开始菜单...");
                // Pausing before removal keeps orientation changes from re-adding the overlay
                // until the start action arrives again.
                setMenuPaused(true);
                removeStartMenu();

            } else if (messageAction.equals(act) || loginAction.equals(act)) {
                // Both action names carry the result in the same code extra; a missing extra reads
                // as 0. Only a successful login or account switch arms the welcome toast.
                if (((WeltatraGameCode.LOGINSUCCESS == intent.getIntExtra("APPAAME_CODE", 0))
                        || (WeltatraGameCode.SWITCHACCOUNT == intent.getIntExtra("APPAAME_CODE", 0)))
                ) {
                    LogUtils.d(TAG, "服务中。。登录/切换账号成功...");
                    AccountManager.getInstance().setWelcomePending(true);
                    showStartMenuIfAllowed(context);
                }
            }
        }
    }

    /**
     * Polls whether the app's task is on top and turns each change into a run or pause broadcast
     * that MenuActionReceiver handles.
     */
    class ForegroundMonitor extends AsyncTask {
        /**
         * Volatile because stop is called on the main thread while the loop reads the flag on a
         * pool thread.
         */
        private volatile boolean stopRequested = false;
        private boolean lastForegroundState = false;

        /**
         * Runs on the constructing thread, so the first state is checked and broadcast before the
         * background loop starts.
         */
        public ForegroundMonitor() {
            stopRequested = false;
            lastForegroundState = isTargetAppOnTop();
            broadcastForegroundState(lastForegroundState);
        }

        public void stop() {
            stopRequested = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Broadcasts only on a change: polls reading true, true, false send a single
            // pauseAction, at the third poll.
            while (!stopRequested) {
                boolean currentForegroundState = isTargetAppOnTop();
                if (lastForegroundState != currentForegroundState) {
                    broadcastForegroundState(currentForegroundState);
                    lastForegroundState = currentForegroundState;
                }
                try {
                    // An interrupt is only printed and the loop carries on; only stop ends it.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        // <editor-fold defaultstate="collapsed" desc="HELPER">

        public void broadcastForegroundState(boolean newState) {
            // true sends the run action and false the pause action, each as a bare intent carrying
            // only the action name.
            if (newState) {
                sendBroadcast(new Intent(runAction));
            } else {
                sendBroadcast(new Intent(pauseAction));
            }
        }

        public boolean isTargetAppOnTop() {
            boolean inApp = false;
            final ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Only the first entry is read, the task ActivityManager lists first; from API 21 this
            // list is limited mainly to the caller's own tasks.
            final List<ActivityManager.RunningTaskInfo> tasks = m.getRunningTasks(Integer.MAX_VALUE);
            if (packageName.equals(tasks.get(0).topActivity.getPackageName())) {
                inApp = true;
            }
            return inApp;
        }
        // </editor-fold>
    }
    // </editor-fold>
}
