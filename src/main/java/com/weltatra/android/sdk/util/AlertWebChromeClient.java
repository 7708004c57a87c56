/*
 * Replaces the WebView's JavaScript alert with an AlertDialog shown on the given activity. The
 * dialog has one button and cannot be cancelled, so the page's alert stays pending until that
 * button calls result.confirm().
 */
package com.weltatra.android.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AlertWebChromeClient extends WebChromeClient {
    Activity activity;

    public AlertWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
        // Returning true tells WebView the alert is handled here, so it shows no dialog of its own
        // and waits on the JsResult.
        return true;
    }
}
