package weltatra.superniu.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.pay.PayLauncher;

/**
 * 点券页面: hands the order it is given to the pay path
 */
public class NiuSuperVoucherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayLauncher.startPay(this, (NiuSuperPayParams) getIntent().getSerializableExtra("VOUCHER_ORDER_DATA"));
        finish();
    }
}
