/*
 * Exposes account, support and navigation entry points to JavaScript in a WebView, forwarding each
 * call unchanged to the callback supplied at construction. Every bridge method checks that
 * callback for null and drops the call if it is missing; no other state is kept. The page sees the
 * Java method names, while the callback may use different ones, so both sides must stay in step
 * when either changes.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

public class WeltatraGameUploadFileJavascriptLocalObj {
    /**
     * Set once in the constructor; the bridge methods run on a WebView background thread, so
     * callback code that updates views must move to the main thread.
     */
    private WeltaTraUploadFileJavascriptCallback callback;

    public WeltatraGameUploadFileJavascriptLocalObj(WeltaTraUploadFileJavascriptCallback callback) {
        this.callback = callback;
    }

    public interface WeltaTraUploadFileJavascriptCallback {
        void go_nnb_recharge();

        void account_submit(String item);

        void account_submit(String item, String elseUrl);

        void problem_submit(String item);

        void problem_submit(String item, String elseUrl);

        void forgot_pwd();

        void change_pwd();

        void bind_phone();

        void bind_idcard();

        void goto_game();

        void do_logout(String data);

        void stringdecode(String data, String resultStr);

        void uploadfile();
    }

    @JavascriptInterface
    public void go_nnb_recharge() {
        if (callback != null) {
            callback.go_nnb_recharge();
        }
    }

    /**
     * Paired with the two-argument overload below; the bridge picks between them by how many
     * arguments the page passes, so both must keep distinct argument counts.
     */
    @JavascriptInterface
    public void account_submit(String item) {
        if (callback != null) {
            callback.account_submit(item);
        }
    }

    @JavascriptInterface
    public void account_submit(String item, String elseUrl) {
        if (callback != null) {
            callback.account_submit(item, elseUrl);
        }
    }

    @JavascriptInterface
    public void problem_submit(String item) {
        if (callback != null) {
            callback.problem_submit(item);
        }
    }

    /**
     * Two-argument form of problem_submit; a page passing only one argument reaches the
     * single-argument method above instead.
     */
    @JavascriptInterface
    public void problem_submit(String item, String elseUrl) {
        if (callback != null) {
            callback.problem_submit(item, elseUrl);
        }
    }

    @JavascriptInterface
    public void change_pwd() {
        if (callback != null) {
            callback.change_pwd();
        }
    }

    @JavascriptInterface
    public void forgot_pwd() {
        if (callback != null) {
            callback.forgot_pwd();
        }
    }

    @JavascriptInterface
    public void bind_phone() {
        if (callback != null) {
            callback.bind_phone();
        }
    }

    /**
     * The page must call bind_IdCard with this capitalisation, while the callback receives it as
     * bind_idcard; renaming either side breaks the link.
     */
    @JavascriptInterface
    public void bind_IdCard() {
        if (callback != null) {
            callback.bind_idcard();
        }
    }

    @JavascriptInterface
    public void goto_game() {
        if (callback != null) {
            callback.goto_game();
        }
    }

    @JavascriptInterface
    public void do_logout(String data) {
        if (callback != null) {
            callback.do_logout(data);
        }
    }

    /**
     * Both strings are handed over as received; any decoding happens in the callback, not here.
     */
    @JavascriptInterface
    public void stringdecode(String data, String resultStr) {
        if (callback != null) {
            callback.stringdecode(data, resultStr);
        }
    }

    @JavascriptInterface
    public void uploadfile() {
        if (callback != null) {
            callback.uploadfile();
        }
    }
}
