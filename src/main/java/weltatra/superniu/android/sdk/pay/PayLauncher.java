package weltatra.superniu.android.sdk.pay;

import android.content.Context;

import com.weltatra.android.sdk.util.ValidationUtil;

import weltatra.superniu.android.sdk.channel.weltatra.NiuSuperGameBridge;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;

/**
 * 支付入口. The hooks below have no pay switch or server reply to act on in this tree
 */
public class PayLauncher {

    public static void init() {
    }

    public static void init(Context context) {
    }

    public static void prepare() {
    }

    public static void onLogin() {
    }

    public static void onLogout() {
    }

    public static void onRoleInfoUpdated() {
    }

    public static void startPay(Context context, NiuSuperPayParams params) {
        // no aggregator order is made: the CP order is the order id the payment center needs
        if (ValidationUtil.isEmpty(params.getNiuOrderId())) {
            params.setNiuOrderId(params.getPayCPOrder());
        }
        NiuSuperGameBridge.getInstance().submitPay(context, params, true, "");
    }
}
