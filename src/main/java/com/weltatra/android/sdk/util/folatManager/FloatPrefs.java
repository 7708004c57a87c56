/*
 * Stores the floating button's x, y and side in private SharedPreferences. FloatLayout's
 * constructor reads them, and they are written at the end of each drag. Each setter opens its own
 * editor and commits synchronously, so a drag end writes three times.
 */
package com.weltatra.android.sdk.util.folatManager;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatPrefs {
    private Context context;

    public FloatPrefs(Context c) {
        this.context = c;
    }

    private SharedPreferences getPrefs() {
        // All keys live in the file named prefer_floating.
        return this.context.getSharedPreferences("prefer_floating", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public float getFloatX() {
        // Before any save, x and y read 0 and the side reads left.
        return getPrefs().getFloat("float_x", 0.0F);
    }

    public void setFloatX(float x) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat("float_x", x);
        editor.commit();
    }

    public void setRight(boolean isRight) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("is_right", isRight);
        editor.commit();
    }

    public float getFloatY() {
        return getPrefs().getFloat("float_y", 0.0F);
    }

    public void setFloatY(float y) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat("float_y", y);
        editor.commit();
    }

    public boolean isRight() {
        return getPrefs().getBoolean("is_right", false);
    }
}
