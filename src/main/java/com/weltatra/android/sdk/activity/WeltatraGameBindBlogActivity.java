/*
 * Shows a web page for binding a blog account and returns its outcome to the caller. onCreate sets
 * the layout, reads weibo_type, and runs initViews, which sets the title and loads a URL built
 * from the SDK host, weibo type, app id and bind type, with the request headers. After each page
 * finishes, a script passes the page's hidden hidResult and hidMsg fields to the JavaScript object
 * "local_obj". Its callback moves to the UI thread and calls onBindResult only when the page's
 * host matches the bind URL's host. The title bar is fixed: Back finishes with RESULT_OK and the
 * right button is hidden.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameBindBlogJavascriptLocalObj;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ApiClient;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class WeltatraGameBindBlogActivity extends WeltatraGameBaseActivity {
    private static final String TAG = WeltatraGameBindBlogActivity.class.getSimpleName();

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Stays null when there is no network, so isBindHost then rejects every page.
     */
    String url;
    private Map<String, String> headers;
    /**
     * 0 unless the intent has weibo_type; initViews treats only 1 specially for the title and uses
     * the raw value as mode.
     */
    int weiboType = 0;
    /**
     * Never changes; %s in the format renders it as "1".
     */
    int bindType = 1;

    /**
     * Must run before initViews, which reads weiboType for the title and the URL.
     */
    private void readIntentExtras() {
        Intent datas = getIntent();
        if (datas != null && datas.hasExtra("weibo_type")) {
            // 1 新浪微博 2腾讯微博
            weiboType = datas.getIntExtra("weibo_type", 1);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (1 == weiboType) {
            setTitleText(getString(ActivityHelper
                    .getStringResId("niustring_hint_bindblog_sina")));
        } else {
            setTitleText(getString(ActivityHelper
                    .getStringResId("niustring_hint_bindblog_qq")));
        }
        // Must be found before setupWebView, because both web clients update this bar.
        progressBar = findViewByName(ProgressBar.class,
                "weltatra_pgb_loading");
        setupWebView();
        // With no network only a toast appears and nothing loads.
        if (!NetworkUtil.isNetworkAvailable(WeltatraGameBindBlogActivity.this)) {
            ActivityHelper.showToast(ActivityHelper
                    .getStringResId("niustring_hint_has_not_network"));
        } else {
            // For host H, weiboType 1 and app id 42, this gives
            // "H?v=3&mode=1&access=2&pid=42&bindtype=1". pid uses %d, so getAppId must return an
            // integral value.
            url = String.format(
                    "%s?v=%s&mode=%d&access=2&pid=%d&bindtype=%s",
                    ApiUrls.getInstance().getSdkHost(), "3",
                    weiboType,
                    AccountManager.getInstance().getAppId(),
                    bindType);
            webView.loadUrl(url, getHeaders());
        }
    }

    /**
     * When result has status "1", message is parsed and, if it is JSON, returned as the "json"
     * extra with RESULT_OK. Status "-1" shows msg and finishes. Any other status, or "1" with
     * non-JSON message, leaves the page open. An empty or unparseable result goes back.
     */
    protected void onBindResult(String result, String message) {
        Intent data = getIntent();
        JSONObject json = ApiClient.parseJson(result);
        if (ValidationUtil.isNotEmpty(json)) {
            String status = json.optString("status");
            if (status.equals("1")) {
                json = ApiClient.parseJson(message);
                if (ValidationUtil.isNotEmpty(json)) {
                    data.putExtra("json", json.toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (status.equals("-1"))
            {
                ActivityHelper.showToast(json.optString("msg"));
                finish();
            }
        } else {
            // Because getMenuType returns 12, this finishes with RESULT_OK and no "json" extra.
            onBackPressed();
        }
    }

    @Override
    int getMenuType() {
        return 12;
    }

    @Override
    int getRightMenuType() {
        return 22;
    }

    protected void setupWebView() {
        webView = findViewByName(WebView.class, "weltatra_web_container");
        webView.requestFocus();
        // JavaScript must be on for the script injected in onPageFinished to reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(
                new WeltatraGameBindBlogJavascriptLocalObj(
                        new WeltatraGameBindBlogJavascriptLocalObj.WeltaTraBindBlogJavascriptCallback() {
                            @Override
                            public void onBindBlogJavascriptCallback(
                                    final String result, final String message) {
                                // Pages of other hosts also load here; only a bind-host page may
                                // hand back a result. The page's URL is read on the UI thread.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isBindHost(webView.getUrl())) {
                                            onBindResult(result, message);
                                        }
                                    }
                                });
                            }
                        }), "local_obj");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every page load. Pages without hidResult call nothing; with it,
                // the script calls handleReturnResult on local_obj, reading hidMsg as well.
                view.loadUrl("javascript:if(document.getElementById('hidResult')!=null) "
                        + "window.local_obj.handleReturnResult(document.getElementById('hidResult').value,document.getElementById('hidMsg').value);");
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error replaces the page with the bundled network page.
                view.loadUrl("file:///android_asset/network.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other hosts load normally without the custom headers. Bind-host links are
                // reloaded here so that every bind-host request carries them.
                if (!isBindHost(url)) {
                    return false;
                }
                view.loadUrl(url, getHeaders());
                return true;
            }
        };
    }

    /**
     * Compares only the host parts, ignoring case, so hosts that differ only in case match. A null
     * url, target or parsed host gives false.
     */
    private boolean isBindHost(String target) {
        if (url == null || target == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    protected WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Receives the 0 to 100 load progress.
                progressBar.setProgress(newProgress);
            }
        };
    }

    /**
     * Works like getRequestHeaders in the web base class; this class extends the plain base, so it
     * keeps its own lazily built map.
     */
    protected Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!headers.containsKey("User-Agent1")) {
            headers.put("User-Agent1",
                    RequestParamBuilder.buildQueryString());
        }
        return headers;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate does the window setup and reads the flag. The layout must then be set
        // before readIntentExtras and initViews, which look up views and use weiboType.
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_bind_blog"));
        readIntentExtras();
        initViews();
    }
}
