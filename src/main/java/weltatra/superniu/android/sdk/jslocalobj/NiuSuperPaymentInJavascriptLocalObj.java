/*
 * Exposes two methods to JavaScript in a WebView and forwards each call to the callback given at
 * construction; with a null callback both calls do nothing.
 */
package weltatra.superniu.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

public class NiuSuperPaymentInJavascriptLocalObj {

    private NiuSuperPaymentInJavascriptCallback callback;

    public NiuSuperPaymentInJavascriptLocalObj(NiuSuperPaymentInJavascriptCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onpay(String goodsid) {
        if (callback != null) {
            callback.onpay(goodsid);
        }
    }

    @JavascriptInterface
    public void closeweb() {
        if (callback != null) {
            callback.closeweb();
        }
    }

    public interface NiuSuperPaymentInJavascriptCallback {
        public void onpay(String goodsid);

        public void closeweb();
    }

}
