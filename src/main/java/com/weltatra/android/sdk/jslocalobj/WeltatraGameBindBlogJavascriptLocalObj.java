/*
 * Bridges a WebView page to native code: JavaScript calls handleReturnResult with two strings, and
 * this object forwards them unchanged to the callback given at construction, doing nothing when
 * that callback is null.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

public class WeltatraGameBindBlogJavascriptLocalObj {
    private WeltaTraBindBlogJavascriptCallback callback;

    public WeltatraGameBindBlogJavascriptLocalObj(WeltaTraBindBlogJavascriptCallback callback) {
        this.callback = callback;
    }

    public interface WeltaTraBindBlogJavascriptCallback {
        void onBindBlogJavascriptCallback(String extr, String signStr);
    }

    @JavascriptInterface
    public void handleReturnResult(String extr, String signStr) {
        if (callback != null) {
            callback.onBindBlogJavascriptCallback(extr, signStr);
        }
    }
}
