/*
 * Shows a static about screen. onCreate inflates the layout, puts a string resource in the title
 * bar, writes a fixed version label and makes the title bar's left image close the dialog. Touches
 * outside the dialog do not close it, but the back key and that image do.
 */
package com.weltatra.android.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;

public class AboutUsDialog extends Dialog {
    private Context                   context;
    private ImageView                 backButton;

    /**
    * Instantiates a new About us dialog.
    *
    * @param context  the context
    */
    public AboutUsDialog(Context context) {
        // The style, layout, ids and strings are all looked up by name through ActivityHelper, so
        // they must exist under exactly these names.
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        this.context = context;
    }
    private TextView versionText;
    private TextView titleText;
    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_about_us"));
        titleText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        versionText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_dialog_about_us_txv_ver"));
        // The version label is a literal in this code and is not read from the package.
        versionText.setText("v.5.0.0.3");
        backButton = (ImageView) findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleText.setText(ActivityHelper.getStringResId("niustring_text_about_us"));
        ActivityHelper.hideBottomUIMenu(getWindow());
        // Only outside touches are blocked; the dialog stays cancelable, so the back key still
        // closes it.
        setCanceledOnTouchOutside(false);
    }
}
