/*
 * Exposes payment and navigation entry points to JavaScript in a WebView. Each annotated method
 * forwards its arguments unchanged to the same-named method of the callback supplied at
 * construction, and does nothing when that callback is null. No state is kept besides the
 * callback, so the order of calls is decided entirely by the page. The Java method names are the
 * names the page calls, so renaming one silently breaks any page that still uses the old name.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

public class WeltatraGamePaymentInJavascriptLocalObj {
    /**
     * Fixed at construction; the WebView runs these bridge calls on its own background thread
     * rather than the main thread, so implementations that touch views must hand work over to the
     * main thread.
     */
    private WeltaTraPaymentInJavascriptCallback callback;

    public WeltatraGamePaymentInJavascriptLocalObj(WeltaTraPaymentInJavascriptCallback callback) {
        this.callback = callback;
    }

    /**
     * Mirrors the bridge methods one to one with identical argument lists; implementing it is how
     * the host receives page events, since only the annotated methods below are reachable from
     * JavaScript.
     */
    public interface WeltaTraPaymentInJavascriptCallback {
        void goto_game();

        void wx_pay(String returnUrlMD5);

        void wx_charge(String noncestr, String url);

        void qq_pay(String returnUrlMD5);

        void onpay(String returnUrlMD5);

        void go_niu_pay();

        void nd_pay(String noncestr, String url);

        void onpaywapcomplete(String returnUrlMD5);

        void revoucher();

        void nnb_charge(String noncestr, String url);

        void nnb_pay(String noncestr, String url);

        void goupdateaccount();

        void goto_url(String url);
    }

    @JavascriptInterface
    public void goto_game() {
        if (callback != null) {
            callback.goto_game();
        }
    }

    /**
     * The string arguments come straight from the page and are passed on without any check, so
     * implementations must handle null or unexpected values themselves.
     */
    @JavascriptInterface
    public void wx_pay(String returnUrlMD5) {
        if (callback != null) {
            callback.wx_pay(returnUrlMD5);
        }
    }

    @JavascriptInterface
    public void wx_charge(String noncestr, String url) {
        if (callback != null) {
            callback.wx_charge(noncestr, url);
        }
    }

    @JavascriptInterface
    public void qq_pay(String returnUrlMD5) {
        if (callback != null) {
            callback.qq_pay(returnUrlMD5);
        }
    }

    @JavascriptInterface
    public void onpay(String returnUrlMD5) {
        if (callback != null) {
            callback.onpay(returnUrlMD5);
        }
    }

    @JavascriptInterface
    public void go_niu_pay() {
        if (callback != null) {
            callback.go_niu_pay();
        }
    }

    @JavascriptInterface
    public void nd_pay(String noncestr, String url) {
        if (callback != null) {
            callback.nd_pay(noncestr, url);
        }
    }

    @JavascriptInterface
    public void onpaywapcomplete(String returnUrlMD5) {
        if (callback != null) {
            callback.onpaywapcomplete(returnUrlMD5);
        }
    }

    @JavascriptInterface
    public void revoucher() {
        if (callback != null) {
            callback.revoucher();
        }
    }

    @JavascriptInterface
    public void nnb_charge(String noncestr, String url) {
        if (callback != null) {
            callback.nnb_charge(noncestr, url);
        }
    }

    @JavascriptInterface
    public void nnb_pay(String noncestr, String url) {
        if (callback != null) {
            callback.nnb_pay(noncestr, url);
        }
    }

    @JavascriptInterface
    public void goupdateaccount() {
        if (callback != null) {
            callback.goupdateaccount();
        }
    }

    @JavascriptInterface
    public void goto_url(String url) {
        if (callback != null) {
            callback.goto_url(url);
        }
    }
}
