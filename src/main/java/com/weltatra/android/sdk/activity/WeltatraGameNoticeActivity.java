/*
 * Shows the notice page from ApiUrls' notice address inside a web view with a title bar and a
 * close button. onCreate sets the layout and calls initViews, which configures the web view,
 * installs the title and link clients, and loads the page only when a network is available. The
 * page itself never navigates. The close button broadcasts that initialisation is complete and
 * then finishes, while the back key does nothing.
 */
package com.weltatra.android.sdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.ValidationUtil;

public class WeltatraGameNoticeActivity extends WeltatraGameBaseWebActivity {
    public static final String TAG = WeltatraGameNoticeActivity.class
            .getSimpleName();
    /**
     * Shows each page title in titleView, which initTitleViews fills in before the load starts.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }
    };
    ImageButton closeButton;
    TextView titleView;
    
    private void initTitleViews() {
        closeButton = (ImageButton)findViewById(ActivityHelper.getIdResId("niuviewid_mCloseView_view_notice"));
        titleView = (TextView)findViewById(ActivityHelper.getIdResId("niuviewid_mTitleView_view_notice"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because initViews resolves every view by resource name.
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_notice"));
        initViews();
    }

    @Override
    protected void initViews() {
        webView = findViewByName(WebView.class, "niuviewid_web_container");
        if (ValidationUtil.isNotNull(webView)) {
            webView.requestFocus();
            webView.getSettings().setUseWideViewPort(true);
            // Caching is off, so each notice is fetched fresh on every opening.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(createWebViewClient());
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }

        webView.setWebChromeClient(chromeClient);
        initTitleViews();
        // Without a network only a toast shows. The close button is still wired, so the
        // init-complete broadcast can still be sent.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ActivityHelper.showToast(ActivityHelper
                    .getStringResId("niustring_hint_has_not_network"));
        } else {
            // The address comes from ApiUrls rather than from the intent, together with the
            // request headers from the base class.
            getWebView().loadUrl(ApiUrls.getInstance().getNoticeUrl(), getRequestHeaders());
        }
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action name is the game package name followed by "_GAMESDK_ACTION_INIT" and
                // carries INITCOMPLETE. It is sent before finish(), so listeners hear it while
                // this activity is closing.
                ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
                        .concat("_GAMESDK_ACTION_INIT"),
                        WeltatraGameCode.INITCOMPLETE, WeltatraGameNoticeActivity.this);
                finish();
            }
        });
    }

    /**
     * Every link the user taps is opened by an outside app through ACTION_VIEW; when no app opens
     * it, a toast says so. Returning true keeps the notice page itself from ever navigating away.
     */
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_intentview_error"));
                }
                return true;
            }
        };
    }

    /**
     * Because super is not called, the page stays open until the close button is used, so the
     * init-complete broadcast cannot be skipped by pressing back.
     */
    @Override
    public void onBackPressed() {
        //公告页面不响应物理返回键
    }

}
