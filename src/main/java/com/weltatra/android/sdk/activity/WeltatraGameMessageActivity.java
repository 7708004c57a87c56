/*
 * Shows a web page whose address arrives in the launching intent inside a web view that has a
 * title bar and a close button. onCreate sets the layout, reads the address into url, and then has
 * initViews set up the web view, install both clients and load the page with the base class's
 * request headers. Tapped links are routed by createWebViewClient: .apk links go to another app,
 * and links on the configured SDK or ins host reload in place with an extra header. The close
 * button and the back key both finish the activity.
 */
package com.weltatra.android.sdk.activity;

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

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

public class WeltatraGameMessageActivity extends WeltatraGameBaseWebActivity {
    public static final String TAG = WeltatraGameMessageActivity.class
            .getSimpleName();
    /**
     * Stays empty when the intent lacks the APPAAME_url extra, and readIntentUrl treats an empty
     * url as a reason to finish.
     */
    String url = "";
    /**
     * Copies each page title into titleView; titleView is assigned in initTitleViews, which
     * initViews calls before any page load starts.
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

    /**
     * With a null intent nothing happens and url stays empty. finish() only schedules the close,
     * so onCreate still goes on to run initViews afterwards.
     */
    private void readIntentUrl() {
        Intent intent = getIntent();
        if(ValidationUtil.isNotNull(intent)){
            if(intent.hasExtra("APPAAME_url")){
                url = intent.getStringExtra("APPAAME_url");
            }
            if(ValidationUtil.isEmpty(url)){
                finish();        
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before readIntentUrl and initViews, because every view lookup
        // resolves names against it.
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_notice"));
        readIntentUrl();
        initViews();
    }

    @Override
    protected void initViews() {
        webView = findViewByName(WebView.class, "niuviewid_web_container");
        if (ValidationUtil.isNotNull(webView)) {
            webView.requestFocus();
            webView.getSettings().setUseWideViewPort(true);
            // With LOAD_NO_CACHE, each opening fetches the page again instead of showing a stored
            // copy.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(createWebViewClient());
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }

        webView.setWebChromeClient(chromeClient);
        initTitleViews();
        // Without a network only a toast appears and nothing is loaded, but the close button below
        // is still wired, so the user can leave.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ActivityHelper.showToast(ActivityHelper
                    .getStringResId("niustring_hint_has_not_network"));
        } else {
            getWebView().loadUrl(url, getRequestHeaders());
        }
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starts true, so the .apk branch and the host branch both tell the web view that
                // the app has handled the navigation.
                boolean loadUrl = true;

                if (url.endsWith(".apk")) {// 下载apk
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (matchesHost(url, ApiUrls.getInstance().getSdkHost())
                        || matchesHost(url, ApiUrls.getInstance().getInsHost())) {
                    
                    // A host match reloads the same url in this view with a "User-Agent1" header
                    // built by RequestParamBuilder. Returning true stops the default load, so the
                    // page is fetched once, with the header.
                    Map extraHeaders = new HashMap();
                    extraHeaders.put("User-Agent1", RequestParamBuilder.buildQueryString());
                    webView.loadUrl(url, extraHeaders);
                } else {
                    // Any other link gets whatever the default WebViewClient decides.
                    loadUrl = super.shouldOverrideUrlLoading(view, url);
                }
                return loadUrl;
            }
        };
    }
    
    /**
     * Returns false on a null url, on a null or empty configured value, or on a url with no host.
     * A configured value without a scheme, such as a bare host followed by a path, parses with a
     * null host, so the text before its first slash becomes the expected host. The comparison
     * ignores case and also accepts the url's encoded authority, so a configured host with a port
     * such as 8080 still matches a url that carries the same host and port.
     */
    private static boolean matchesHost(String url, String configured) {
        if (url == null || configured == null || configured.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        String expected = Uri.parse(configured).getHost();
        if (expected == null) {
            expected = configured;
            int slash = expected.indexOf('/');
            if (slash >= 0) {
                expected = expected.substring(0, slash);
            }
        }
        return expected.equalsIgnoreCase(host)
                || expected.equalsIgnoreCase(uri.getEncodedAuthority());
    }

    /**
     * The back key closes the page the same way the close button does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
