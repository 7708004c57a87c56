/*
 * Passes a click on to onSingleClick only when more than 1000 ms have passed since the last click
 * it accepted.
 */
package com.weltatra.android.sdk.util.folatManager;

import android.view.View;

import java.util.Calendar;

public abstract class NoDuplicateClickListener implements View.OnClickListener {
    private static final int INTERVAL_SECOND = 1000;
    private long lastClickTime; // 记录上一次点击的时间

    public abstract void onSingleClick(View view);

    @Override
    public void onClick(View v) {
        long now = Calendar.getInstance().getTimeInMillis();
        long elapseTime = now - lastClickTime;
        // A dropped click leaves lastClickTime unchanged. The first click always passes because
        // lastClickTime starts at 0.
        if (elapseTime > INTERVAL_SECOND) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}
