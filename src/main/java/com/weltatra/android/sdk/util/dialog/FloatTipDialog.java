/*
 * Shows one tip with a single confirm button and reports the user's choice through
 * ConfirmListener. The button reports true and the back key closes the dialog and reports false.
 * The tip comes from a string resource and is rendered as HTML. The button does not dismiss the
 * dialog itself, so after a confirm the dialog stays open unless the listener closes it.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;

public class FloatTipDialog extends Dialog {
    private Context         context;
    private TextView        tipText;
    private Button          sureButton;
    /**
     * Both onBackPressed and the button call this listener without a null check, so passing null
     * makes either action throw.
     */
    private ConfirmListener listener;

    /**
     * Instantiates a new Float tip dialog.
     *
     * @param context  the context
     * @param listener the listener
     */
    public FloatTipDialog(Context context, ConfirmListener listener) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        this.context = context;
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super closes the dialog first, because it is cancelable by default, and only then is
        // false reported.
        this.listener.onConfirm(false);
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
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_show_folattip"));
        tipText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_dialog_txv_tip"));
        // The resource string goes through String.format and then Html.fromHtml, so markup in the
        // string shows as styled text.
        tipText.setText(Html.fromHtml(String.format(ActivityHelper
                .getString(ActivityHelper.getStringResId("niustring_text_dialog_floattip_title")))));
        sureButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_dialog_btn_sure"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(true);
            }
        });
    }

    /**
     * The interface Confirm listener.
     */
    public interface ConfirmListener {
        /**
         * confirmed is true when it comes from the button and false when it comes from the back
         * key.
         */
        void onConfirm(boolean confirmed);
    }
}
