package com.weltatra.android.sdk.util.verifyImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The puzzle of SwipeCaptchaView with the piece dragged by a finger; letting go checks it.
 */
public class ScrollVerifyView extends SwipeCaptchaView {

    public interface OnVerifyListener {
        void onVerified();

        void onFailed();
    }

    private float downX;

    public ScrollVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture with a new hole and piece. */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // The hole and piece are made after the new image is set.
        createCaptcha();
    }

    public void setOnVerifyListener(final OnVerifyListener listener) {
        setOnCaptchaMatchCallback(new OnCaptchaMatchCallback() {
            @Override
            public void onMatch(SwipeCaptchaView v) {
                listener.onVerified();
            }

            @Override
            public void onMismatch(SwipeCaptchaView v) {
                listener.onFailed();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The current offset is subtracted so a drag resumes from the piece's position.
                // Piece at 50 and finger at 120 give downX 70, and moving to 200 sets 130.
                downX = event.getX() - offset;
                break;
            case MotionEvent.ACTION_MOVE:
                setCurrentSwipeValue((int) (event.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
                // Checked only on lift; ACTION_CANCEL checks nothing.
                matchCaptcha();
                break;
        }
        // Claiming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
