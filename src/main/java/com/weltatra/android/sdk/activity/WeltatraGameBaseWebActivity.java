/*
 * Extends the base screen with a WebView, found by name after the title bar is set up. When the
 * view exists it is focused, set to skip the cache, zoom and the zoom controls are turned off,
 * plugins are on, and it gets the WebViewClient that the subclass supplies. Subclasses can pass
 * getRequestHeaders to their own loads.
 */
package com.weltatra.android.sdk.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class WeltatraGameBaseWebActivity extends WeltatraGameBaseActivity {
    private static final String TAG = WeltatraGameBaseWebActivity.class
            .getSimpleName();

    protected WebView webView;
    /**
     * Built lazily by getRequestHeaders and then reused for the life of the screen.
     */
    private Map<String, String> headers;

    @Override
    protected void initViews() {
        super.initViews();
        webView = findViewByName(WebView.class, "niuviewid_web_container");

        if (ValidationUtil.isNotNull(webView)) {
            webView.requestFocus();
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(createWebViewClient());
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        }
    }

    /**
     * The map is created once, and the query string is added under "User-Agent1" only if that key
     * is missing. Every call returns the same instance, so changes made by a caller persist.
     */
    protected Map<String, String> getRequestHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!headers.containsKey("User-Agent1")) {
            headers.put("User-Agent1", RequestParamBuilder.buildQueryString());
        }
        return headers;
    }

    protected abstract WebViewClient createWebViewClient();

    /**
     * Needs the WebView found by initViews; it reloads the current page without the custom
     * headers.
     */
    protected void reloadPage() {
        webView.reload();
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
