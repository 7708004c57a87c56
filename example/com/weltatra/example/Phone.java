package com.weltatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The phone's part of the example: opens the screens the SDK starts and reads, types and clicks as a person would. */
public class Phone {
    /** The example app's signing certificate (a self-signed EC one, DER in Base64). */
    private static final String CERTIFICATE = "MIIBRzCB7qADAgECAgkAk7/Y4zY2kf8wCgYIKoZIzj0EAwIwFzEVMBMGA1UEAxMMRXhhbXBsZSBHYW1lMCAXDTI2MTIxMzA0NTczMloYDzIxMjYxMTE5MDQ1NzMyWjAXMRUwEwYDVQQDEwxFeGFtcGxlIEdhbWUwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQTw+q3sYUw8FNtRBBTAD8G9aZGVbHNejXQWC92pa39z2v9uPGqmxx7KCWZd4D15q6sMtMAagjwVesEnK9Zlky0oyEwHzAdBgNVHQ4EFgQUOs2pYaGEW6AeHI6Ml2/0QbcEU8YwCgYIKoZIzj0EAwIDSAAwRQIhAOFNwLRFtS8WYeHEy6/n5pToYexmU7KAstpi6qJH1Px8AiBMF9hr72Q1NmkJDhwemkb8jm023+PBqi8788IzE2QaMg==";

    /**
     * stack.get(0) is always the game; the last entry is the screen in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept in step with stack: entry i is the start that opened screen i, null for the game.
     */
    private final List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
    /** The app's running services: one app process per sandbox. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toasts;
    /**
     * When the last settle ended; the next settle first lets the looper's clock catch up by the
     * time since.
     */
    private long settled = System.currentTimeMillis();
    /** The intents for other apps (the installer, a browser, the system's own screens), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Only the latest system screen started for a result is kept, so deny answers that one.
     */
    private Activity asker;
    private ShadowActivity.IntentForResult asked;

    /** Starts the example game, which inits the SDK, and waits until the SDK is quiet. */
    public ExampleGameActivity startGame() {
        // what a real phone always has: its own id, and the installed app's signature and icon
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        // A fixed id, so each run sees the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.getDecoder().decode(CERTIFICATE))};
        PackageInfo weChat = new PackageInfo(); // the WeChat app, which the payment centre looks for
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // and a package installer that opens apk files
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apk = IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        // and a few photos in its media store (column DATA: their paths)
        List<String> photos = new ArrayList<>();
        // Six photos, hues 0, 60, 120, 180, 240 and 300 degrees.
        for (int i = 0; i < 6; i++) {
            File photo = new File(app.getExternalFilesDir("DCIM"), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap image = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
                image.eraseColor(Color.HSVToColor(new float[] {i * 60, 0.6f, 0.8f})); // a colour each
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            photos.add(photo.getPath());
        }
        // Registered under the media store's authority, so the SDK's queries reach MediaProvider;
        // the list is set right after create.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get().photos = photos;
        // and the app's own task, on top, in the activity manager's list of running tasks
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ExampleGameActivity.class);
        // The only running task, with the game on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // setup runs create, start and resume, and the game's onCreate inits the SDK.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        stack.add(game);
        // The game was not started for a result; this keeps starts in step with stack.
        starts.add(null);
        settle();
        return game.get();
    }

    public ExampleGameActivity game() {
        return (ExampleGameActivity) stack.get(0).get();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and waits for pending HTTP replies; opens started screens and closes finished ones. */
    public void settle() {
        // the phone's clock has run while the person waited since the last command
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - settled));
        // At most 20 s of real time, even if the SDK never goes quiet.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Quiet means four rounds in a row with no change and no SDK thread busy, so at least 200
        // ms of looper time.
        while (quiet < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame();
            // A single | runs all three each round; with || a change in one would skip the others
            // until the next round.
            boolean changed = openStarted() | closeFinished() | printToasts();
            quiet = changed || requestsPending() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // settled is not updated, so the next settle catches up this time too.
                return;
            }
        }
        settled = System.currentTimeMillis();
    }

    /** The phone draws a frame, so running view animations (the welcome toast's) move on as time passes. */
    private void drawFrame() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (View view : windows().values()) {
            view.draw(canvas);
        }
    }

    /** Lets this many seconds pass on the phone's clock, so that timers and countdowns run, then settles. */
    public void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private boolean requestsPending() {
        // A thread counts as busy while any of its frames is in an SDK package.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                if (c.endsWith("$ForegroundMonitor")) {
                    break; // the menu service's poller runs as long as the service: not a pending request
                }
                if (c.startsWith("com.weltatra.android.sdk.") || c.startsWith("weltatra.superniu.") || c.startsWith("org.wlf.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean openStarted() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(game()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) {
                System.out.println("started " + intent);
                outside.add(intent);
                // A request code of 0 or more means it was started for a result.
                if (next.requestCode >= 0) { // a system screen that answers the one below it, as consent screens do
                    asker = top();
                    asked = next;
                }
                continue;
            }
            Activity below = top();
            if (below.isResumed() && !below.isFinishing()) {
                stack.get(stack.size() - 1).pause().stop(); // covered: onRestart runs when it shows again
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (!top().isDestroyed()) {
                stack.get(stack.size() - 1).pause(); // the screen below leaves the front
            }
            stack.add(controller);
            starts.add(next);
            // The new screen is created, started and resumed only after it is on the stack, so
            // top() already returns it.
            controller.setup();
            changed = true;
        }
        // startServices runs every round, also when screens changed.
        return startServices() | changed;
    }

    /** Runs the services the SDK starts (created once, then each start delivered) and destroys the stopped ones. */
    @SuppressWarnings("unchecked")
    private boolean startServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // One instance per class name: later starts reuse it, as a real service would.
                services.put(name, Robolectric.buildService((Class) activityClass(intent), intent).create());
            }
            // Every start is delivered with flags 0 and start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
            changed = true;
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            // A stop for a service that is not running is ignored.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** The app's process ends (NewProcessRunner calls this after each test): its services stop, their threads with them. */
    public static void endProcess() {
        // The map is static, so every service this sandbox started is destroyed.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        // No component means an implicit intent: it is treated as another app's screen.
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private boolean closeFinished() {
        boolean changed = false;
        // From the top down to 1: the game at 0 is never closed here, and removing at i leaves
        // lower indexes valid.
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            ActivityController<? extends Activity> controller = stack.remove(i);
            ShadowActivity.IntentForResult start = starts.remove(i);
            // A screen that called finish but is not destroyed yet is taken through pause, stop
            // and destroy.
            if (!activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
            Activity below = stack.get(i - 1).get();
            // Only a screen started for a result answers the one below it.
            if (start != null && start.requestCode >= 0) {
                shadowOf(below).receiveResult(start.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // Only when the closed screen was in front does the one below restart and resume; one
            // closed under another stays as it was.
            if (i == stack.size()) {
                stack.get(i - 1).restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    private boolean printToasts() {
        // Counts are compared, so several toasts between rounds print only the latest.
        if (ShadowToast.shownToastCount() == toasts) {
            return false;
        }
        toasts = ShadowToast.shownToastCount();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        return true;
    }

    /** The windows from the bottom up: the top activity, then each overlay view, then each showing dialog. */
    public Map<String, View> windows() {
        Map<String, View> windows = new LinkedHashMap<>();
        Activity top = top();
        windows.put("activity " + top.getClass().getName(), top.getWindow().getDecorView());
        WindowManager wm = (WindowManager) top.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Activity and dialog windows are taken from their own decor views, so decor views
            // here are skipped.
            if (!view.getClass().getSimpleName().equals("DecorView")) {
                // The identity hash gives each overlay its own key, even two of one class.
                windows.put("overlay " + view.getClass().getName() + "@" + System.identityHashCode(view), view);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Two showing dialogs of one class share a key: the later view takes the earlier
                // one's place in the order.
                windows.put("dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** Each window's class, then each visible view with an id: resource name, type and text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, View> window : windows().entrySet()) {
            out.append(window.getKey()).append('\n');
            describe(window.getValue(), out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden or gone view hides all its children too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = name(view);
        if (name != null) {
            out.append("  ").append(name).append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            } else if (view instanceof WebView) {
                out.append(' ').append(page((WebView) view));
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** What the page was given: its URL, or the HTML loaded into it. */
    private static String page(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        String url = shadowOf(web).getLastLoadedUrl();
        // HTML shows only while no URL was loaded since, or the last URL is the data's base URL;
        // otherwise the URL, "null" if none.
        return data != null && (url == null || url.equals(data.baseUrl)) ? "\"" + data.data + "\"" : String.valueOf(url);
    }

    private static String name(View view) {
        // Id 0 is treated like NO_ID.
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            String pkg = view.getResources().getResourcePackageName(view.getId());
            if (!pkg.equals(view.getContext().getPackageName())) {
                // the system's own dialogs (AlertDialog): their texts and buttons, as android:NAME
                return pkg.equals("android") && view instanceof TextView ? "android:" + view.getResources().getResourceEntryName(view.getId()) : null;
            }
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible view with this resource name, from the topmost window down. */
    public View find(String id) {
        List<View> windows = new ArrayList<>(windows().values());
        // The topmost window first, and in each group the last child first, so the view drawn on
        // top wins a shared name.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), id);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no visible view " + id);
    }

    private static View find(View view, String id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (id.equals(name(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the field as a finger would: the field takes focus, then the text. */
    public void type(String id, String text) {
        // A view that is not a TextView throws ClassCastException, which the session prints as an
        // error.
        TextView field = (TextView) find(id);
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /** Clicks the view; one that only handles touches itself (the float menu's button) gets a tap at its middle. */
    public void click(String id) {
        View view = find(id);
        if (view.isClickable()) {
            view.performClick();
        } else {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
            }
        }
        settle();
    }

    /** Taps item n of the list or grid that is the view or the first inside it (a grid cell has no id of its own). */
    public void clickItem(String id, int n) {
        AdapterView<?> list = first(find(id), AdapterView.class);
        // Item n counts from 0; getChildAt takes the visible index, e.g. n = 5 with 3 first
        // visible gives child 2.
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        settle();
    }

    /** The person turns down the system screen that was asked last (a consent screen): the screen that asked gets "cancelled". */
    public void deny() {
        // The asking screen gets RESULT_CANCELED and no data, under the request code it asked
        // with.
        shadowOf(asker).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        settle();
    }

    /** Slides a finger dx pixels across the view, from the left edge of its content, in small steps. */
    public void drag(String id, int dx) {
        View view = find(id);
        float x = view.getPaddingLeft();
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // 22 events, 1 ms apart: down, 20 moves, up; with dx = 200 each move goes 10 px, and the
        // up stays at the end point.
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x + dx * Math.min(i, 20) / 20f, y, 0));
        }
        settle();
    }

    /** Calls a method of the page's JavaScript interface, as the page's script would. */
    public Object js(String method, String... args) throws Exception {
        for (View window : windows().values()) {
            WebView web = first(window, WebView.class);
            if (web == null) {
                continue;
            }
            // Robolectric keeps the interfaces added by addJavascriptInterface in this private
            // field, read by reflection.
            Field field = shadowOf(web).getClass().getDeclaredField("javascriptInterfaces");
            field.setAccessible(true);
            // Windows are searched bottom up, and the first method with the name and number of
            // arguments wins.
            for (Object bridge : ((Map<?, ?>) field.get(shadowOf(web))).values()) {
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                        // Arguments are passed as the typed strings, so only methods taking
                        // strings can be called.
                        Object result = m.invoke(bridge, (Object[]) args);
                        settle();
                        return result;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no page bridge has " + method + " with " + args.length + " arguments");
    }

    /** The view, or the first inside it, of this type. */
    private static <T> T first(View view, Class<T> type) {
        // Depth-first, the view itself before its children in order; null if none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's media store: the photos it holds. */
    public static class MediaProvider extends ContentProvider {
        List<String> photos;

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Every query gets all the photos in the DATA column, whatever the URI, selection or
            // order.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            photos.forEach(path -> cursor.addRow(new Object[] {path}));
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // True, so the provider counts as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** A picture of the current screen: the top activity, with its overlays and dialogs drawn over it. */
    public void shot(String file) throws IOException {
        int width = 720;
        int height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        boolean first = true;
        for (View view : windows().values()) {
            // The activity is laid out to fill the screen exactly; overlays and dialogs may be
            // smaller.
            int mode = first ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.save();
            // Smaller windows are centred: a 600 x 400 dialog is drawn at (60, 440); the activity
            // starts at the top.
            canvas.translate((width - view.getMeasuredWidth()) / 2f, first ? 0 : (height - view.getMeasuredHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
            first = false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
