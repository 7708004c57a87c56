/*
 * Shows a server notice in a WebView and reports SDK initialisation complete when the dialog
 * closes. onCreate wires the views, blanks the WebView and starts loadNotice. A successful reply
 * is wrapped in a white-text span and sent to handler as message 106, whose listener loads it into
 * the WebView. The back key and outside touches do nothing, so the close image or an outside call
 * to dismiss ends the dialog. Every dismiss sends the init-complete broadcast.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.ServiceMessage;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.ProgressHandler.MessageListener;
import com.weltatra.android.sdk.http.HttpTask.ResultCallback;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import org.json.JSONObject;

/**
 * 弹框通知
 *
 */
public class NoticeDialog extends Dialog {
    private Context       context;
    private TextView      titleText;
    private TextView      contentText;
    private ImageView     closeButton;
    private WebView webView;

    /**
     * Instantiates a new Notice dialog.
     *
     * @param context  the context
     */
    public NoticeDialog(Context context) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        this.context = context;
    }

    /**
     * 加载公告
     */
    private void loadNotice() {
        // The URL is the notice endpoint plus "?v=2&appid=" and the app id; for example, app id
        // 123 gives "...?v=2&appid=123". The common query string from RequestParamBuilder is
        // passed as a separate argument.
        new GetRequest(ApiUrls.getInstance().getNoticeV2Url().concat("?v=2&appid=".concat("" + AccountManager.getInstance().getAppId())),
                RequestParamBuilder.buildQueryString(), new ResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                // An empty result sends no message, so the WebView stays blank.
                if (ValidationUtil.isNotEmpty(result)) {
                    ServiceMessage message = new ServiceMessage(result);
                    Message msg              = handler.obtainMessage();
                    msg.what = 106;
                    // When content is empty, the isShow value is wrapped instead, so that value is
                    // shown as the page text.
                    if(ValidationUtil.isNotEmpty(message.getContent())){
                        // The span sets the text white. The content is inserted as is, so any HTML
                        // in it is rendered by the WebView.
                        msg.obj = "<span style=\"color: rgb(255,255,255);\">" + message.getContent() + "</span>";
                    }else {
                        msg.obj = "<span style=\"color: rgb(255,255,255);\">" + message.getIsShow() + "</span>";
                    }
                    handler.sendMessage(msg);
                }
            }

            // A failed request leaves the WebView blank, and the dialog stays open until it is
            // closed.
            @Override
            public void onError() {
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // The action is the host package name plus "_GAMESDK_ACTION_INIT" and carries
        // INITCOMPLETE. It is sent before super.dismiss and on every call, with no check for an
        // earlier dismiss.
        ActivityHelper.sendBroadcast(
                WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_INIT"),
                WeltatraGameCode.INITCOMPLETE, context);
        super.dismiss();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back key is ignored.
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_nitice_dialog_show"));
        titleText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_title"));
        contentText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_view_content"));
        closeButton = (ImageView) findViewById(ActivityHelper.getIdResId("niuviewid_imv_view_close"));
        webView = (WebView) findViewById(ActivityHelper.getIdResId("niuviewid_web_view_content"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ActivityHelper.hideBottomUIMenu(getWindow());
        // Loads an empty page so the view shows nothing until the notice arrives.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        loadNotice();
    }

    /**
     * Built with the application context from ActivityHelper, and as a field initialiser it exists
     * before onCreate sends the request.
     */
    ProgressHandler handler = new ProgressHandler(ActivityHelper.getGlobalApplicationContext(), new MessageListener() {

        @Override
        public void onMessage(android.os.Message msg) {
            if (106 == msg.what) {
                webView.loadDataWithBaseURL(null, (String) msg.obj, "text/html", "utf-8", null);
            }
        }
    });

}
