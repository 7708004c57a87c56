/*
 * EditText that shows a clear icon in its right compound-drawable slot only while it has focus and
 * holds text, and empties the text when a touch ends on that icon. It registers itself as its own
 * focus and text listener, and those callbacks toggle the icon. The touch handler acts only while
 * the right slot is filled, so a hidden icon cannot be tapped.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * EditText的清空工具类
 */
public class WeltatraGameClearEditText extends EditText implements TextWatcher,
  View.OnFocusChangeListener {
  /**
   * 删除按钮的引用
   */
  private Drawable clearIcon;
  /**
   * 控件是否有焦点
   */
  private boolean focused;

  public WeltatraGameClearEditText(Context context) {
    this(context, null);
  }

  public WeltatraGameClearEditText(Context context, AttributeSet attrs) {
      this(context, attrs, android.R.attr.editTextStyle);
  }

  public WeltatraGameClearEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * @description: 初始化视图
   */
  private void initView() {
    // Index 2 is the right drawable. An icon set in XML is kept, otherwise the packaged resource
    // is loaded.
    clearIcon = getCompoundDrawables()[2];
    if (clearIcon == null) {
      clearIcon = getResources().getDrawable(ActivityHelper.getImageResId("niudraw_edit_btn_clear"));
    }
    // setCompoundDrawables draws with the drawable's own bounds, so without them the icon would
    // have no size.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    //默认设置隐藏消除图标
    setClearIconVisible(false);
    // A view holds one focus listener, so a later external setOnFocusChangeListener call replaces
    // this one and stops the icon from updating on focus.
    setOnFocusChangeListener(this);
    addTextChangedListener(this);
  }

  @Override
  public void afterTextChanged(Editable arg0) {

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    this.focused = hasFocus;
    if (hasFocus) {
      setClearIconVisible(getText().length() > 0);
    } else {
      setClearIconVisible(false);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Text set while unfocused, such as from code, leaves the icon hidden until focus returns.
    if (this.focused) {
      setClearIconVisible(s.length() > 0);
    }
  }

  /**
   * 点击右侧清除图标时清空文本
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (getCompoundDrawables()[2] != null) {
        // The hit zone lies between the start of the right drawable area and the inner edge of the
        // right padding. Example: width 400, paddingRight 10 and a 40-wide icon give
        // totalPaddingRight 50, so x must fall between 350 and 390.
        boolean isInnerWidth = (event.getX() > getWidth() - getTotalPaddingRight()) && (event.getX() < (getWidth() - getPaddingRight()));
        if (isInnerWidth) {
          setText("");
        }
      }
    }
    // The event still reaches super so focus and cursor handling run as usual.
    return super.onTouchEvent(event);
  }

  /**
   * 设置清除图标的显示与隐藏，调用setCompoundDrawables为其设置右图标
   *
   */
  public void setClearIconVisible(boolean visible) {
    // The left, top and bottom drawables are passed back unchanged, so only the right slot
    // changes.
    Drawable right = visible ? clearIcon : null;
    setCompoundDrawables(getCompoundDrawables()[0],
      getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
  }
}
