package com.weltatra.android.sdk.util.dialog;

import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * The payment screen's loading indicator: hands each call on to the payment plugin's own loading
 * view.
 */
public class LoadingDialog implements IpaynowLoading {
    private IpaynowLoading loading;

    /**
     * loading must not be null; every call goes straight to it.
     */
    public LoadingDialog(IpaynowLoading loading) {
        this.loading = loading;
    }

    @Override
    public Object show() {
        // Returns whatever the wrapped view returns.
        return loading.show();
    }

    @Override
    public void setLoadingMsg(String msg) {
        loading.setLoadingMsg(msg);
    }

    @Override
    public void dismiss() {
        loading.dismiss();
    }
}
