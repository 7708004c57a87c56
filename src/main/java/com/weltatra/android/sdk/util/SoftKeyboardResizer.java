/*
 * Shrinks an activity's content view to the visible window area while the soft keyboard covers it,
 * and restores full height afterwards. attach creates an instance that registers a global layout
 * listener on the first child of android.R.id.content, and that listener keeps the instance alive.
 * On each layout pass the visible height is compared with the last one seen, and only a change
 * resizes the view.
 */
package com.weltatra.android.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int previousVisibleHeight;

    private SoftKeyboardResizer(Activity activity) {
        FrameLayout content = (FrameLayout) activity
                .findViewById(android.R.id.content);
        // setContentView must already have run so that a first child exists.
        contentView = content.getChildAt(0);
        contentView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                adjustForKeyboard();
                            }
                        });
        // The child must sit directly in a FrameLayout; its params' height is changed in place
        // later.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
    }

    private void adjustForKeyboard() {
        int visibleHeight = computeVisibleHeight();
        // Acting only on a change keeps the requestLayout below from looping through this listener
        // again.
        if (visibleHeight != previousVisibleHeight) {
            int windowHeight = contentView.getRootView().getHeight();
            int hiddenHeight = windowHeight - visibleHeight;
            // More than a quarter hidden counts as the keyboard being open; for example, window
            // 2000 and visible 1200 hide 800 > 500, so height becomes 1200, while visible 1900
            // hides 100 and keeps 2000.
            if (hiddenHeight > windowHeight / 4) {
                contentLayoutParams.height = windowHeight - hiddenHeight;
            } else {
                contentLayoutParams.height = windowHeight;
            }
            contentView.requestLayout();
            previousVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame excludes the area covered by the keyboard, so its height is bottom
        // minus top.
        return r.bottom - r.top;
    }

    public static void attach(Activity activity) {
        new SoftKeyboardResizer(activity);
    }
}
