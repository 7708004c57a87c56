/*
 * A modal confirm dialog with a message and two buttons, whose style, layout, colours and view IDs
 * are looked up by name through ActivityHelper. The constructors only store the texts and the
 * listener. onCreate then finds the views, fills in any non-empty texts, wires both buttons to
 * this dialog and applies the highlight. Every button click is forwarded to the single listener,
 * which tells the buttons apart by the clicked View. The dialog does not dismiss itself in this
 * code.
 */
package com.weltatra.android.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private ConfirmDialogListener listener;
	private String message;
	private String cancelText;
	private String sureText;
	private TextView messageView;
	private Button cancelButton;
	private Button sureButton;
	/**
	 * 0 keeps the layout's own colours, 1 recolours the sure button and 2 recolours the cancel
	 * button.
	 */
	private int highlightIndex = 0;
	private boolean touchOutsideCancel = true;  // 是否点击了外部取消

	public ConfirmDialog(Context context, String message,String sureText, String cancelText, int highlightButton,ConfirmDialogListener listener) {
		super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
		this.context = context;
		this.listener = listener;
		this.message = message;
		this.cancelText = cancelText;
		this.sureText = sureText;
		this.highlightIndex = highlightButton;
	}

	/**
	 * This constructor leaves highlightIndex at 0, so neither button is recoloured.
	 */
	public ConfirmDialog(Context context, String message,String sureText, String cancelText, ConfirmDialogListener listener) {
		super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
		this.context = context;
		this.listener = listener;
		this.message = message;
		this.cancelText = cancelText;
		this.sureText = sureText;
	}

	/**
	 * @param highlightIndex 0:不变色，1：确定变色，2：取消变色
	 */
	public void highlightButton(int highlightIndex)
	{
		// Uses the button fields, which are only set in onCreate, so calling this before the
		// dialog is created would dereference null.
		if(highlightIndex==1)
		{
			sureButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_title_bar_color")));
			cancelButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_color_gray")));
		}
		else if(highlightIndex==2)
		{
			cancelButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_title_bar_color")));
			sureButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_color_gray")));
		}
	}


	/**
	 * The empty body ignores the back key. Together with setCanceledOnTouchOutside(false) in
	 * onCreate, closing the dialog is left to the listener.
	 */
	@Override
	public void onBackPressed() {
	}



	@Override
	public void onClick(View view) {
		listener.onClick(view);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(ActivityHelper.getLayoutResId("niulayout_view_dialog_show"));
		messageView = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_text"));
		cancelButton = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel"));
		sureButton = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_btn_sure"));
		// The message is parsed as HTML. When a text is empty, the layout's default text stays in
		// place.
		if (ValidationUtil.isNotEmpty(this.message)) {
			messageView.setText(Html.fromHtml(this.message));
		}
		if (ValidationUtil.isNotEmpty(this.sureText)) {
			sureButton.setText(this.sureText);
		}
		if (ValidationUtil.isNotEmpty(this.cancelText)) {
			cancelButton.setText(this.cancelText);
		}
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		this.highlightButton(highlightIndex);

	}

	// 确认修改回调
	public interface ConfirmDialogListener{
		public void onClick(View view);
	}

}
