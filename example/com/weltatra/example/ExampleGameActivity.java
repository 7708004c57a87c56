/*
 * Hosts a minimal game screen that starts the SDK and reports back everything the SDK sends it.
 * onCreate shows a single text view, forwards onCreate to the SDK singleton and then initialises
 * it with the app id and key. Every lifecycle, result, intent, configuration and back event is
 * then passed on to the same singleton. Each SDK callback, activity result and message goes
 * through print, which appends it to the static CALLBACKS list and writes it to standard output.
 * Bundles are turned into text by describe.
 */
package com.weltatra.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltaTraGameScreenCaptureActivity;
import com.weltatra.android.sdk.activity.WeltatraGameBindBlogActivity;
import com.weltatra.android.sdk.activity.WeltatraGameSelectImageActivity;
import com.weltatra.android.sdk.ads.WeltatraGameBannerAdsView;
import com.weltatra.android.sdk.listener.OnProcessListener;

import java.util.ArrayList;
import java.util.List;

import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** The example game: its part only. It inits the SDK, forwards its lifecycle and prints each callback. */
public class ExampleGameActivity extends Activity {
    /**
     * These constants, together with the literal 1, are the arguments given to init in onCreate.
     */
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "example-app-key";
    /** Each callback, result and message line as printed, in order (the tests read it). */
    public static final List<String> CALLBACKS = new ArrayList<>();
    /** Prints the SDK's messages (the banner's close, 12). */
    private final OnProcessListener messages = (code, bundle) -> print("message " + code + " " + describe(bundle));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("示例游戏");
        setContentView(text);
        // The SDK receives onCreate for this activity before init is called on it.
        WeltatraSuper.getInstance().onCreate(this);
        // Every code the SDK reports arrives in finishProcess and is printed with its bundle as
        // "callback CODE {…}".
        WeltatraSuper.getInstance().init(this, APP_ID, APP_KEY, 1, new NiuSuperSDKListener() {
            @Override
            public void finishProcess(int code, Bundle bundle) {
                print("callback " + code + " " + describe(bundle));
                if (code == 66173000) { // a game signs its player in with these
                    System.out.println("user " + NiuSuperUserInfo.getInstance().getUserId() + " token " + NiuSuperUserInfo.getInstance().getUserToken());
                }
            }
        });
    }

    /** The screens and the view a game starts itself; what they give back comes to onActivityResult or the message listener. */
    public void bindBlog(int weiboType) {
        // Request code 1 comes back through onActivityResult, which prints it as "result 1
        // RESULTCODE {extras}". The weibo_type extra carries the argument unchanged.
        startActivityForResult(new Intent(this, WeltatraGameBindBlogActivity.class).putExtra("weibo_type", weiboType), 1);
    }

    public void selectImages() {
        // Request code 2 tells this screen's result apart from bindBlog's when it reaches
        // onActivityResult.
        startActivityForResult(new Intent(this, WeltatraGameSelectImageActivity.class), 2);
    }

    public void capture() {
        // Started without a request code, so nothing from this screen reaches onActivityResult.
        startActivity(new Intent(this, WeltaTraGameScreenCaptureActivity.class));
    }

    public void banner(String slot) {
        WeltatraGame.getInstance().setMessageCallBack(messages); // once: the SDK keeps each listener once
        WeltatraGameBannerAdsView banner = new WeltatraGameBannerAdsView(this);
        // Each call adds one more full-width, wrap-height banner over the content. Earlier banners
        // are never removed here.
        addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        banner.loadAds(slot);
    }

    static void print(String line) {
        // CALLBACKS is static, so lines from every instance of this activity pile up in one list.
        // Nothing in this code clears it.
        CALLBACKS.add(line);
        System.out.println(line);
    }

    static String describe(Bundle bundle) {
        // A null bundle prints the same as an empty one, so "{}" does not tell the two apart.
        if (bundle == null) {
            return "{}";
        }
        StringBuilder out = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The builder holds only "{" until the first entry, so the separator starts with the
            // second key. For example, keys a=1 and b=x give "{a=1, b=x}", in whatever order
            // keySet returns them.
            out.append(out.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return out.append('}').toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        WeltatraSuper.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WeltatraSuper.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WeltatraSuper.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WeltatraSuper.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WeltatraSuper.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeltatraSuper.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is printed before the SDK sees it. Missing data or extras print as "{}".
        print("result " + requestCode + " " + resultCode + " " + describe(data == null ? null : data.getExtras()));
        WeltatraSuper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeltatraSuper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WeltatraSuper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether back closes this screen is left entirely
        // to the SDK.
        WeltatraSuper.getInstance().onBackPressed(this);
    }
}
