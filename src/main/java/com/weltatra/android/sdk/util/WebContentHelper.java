package com.weltatra.android.sdk.util;

import android.content.Context;
import android.webkit.WebView;

public class WebContentHelper {

    /**
     * Shows the given HTML in the web view; the mode argument is not used.
     */
    public static void loadContent(Context context, WebView webView, String html, int mode) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
