/*
 * Abstract base for a floating window. Subclasses supply the view, build WindowManager layout
 * parameters for a position and show it, while the base only holds the view and the parameters.
 */
package com.weltatra.android.sdk.widget;

import android.view.View;
import android.view.WindowManager;

public abstract class BaseFloatWindow {
    protected View view;
    protected WindowManager.LayoutParams layoutParams;

    public BaseFloatWindow() {
    }

    public abstract View getView();

    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * The parameters are returned, not stored. The caller must pass them to setLayoutParams for
     * getLayoutParams to return them.
     */
    public abstract WindowManager.LayoutParams createLayoutParams(int x, int y);

    public abstract void show();

    public WindowManager.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }
}
