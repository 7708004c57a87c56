/*
 * Relays one broadcast action to an OnProcessListener. The receiver stores the action and listener
 * from its constructor and, for each delivered intent, calls the listener only when the intent's
 * action matches exactly, passing the code extra and the full extras.
 */
package com.weltatra.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.android.sdk.listener.OnProcessListener;

public class WeltatraGameProcessReceiver extends BroadcastReceiver {
    private static final String TAG = WeltatraGameProcessReceiver.class.getSimpleName();
    String action;
    OnProcessListener listener;

    // <editor-fold defaultstate="collapsed" desc="CONTRUCTORS">
    public WeltatraGameProcessReceiver(String action, OnProcessListener listener) {
        this.action = action;
        this.listener = listener;
    }
    // </editor-fold>

    @Override
    public void onReceive(Context context, Intent data) {
        String act = data.getAction();
        // A null action, a different action or a missing listener all drop the intent without
        // effect.
        if (act != null && act.equals(action) && listener != null) {
            // A broadcast without the code extra reports 33; getExtras returns null when the
            // intent carries no extras, so the listener must accept a null Bundle.
            listener.finishProcess(data.getIntExtra("APPAAME_CODE", 33), data.getExtras());
        }
    }
}
