/*
 * Delivers a single matching broadcast to an OnProcessListener and then detaches itself. The
 * action, listener and context fields are package-private with no constructor, so they must be
 * assigned before the receiver is registered.
 */
package com.weltatra.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.android.sdk.listener.OnProcessListener;

public class WeltatraGameProcessReceiverForAutoUnRegister extends BroadcastReceiver {
    private static final String TAG = WeltatraGameProcessReceiverForAutoUnRegister.class.getSimpleName();
    String action;
    OnProcessListener listener;
    Context context;

    @Override
    public void onReceive(Context context, Intent data) {
        String act = data.getAction();
        if (act.equals(action)) {
            // Unregistering before notifying means at most one result is delivered; the stored
            // context must be the one the receiver was registered on.
            this.context.unregisterReceiver(this);
            if (listener != null) {
                listener.finishProcess(data.getIntExtra("APPAAME_CODE", 33), data.getExtras());
            }
        }
    }
}
