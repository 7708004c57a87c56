package com.weltatra.android.sdk.util;

import android.os.Handler;
import android.os.Message;

/**
 * Posts a message with what, and optionally arg1 and obj, to a handler.
 */
public class MessageSender {

    /**
     * arg1 is 0 and obj null when not given. The handler must not be null.
     */
    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, 0, null);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        sendMessage(handler, what, 0, obj);
    }

    public static void sendMessage(Handler handler, int what, int arg1, Object obj) {
        // obtainMessage takes a Message from the shared pool rather than allocating one.
        Message msg = handler.obtainMessage(what, obj);
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }
}
