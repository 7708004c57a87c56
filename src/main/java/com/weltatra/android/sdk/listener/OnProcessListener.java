/*
 * Receives a result code and the extras Bundle when a broadcast-reported process finishes.
 */
package com.weltatra.android.sdk.listener;

import android.os.Bundle;

public interface OnProcessListener {

    void finishProcess(int code, Bundle data);
}
