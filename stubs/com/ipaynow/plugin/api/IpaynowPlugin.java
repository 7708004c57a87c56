// Stand-in for the ipaynow payment plug-in: no payment is made; pay() answers "unpaid" (respCode 02, the user
// cancelled) to the stored receiver on the main thread, unless a test has called answerPaidForTest(true).
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {

    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static boolean paid;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    // For tests only.
    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public void unCkeckEnvironment() {
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading() {
            @Override
            public Object show() {
                return null;
            }

            @Override
            public void setLoadingMsg(String msg) {
            }

            @Override
            public void dismiss() {
            }
        };
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignMessage) {
        final ResponseParams params = new ResponseParams();
        params.respCode = paid ? "00" : "02";
        final ReceivePayResult target = receiver;
        new Handler(Looper.getMainLooper()).post(() -> target.onIpaynowTransResult(params));
    }
}
