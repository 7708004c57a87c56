// Stand-in for an ad attribution service's tracking: takes the calls and does nothing.
package com.reyun.tracking.sdk;

import android.content.Context;

public class Tracking {

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setLoginSuccessBusiness(String accountId) {
    }

    public static void setOrder(String orderId, String currency, float amount) {
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
    }

    public static void exitSdk() {
    }
}
