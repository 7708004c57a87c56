/*
 * Runs the in-game purchase screen: a WebView posts the encoded player and order fields to a pay
 * page, and the page calls back into the activity through a JavaScript bridge registered as
 * nsdk_obj. Each bridge call stores price, rate or payType in fields and posts a message code to
 * the shared handler, which starts the matching request: a signed Alipay order, a WeChat or QQ
 * order passed on to the ipaynow plugin, a balance charge, or a result query. Network callbacks
 * and the Alipay worker thread report back through the same handler, so whatever payType, price,
 * rate and cpOrderId hold when a result arrives decides how it is treated. Most outcomes end with
 * an order broadcast plus startResultActivity, which closes this screen; the nnb_type Alipay path
 * instead loads a result page into the WebView.
 */
package com.weltatra.android.sdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.jslocalobj.WeltatraGamePaymentInJavascriptLocalObj;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.ApiResponse;
import com.weltatra.android.sdk.model.PayOrder;
import com.weltatra.android.sdk.model.PayOrderResponse;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.AlertWebChromeClient;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.ConfirmDialog;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.SdkUtils;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.dialog.LoadingDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Implementing ReceivePayResult lets this activity pass itself to the ipaynow plugin in
 * requestPreSign, so the plugin's outcome arrives in onIpaynowTransResult.
 */
public class WeltatraGameVoucherActivity extends WeltatraGameBaseWebActivity implements ReceivePayResult {
	
	
	private static final String TAG = WeltatraGameVoucherActivity.class.getSimpleName();
    /**
     * Platform order id saved by launchAlipay before the Alipay thread starts; the nnb_type
     * success branch of message 1 puts it in the result page URL. Being static, it is shared by
     * every instance of this activity.
     */
    private static String lastOrderId = "";
    private static String pendingToken = "";
    /**
     * Copy of cpOrderId taken when Alipay is launched; the game_type branch of message 1
     * broadcasts this copy rather than the live field.
     */
    private static String orderCode = "";
    /**
     * Created in onCreate and used only in requestPreSign to start the plugin payment.
     */
    private IpaynowPlugin ipaynowPlugin;
    /**
     * Built at the end of onCreate, after initViews, from the plugin's default loading view.
     * showOrderLoading shows it for WeChat and QQ orders, each error path of those flows dismisses
     * it, and requestPreSign hands it to the plugin as its custom loading view.
     */
    private IpaynowLoading loadingDialog;
	/**
	 * Rebuilt on every nnb_pay or nd_pay call; the click listener reads this field to dismiss the
	 * dialog that is currently showing.
	 */
	ConfirmDialog confirmDialog;
	/**
	 * Only the value "1" matters here: with a pay type other than nnb_type and no menu flag it
	 * makes getMenuType return 13.
	 */
	private String backSendMessage = "0";
	public ProgressDialog progressDialog = null;
	/**
	 * Price and rate come from the page through nnb_charge or wx_charge. Both go into every ua
	 * payload and, when payType is not game_type, into the buildPaySign hash.
	 */
	private String price = "";
	private String rate = "";
	/**
	 * Set when the page opens the payment center; onRestart reloads the pay page once and clears
	 * it.
	 */
	private boolean returnFromPaymentCenter = false;
	/**
	 * goodsId, cpOrderId and payType are read from the launching intent. payType is either
	 * "game_type" or "nnb_type" in the shown code and selects endpoints, signature recipe and
	 * result handling, and bridge calls overwrite it before each payment.
	 */
	private String goodsId = "";
	private String cpOrderId = "";
	private String payType = "";
	/**
	 * Pay page address chosen from payType in readIntentParams; it stays empty for any other
	 * payType.
	 */
	private String payUrlBase = "";
	/**
	 * goodMultiple and payAmount default to 1 and are replaced by the parsed GOOD_COUNT and
	 * GOOD_PRICE extras when present.
	 */
	private int goodMultiple = 1;
	private int payAmount = 1;
	private final String wxPayPackage = "com.fjniuniu.platformsdk.wxpay";
	/**
	 * Order id handed to queryPayResult by message 139; both queryPayResult and requestPreSign
	 * clear it once their response arrives.
	 */
	private String lastResultMessage = "";
	/**
	 * When true, onResume posts message 139 once to query the pay result and then clears it.
	 */
	private boolean resumeQueryPending = false;
	/**
	 * Set by goto_url; once true, handleBack no longer broadcasts a failed payment.
	 */
	private boolean returnedFromGotoUrl = false;
	/**
	 * Shared between the two WeChat/QQ steps: preparePreSignPay fills its fields and
	 * requestPreSign regenerates the message from them, so preparePreSignPay must run first.
	 */
	private PreSignMessageUtil preSignUtil = new PreSignMessageUtil();

	/**
	 * Central dispatcher for message codes. Request methods, bridge calls and network callbacks
	 * post codes here and the listener starts the next step, so for codes 108, 136 and 138 arg1
	 * carries the order type and obj the order info string. Codes not listed are handled by
	 * ProgressHandler itself and are not interpreted here.
	 */
	ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
		@Override
		public void onMessage(Message msg) {
			// 108 starts an Alipay order request with no unit, so no payType query parameter is
			// added.
			if (108 == msg.what) {
				requestPayOrder(msg.arg1, (String) msg.obj, "", "");
			} else if (136 == msg.what) {
				requestWxPayOrder(msg.arg1, (String) msg.obj, "", "");
			} else if (138 == msg.what) {
				requestQqPayOrder(msg.arg1, (String) msg.obj, "", "");
			} else if (139 == msg.what
			        
					) {
				// 139 queries the result of the order id held in lastResultMessage.
				queryPayResult(lastResultMessage);
			}     else if (133 == msg.what){
                
            }else if (134 == msg.what){
                // 134 charges against balance type 1 and 141 against type 0; both ignore the arg1
                // and obj the sender attached.
                requestChargeOrder(1);
            }else if (141 == msg.what){
                requestChargeOrder(0);
            }else if (135 == msg.what){

            }else if (140 == msg.what){
                // 140 is posted by preparePreSignPay once a non-empty pre-sign message could be
                // built.
                requestPreSign();
            }else if (144 == msg.what){
                // 144 comes from goto_url with the full address in obj and posts the same ua body
                // that buildUaParams produces, which includes goodsid and cp_order_id.
                getWebView().postUrl((String) msg.obj, EncodingUtils.getBytes(buildUaParams(), "BASE64"));
            }

            else if (109 == msg.what) {
				// 109 is posted by requestPayOrder only after the server order passed the
				// signature check.
				PayOrder payOrder = (PayOrder) msg.obj;
				launchAlipay(payOrder);
			} else if (1 == msg.what) {
				// What 1 is posted by the Alipay worker thread with the map returned by payV2.
				@SuppressWarnings("unchecked")
				Map<String, String> rawResult = (Map<String, String>) msg.obj;
				// Only the status string "9000" counts as success; any other status takes the
				// failure branch.
				if (rawResult.get("resultStatus").equals("9000")) {
					if (payType.equals("nnb_type")) {
						// nnb_type success shows the server result page with the saved platform
						// order id and result "1", instead of opening the result activity.
						loadResultUrl(lastOrderId, "1", "");
					} else if (payType.equals("game_type")) {
						startResultActivity(1, "");
						sendOrderBroadcast(orderCode, WeltatraGameCode.PAYTYPE_SECURE);
					}
				} else {
					if (payType.equals("nnb_type")) {
						// Failure text joins memo, status and code with dashes; a key missing from
						// the map is concatenated as the text null, e.g. memo "x", status "4000",
						// no code gives "x-4000-null".
						loadResultUrl("-1", "2", rawResult.get("memo") + "-" + rawResult.get("resultStatus") + "-" + rawResult.get("code"));
					} else if (payType.equals("game_type")) {
						startResultActivity(0, rawResult.get("memo") + "-" + rawResult.get("resultStatus") + "-" + rawResult.get("code"));
						sendOrderBroadcast(orderCode, WeltatraGameCode.PAYSECURE_FAIL);
					}
				}
			}


		}
	});

    /**
     * Concatenates app id, the server's order string, its timestamp and the app key with no
     * separators and returns the MD5 of that; requestPayOrder compares the server's sign field
     * with this value.
     */
    private String computeOrderSign(final PayOrder payOrder) {
        String SignPram = AccountManager.getInstance().getAppId() + payOrder.getOrderSign() + payOrder.getTimestamp() + AccountManager.getInstance().getAppKey();
        return CodecUtil.md5(SignPram);
    }

    /**
     * Opens the result screen, where type 1 is success and 0 is failure, passing the message and
     * the caller flag, then finishes this activity so back does not return to the pay page.
     */
    private void startResultActivity(int type, String result) {
        Intent intent = new Intent(WeltatraGameVoucherActivity.this, WeltatraGameVoucherResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("WELTATRA_TYPE", type);
        bundle.putString("APPAAME_BACKSENDMESSAGE", result);
        bundle.putString("APPAAME_flag", flag);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

	/**
	 * Requests a signed Alipay order from the endpoint that matches payType. The response is
	 * rejected when errcode is "1", when the order string is empty or when its sign differs from
	 * computeOrderSign; only type 1 then moves on to launchAlipay through message 109. orderInfo
	 * and productDesc are not read here.
	 */
	private void requestPayOrder(final int type, String orderInfo, final String productDesc, String unit) {
		// 102 is posted before the request and 103 in both callbacks, so each started request is
		// paired with one 103.
		MessageSender.sendMessage(handler, 102);
        String sendUrl = "";
        if(payType.equals("game_type")){
            sendUrl = ApiUrls.getInstance().getSecureOrderUrl();
        }else if(payType.equals("nnb_type")){
            sendUrl = ApiUrls.getInstance().getNiuSecureOrderUrl();
        }
        
		String url ;
		 // A non-empty unit adds payType to the query, e.g. unit "" gives
		 // "<url>?ali_v=2&timestamp=T&app_id=7" with app id 7.
		 if (unit != null && !unit .equals("")){
		     url = String.format(
			        "%s?ali_v=2&timestamp=%s&app_id=%d&payType=%s",
			        sendUrl, currentTimestamp(), AccountManager.getInstance().getAppId(),unit);
		 }else{
             url = String.format(
                     "%s?ali_v=2&timestamp=%s&app_id=%d",
                     sendUrl, currentTimestamp(), AccountManager.getInstance().getAppId());
		 }
		List<NameValuePair> params = new ArrayList<>();
		// The same field list is built in requestChargeOrder, requestWxPayOrder, requestQqPayOrder
		// and buildUaParams, so keep them in step. Null account values become "" instead of the
		// text null, and md5 is the buildPaySign hash for the current payType.
		String ua = CodecUtil.encode(
				"payamount=" + payAmount +
						"&goodmultiple="+goodMultiple+
						"&price="+price+
						"&rate="+rate+
						"&goodsid="+goodsId+
						"&cp_order_id="+cpOrderId+
                        "&app_id=" + AccountManager.getInstance().getAppId() +
                        "&role_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId()) +
	                    "&role_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance().getRoleName()) +
	                    "&area_server_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance().getServerId()) +
	                    "&area_server_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerName()) ? "" : AccountManager.getInstance().getServerName())+
	                    "&user_id="+ (ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()) +
                        "&nickname=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserNickname()) ? "" : AccountManager.getInstance().getCurrentUserNickname()) +
                        "&usertoken=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()) +
                        "&md5=" + buildPaySign() +
                        "&payexpanddata=" +  (ValidationUtil.isNull(AccountManager.getInstance().getPayExpandData()) ? "" : AccountManager.getInstance().getPayExpandData()) +
                        "&sdkver=" + "5.0.0.3" +
                        "&usertype=" + (ValidationUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance().getLoginType()) +
                        RequestParamBuilder.buildAltQueryString());
		params.add(new BasicNameValuePair("ua", ua));
		new PostRequest(url, params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
			@Override
			public void onError() {
				MessageSender.sendMessage(handler, 103);
				MessageSender.sendMessage(handler, 101,
						getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
			}

			@Override
			public void onSuccess(JSONObject json) {
                Log.e(TAG, "请求订单信息结果：" + json);
				MessageSender.sendMessage(handler, 103);
				PayOrder payOrder = new PayOrder(json);
				// errcode "1" shows the server message and stops before any validation.
				if ("1".equals(payOrder.getErrcode())) { // 失败
					MessageSender.sendMessage(handler, 101, payOrder.getMessage());
					return;
				}

				// 验证数据
				if (ValidationUtil.isEmpty(payOrder.getOrderSign())) {
					MessageSender.sendMessage(handler, 101,
							getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
				} else if (!payOrder.getSign().equals(computeOrderSign(payOrder))) {
					MessageSender.sendMessage(handler, 101,
							getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")));
				} else if (1 == type) {
					MessageSender.sendMessage(handler, 109, payOrder);
				}
			}
		});
	}

    /**
     * Checks ten required fields of the plugin order in a fixed order; the first null or empty one
     * dismisses the loading dialog and reports a data error with a suffix. Only when all are
     * present and payType is game_type are the values copied into preSignUtil and the next step
     * started.
     */
    private void preparePreSignPay(PayOrderResponse payOrder, String payChannelType) {
        if (ValidationUtil.isNull(payOrder.getAppId()) || ValidationUtil.isEmpty(payOrder.getAppId())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":xzappid");
        } else if (ValidationUtil.isNull(payOrder.getMhtOrderNo()) || ValidationUtil.isEmpty(payOrder.getMhtOrderNo())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderNo");
        } else if (ValidationUtil.isNull(payOrder.getMhtOrderName()) || ValidationUtil.isEmpty(payOrder.getMhtOrderName())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderName");
        } else if (ValidationUtil.isNull(payOrder.getMhtOrderType()) || ValidationUtil.isEmpty(payOrder.getMhtOrderType())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderType");
        } else if (ValidationUtil.isNull(payOrder.getMhtCurrencyType()) || ValidationUtil.isEmpty(payOrder.getMhtCurrencyType())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderDetail");
        } else if (ValidationUtil.isNull(payOrder.getMhtOrderDetail()) || ValidationUtil.isEmpty(payOrder.getMhtOrderDetail())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":timestamp");
        } else if (ValidationUtil.isNull(payOrder.getMhtOrderAmt()) || ValidationUtil.isEmpty(payOrder.getMhtOrderAmt())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderAmt");
        } else if (ValidationUtil.isNull(payOrder.getNotifyUrl()) || ValidationUtil.isEmpty(payOrder.getNotifyUrl())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":notifyUrl");
        } else if (ValidationUtil.isNull(payOrder.getMhtCharset()) || ValidationUtil.isEmpty(payOrder.getMhtCharset())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtCharset");
        } else if (ValidationUtil.isNull(payOrder.getMhtSignType()) || ValidationUtil.isEmpty(payOrder.getMhtSignType())) {
            loadingDialog.dismiss();
            MessageSender.sendMessage(handler, 101,
                    getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtSignType");
        } else if (payType.equals("game_type")) {
            preSignUtil.appId = payOrder.getAppId();
            preSignUtil.mhtOrderNo = payOrder.getMhtOrderNo();
            preSignUtil.mhtOrderName = payOrder.getMhtOrderName();
            preSignUtil.mhtOrderAmt = payOrder.getMhtOrderAmt();
            preSignUtil.mhtOrderDetail = payOrder.getMhtOrderDetail();
            // 商户订单开始时间，取系统当前时间
            preSignUtil.mhtOrderStartTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date());
            // 或者从后台获取订单开始时间
            if (ValidationUtil.isNotEmpty(payOrder.getMhtOrderStartTime())) {
                preSignUtil.mhtOrderStartTime = payOrder.getMhtOrderStartTime();
            }
            preSignUtil.notifyUrl = payOrder.getNotifyUrl();
            preSignUtil.mhtOrderType = payOrder.getMhtOrderType();
            preSignUtil.mhtCurrencyType = payOrder.getMhtCurrencyType();
            // Order timeout is the fixed string "3600" and does not come from the server.
            preSignUtil.mhtOrderTimeOut = "3600";
            preSignUtil.mhtCharset = payOrder.getMhtCharset();
            // Channel code comes from the caller: requestWxPayOrder passes "13" and
            // requestQqPayOrder passes "25".
            preSignUtil.payChannelType = payChannelType;
            preSignUtil.consumerId = AccountManager.getInstance().getUserId();
            preSignUtil.consumerName = AccountManager.getInstance().getLastLoginUser().getNickname();
            //不做限制
            preSignUtil.mhtLimitPay = null;
            // Built here only to check that it is non-empty; requestPreSign regenerates the same
            // message from preSignUtil.
            final String signMessage = preSignUtil.generatePreSignMessage();
            if (ValidationUtil.isNotNull(signMessage) && ValidationUtil.isNotEmpty(signMessage)) {
                // The loading dialog stays visible on this path until requestPreSign gets its
                // response.
                MessageSender.sendMessage(handler, 140);
            } else {
                loadingDialog.dismiss();
                MessageSender.sendMessage(handler, 101,
                        getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":SignMessage=" + signMessage);
            }
        } else if (payType.equals("nnb_type")) {
        }
    }

    /**
     * For the two menu flags the broadcast action is the package name plus a fixed suffix; for any
     * other flag the flag value itself is the action. The order id always goes under the key
     * "ordercode".
     */
    private void sendOrderBroadcast(String orderId, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("ordercode", orderId);
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"), WeltatraGameCode.PAYCOMPLETE
                    , type, this, bundle);
        } else {
            ActivityHelper.sendBroadcast(flag, WeltatraGameCode.PAYCOMPLETE, type, this, bundle);
        }
    }

    /**
     * Values are placed into the query as given, with no encoding, e.g. orderId "-1", result "2"
     * and the joined failure text from message 1.
     */
    private void loadResultUrl(String orderId, String result, String backSendMessage) {
		MessageSender.sendMessage(handler, 104);
		String queryUrl = String.format(
				"%s?timestamp=%s&orderid=%s&result=%s&errormsg=%s",
				ApiUrls.getInstance().getNnbMerchantUrl(), currentTimestamp(), orderId, result, backSendMessage);
		getWebView().loadUrl(queryUrl, getRequestHeaders());
	}

	/**
	 * Scans every installed package for the WeChat package name, so the cost grows with the number
	 * of installed apps; a null package list counts as not installed.
	 */
	public static boolean isWeixinInstalled(Context context) {
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * banlanceType 1 selects the nnb pay endpoint and 0 the nd endpoint, and the body is the
     * shared ua payload. The checks run in order, so errcode "0" with success "0" still counts as
     * success; errcode "1" only shows the message; result 0 or success "0" opens the failure
     * screen with the order id as its text. Any other combination does nothing after 103.
     */
    private void requestChargeOrder(final int banlanceType){
        String charUrl = "";
        if (banlanceType == 1){
           charUrl = ApiUrls.getInstance().getNnbPayUrl();
        }else if (banlanceType == 0){
           charUrl = ApiUrls.getInstance().getNdPayUrl();
        }
        MessageSender.sendMessage(handler, 102);
        String url = String.format(
                "%s?timestamp=%s&app_id=%d",
                charUrl, currentTimestamp(), AccountManager.getInstance().getAppId());
        List<NameValuePair> params = new ArrayList<>();
        String ua = CodecUtil.encode(
                "payamount=" + payAmount +
                        "&goodmultiple="+goodMultiple+
                        "&price="+price+
                        "&rate="+rate+
                        "&goodsid="+goodsId+
                        "&cp_order_id="+cpOrderId+
                        "&app_id=" + AccountManager.getInstance().getAppId() +
                        "&role_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId()) +
                        "&role_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance().getRoleName()) +
                        "&area_server_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance().getServerId()) +
                        "&area_server_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerName()) ? "" : AccountManager.getInstance().getServerName())+
                        "&user_id="+ (ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()) +
                        "&nickname=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserNickname()) ? "" : AccountManager.getInstance().getCurrentUserNickname()) +
                        "&usertoken=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()) +
                        "&md5=" + buildPaySign() +
                        "&payexpanddata=" +  (ValidationUtil.isNull(AccountManager.getInstance().getPayExpandData()) ? "" : AccountManager.getInstance().getPayExpandData()) +
                        "&sdkver=" + "5.0.0.3" +
                        "&usertype=" + (ValidationUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance().getLoginType()) +
                        RequestParamBuilder.buildAltQueryString());
        params.add(new BasicNameValuePair("ua", ua));
        new PostRequest(url, params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
            @Override
            public void onError() {
                MessageSender.sendMessage(handler, 103);
                MessageSender.sendMessage(handler, 101,
                        getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }

            @Override
            public void onSuccess(JSONObject json) {
                MessageSender.sendMessage(handler, 103);
                PayOrder payOrder = new PayOrder(json);
                // Success broadcasts the live cpOrderId, not the static orderCode used by the
                // Alipay path.
                if ("0".equals(payOrder.getErrcode()) || "1".equals(payOrder.getSuccess())){// 成功
                    startResultActivity(1, "");
                    sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYTYPE_SECURE);
                    return;
                }
                if ("1".equals(payOrder.getErrcode()) ) {// 失败
					MessageSender.sendMessage(handler, 101, payOrder.getMessage());
					return;
				}
                if (payOrder.getResult() == 0 || "0".equals(payOrder.getSuccess())) { // 失败
                    startResultActivity(0, payOrder.getOrderId());
                    sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYSECURE_FAIL);
                    return;
                }

            }
        });
    }

	/**
	 * Shows an error without any request when WeChat is missing. Otherwise it shows the loading
	 * dialog, fetches a plugin order from the payType endpoint and, on errcode "0", continues with
	 * preparePreSignPay using channel "13"; any other errcode dismisses the loading dialog and
	 * shows the server message.
	 */
	private void requestWxPayOrder(int type, String orderInfo, final String productDesc, String unit) {
		if (!isWeixinInstalled(this)) {
			MessageSender.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_wxpay_need_wxapp")));
		} else {
			showOrderLoading();
			String sendUrl = "";
			if(payType.equals("game_type")){
				sendUrl = ApiUrls.getInstance().getXzWxPreOrderUrl();
			}else if(payType.equals("nnb_type")){
				sendUrl = ApiUrls.getInstance().getNiuWxOrderUrl();
			}

            String url ;
            if (unit != null && !unit .equals("")){
                url = String.format(
                        "%s?timestamp=%s&app_id=%d&payType=%s",
                        sendUrl, currentTimestamp(), AccountManager.getInstance().getAppId(),unit);
            }else{
                url = String.format(
                        "%s?timestamp=%s&app_id=%d",
                        sendUrl, currentTimestamp(), AccountManager.getInstance().getAppId());
            }

            List<NameValuePair> params = new ArrayList<>();
			String ua = CodecUtil.encode(
					"payamount=" + payAmount +
							"&goodmultiple="+goodMultiple+
							"&price="+price+
							"&rate="+rate+
							"&goodsid="+goodsId+
							"&cp_order_id="+cpOrderId+
							"&app_id=" + AccountManager.getInstance().getAppId() +
							"&role_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId()) +
							"&role_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance().getRoleName()) +
							"&area_server_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance().getServerId()) +
							"&area_server_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerName()) ? "" : AccountManager.getInstance().getServerName())+
							"&user_id="+ (ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()) +
							"&nickname=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserNickname()) ? "" : AccountManager.getInstance().getCurrentUserNickname()) +
							"&usertoken=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()) +
							"&md5=" + buildPaySign() +
							"&payexpanddata=" +  (ValidationUtil.isNull(AccountManager.getInstance().getPayExpandData()) ? "" : AccountManager.getInstance().getPayExpandData()) +
							"&sdkver=" + "5.0.0.3" +
							"&usertype=" + (ValidationUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance().getLoginType()) +
							RequestParamBuilder.buildAltQueryString());
			params.add(new BasicNameValuePair("ua", ua));
			new PostRequest(url, params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
				@Override
				public void onError() {
					loadingDialog.dismiss();
					MessageSender.sendMessage(handler, 103);
					MessageSender.sendMessage(handler, 101,
							getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
				}

				@Override
				public void onSuccess(JSONObject json) {
					PayOrderResponse response = new PayOrderResponse(json);
					if (response.getErrcode().equals("0")) {
						preparePreSignPay(response, "13");
					} else{
						loadingDialog.dismiss();
						MessageSender.sendMessage(handler, 101,
								response.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Saves the platform order id and a copy of cpOrderId in the static fields before paying,
	 * because the result arrives later through message 1 and is matched with these copies.
	 */
	private void launchAlipay(PayOrder payOrder) {
		lastOrderId = payOrder.getOrderId();
		orderCode = cpOrderId;
		try {
			final String orderInfo = payOrder.getOrderSign();
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// payV2 runs on the new worker thread, and its result map is handed back
					// through the handler as what 1 so the result code runs on the handler's
					// thread.
					PayTask alipay = new PayTask(WeltatraGameVoucherActivity.this);
					// payV2 会阻塞当前线程直到拿到支付结果，须在子线程中调用
					Map<String, String> result = alipay.payV2(orderInfo, true);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			MessageSender.sendMessage(handler, 101,
					getString(ActivityHelper.getStringResId("niustring_alipay_hint_remote_call_failed")));
		}
	}

	/**
	 * An empty id reports an error without a request. Otherwise the id is sent encoded as
	 * "order_id=<id>&" to the orders endpoint. Only game_type responses are acted on: an empty
	 * error field shows desc, error "0" with status "1" is success, error "0" with any other
	 * status and any other error are failures. For nnb_type only 103 is sent and lastResultMessage
	 * is cleared.
	 */
	private void queryPayResult(String orderId) {
		if (ValidationUtil.isEmpty(orderId)) {
			MessageSender.sendMessage(handler, 103);
			MessageSender.sendMessage(handler, 101,
					getString(ActivityHelper.getStringResId("niustring_search_pay_result_noorderid")));
		} else {
			MessageSender.sendMessage(handler, 102,
					getString(ActivityHelper.getStringResId("niustring_search_pay_result")));
			String url = String.format(
					"%s?timestamp=%s&app_id=%d",
					ApiUrls.getInstance().getOrdersUrl(), 
					currentTimestamp(), 
					AccountManager.getInstance().getAppId());
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("order_id", CodecUtil
					.encode("order_id=" + orderId + "&")));
			new PostRequest(url, params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
				@Override
				public void onError() {
					MessageSender.sendMessage(handler, 103);
					MessageSender.sendMessage(handler, 101,
							getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
				}

				@Override
				public void onSuccess(JSONObject json) {
					lastResultMessage = "";
					ApiResponse response = new ApiResponse(json);
					MessageSender.sendMessage(handler, 103);
					if (payType.equals("game_type")) {
						if (ValidationUtil.isEmpty(response.getError())) { // 验证数据解析
							MessageSender.sendMessage(handler, 101, response.getDesc());
						} else if (response.getError().equals("0")) { // 成功
							if (response.getStatus().equals("1")) { // 订单已经成功
								startResultActivity(1, response.getDesc());
								sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYTYPE_SECURE);
							} else { // 订单没有成功
								sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYSECURE_FAIL);
								startResultActivity(0, response.getDesc()+ActivityHelper.getString(ActivityHelper.getStringResId("niustring_search_pay_result_noresult_tip")));
							}
						} else { // 其他错误
							startResultActivity(0, response.getDesc());
							sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYSECURE_FAIL);
						}
					}
				}
			});
		}
	}

	/**
	 * Same flow as requestWxPayOrder with channel "25", but there is no check that a QQ app is
	 * installed.
	 */
	private void requestQqPayOrder(int type, String orderInfo, final String productDesc, String unit) {
		showOrderLoading();
        String sendUrl = "";
        if(payType.equals("game_type")){
            sendUrl = ApiUrls.getInstance().getXzQpayPreOrderUrl();
        }else if(payType.equals("nnb_type")){
            sendUrl = "";
        }

		String url ;
		if (unit != null && !unit .equals("")){
			url = String.format(
					"%s?timestamp=%s&app_id=%d&payType=%s",
					sendUrl, currentTimestamp(), AccountManager.getInstance().getAppId(),unit);
		}else{
			url = String.format(
					"%s?timestamp=%s&app_id=%d",
					sendUrl, currentTimestamp(), AccountManager.getInstance().getAppId());
		}

        List<NameValuePair> params = new ArrayList<>();
        String ua = CodecUtil.encode(
                "payamount=" + payAmount +
                        "&goodmultiple="+goodMultiple+
                        "&price="+price+
                        "&rate="+rate+
                        "&goodsid="+goodsId+
                        "&cp_order_id="+cpOrderId+
                        "&app_id=" + AccountManager.getInstance().getAppId() +
                        "&role_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId()) +
                        "&role_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance().getRoleName()) +
                        "&area_server_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance().getServerId()) +
                        "&area_server_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerName()) ? "" : AccountManager.getInstance().getServerName())+
                        "&user_id="+ (ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()) +
                        "&nickname=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserNickname()) ? "" : AccountManager.getInstance().getCurrentUserNickname()) +
                        "&usertoken=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()) +
                        "&md5=" + buildPaySign() +
                        "&payexpanddata=" +  (ValidationUtil.isNull(AccountManager.getInstance().getPayExpandData()) ? "" : AccountManager.getInstance().getPayExpandData()) +
                        "&sdkver=" + "5.0.0.3" +
                        "&usertype=" + (ValidationUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance().getLoginType()) +
                        RequestParamBuilder.buildAltQueryString());
        params.add(new BasicNameValuePair("ua", ua));
        new PostRequest(url, params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
            @Override
            public void onError() {
                loadingDialog.dismiss();
                MessageSender.sendMessage(handler, 103);
                MessageSender.sendMessage(handler, 101,
                        getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.e(TAG, "请求订单信息结果：" + json);
                PayOrderResponse response = new PayOrderResponse(json);
                if (response.getErrcode().equals("0")) {
                    preparePreSignPay(response, "25");
                } else{
                    loadingDialog.dismiss();
                    MessageSender.sendMessage(handler, 101,
                            response.getMessage());
                }
            }
        });
    }

	/**
	 * Resets the stored click time to 0 so the three-second guard accepts the first click. A
	 * GOOD_PRICE or GOOD_COUNT extra that is not an integer makes Integer.parseInt throw
	 * NumberFormatException, which surfaces during onCreate.
	 */
	private void readIntentParams() {
		AccountManager.getInstance().setLastPayClickTime(0);
		Intent input = getIntent();
		if (ValidationUtil.isNotNull(input)) {
			if(input.hasExtra("goodsid")){
				goodsId = input.getStringExtra("goodsid");
			}
			if(input.hasExtra("cp_order_id")){
				cpOrderId = input.getStringExtra("cp_order_id");
			}
			if(input.hasExtra("WELTATRA_TYPE")){
				payType = input.getStringExtra("WELTATRA_TYPE");
			}
			if (input.hasExtra("APPAAME_BACKSENDMESSAGE")) {
				backSendMessage = input.getStringExtra("APPAAME_BACKSENDMESSAGE");
			}
			if (input.hasExtra("GOOD_PRICE")) {
				payAmount = Integer.parseInt(input.getStringExtra("GOOD_PRICE"));
			}
			if (input.hasExtra("GOOD_COUNT")) {
				goodMultiple = Integer.parseInt(input.getStringExtra("GOOD_COUNT"));
			}
			Bundle bundle = input.getExtras();
			if (ValidationUtil.isNotNull(bundle)) {
				if( bundle.containsKey("APPAAME_BACKSENDMESSAGE")){
					backSendMessage = bundle.getString("APPAAME_BACKSENDMESSAGE");
				}
			}

			// Runs after payType is read so loadPayPage posts to the matching page; initViews
			// depends on this having run first.
			if(payType.equals("game_type")){
				payUrlBase = ApiUrls.getInstance().getPayUrl();
			}else if(payType.equals("nnb_type")){
				payUrlBase = ApiUrls.getInstance().getNiuPayUrl();
			}
		}
	}

	/**
	 * Posts 104, then POSTs the ua payload to the pay page with v=3 and the goods id in the query.
	 * Unlike buildUaParams, this body has no goodsid or cp_order_id fields and lists the area and
	 * role fields in another order.
	 */
	private void loadPayPage() {
		MessageSender.sendMessage(handler, 104);
		boolean isOauth = AccountManager.getInstance().isSessionValid();
		if(!isOauth){
			ActivityHelper.maskPhoneNumber(AccountManager.getInstance().getUserMobile());
		}
		
		String url = String.format(
				"%s?v=%s&timestamp=%s&app_id=%d&goodid=%s",
				payUrlBase, "3", 
				currentTimestamp(), 
				AccountManager.getInstance().getAppId(),
				goodsId);
        String params = "ua=" + CodecUtil.encode(
                "payamount=" + payAmount +
                        "&goodmultiple="+goodMultiple+
                        "&price="+price+
                        "&rate="+rate+
                        "&app_id=" + AccountManager.getInstance().getAppId() +
                        "&area_server_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance().getServerId()) +
                        "&role_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance().getRoleName()) +
	                    "&role_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId()) +
	                    "&area_server_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerName()) ? "" : AccountManager.getInstance().getServerName())+
	                    "&user_id="+ (ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()) +
	                    "&nickname=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserNickname()) ? "" : AccountManager.getInstance().getCurrentUserNickname()) +
	                    "&usertoken=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()) +
	                    "&md5=" + buildPaySign() +
	                    "&payexpanddata=" +  (ValidationUtil.isNull(AccountManager.getInstance().getPayExpandData()) ? "" : AccountManager.getInstance().getPayExpandData()) +
	                    "&sdkver=" + "5.0.0.3" +
	                    "&usertype=" + (ValidationUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance().getLoginType()) +
	                    RequestParamBuilder.buildAltQueryString());
		getWebView().postUrl(url, EncodingUtils.getBytes(params, "BASE64"));
	}

	/**
	 * game_type hashes app id, role id, server id, user id, token and app key; every other payType
	 * hashes app id, price, rate, user id, token and app key. Example: app id 7, price "6", rate
	 * "10", user "u1", token "t", key "k" gives md5("7610u1tkk") only if the key is "kk"; with key
	 * "k" it is md5("7610u1tk").
	 */
	private String buildPaySign(){
		String paysign = "";
		if(payType.equals("game_type")){
			paysign = CodecUtil.md5(String.format(
					"%d%s%s%s%s%s",
					AccountManager.getInstance().getAppId(),
					(ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId()),
					(ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance().getServerId()),
					(ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()),
					(ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()),
					AccountManager.getInstance().getAppKey()));
		}else{
			paysign = CodecUtil.md5(String.format(
					"%d%s%s%s%s%s",
					AccountManager.getInstance().getAppId(),
					price,
					rate,
					(ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()),
					(ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()),
					AccountManager.getInstance().getAppKey()));
		}
		return paysign;
	}
	private String currentTimestamp() {
		return ValidationUtil.getTimestamp();
	}
	/**
	 * Whole seconds since the epoch, used only by the three-second click guard.
	 */
	private long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}
    /**
     * Same payload as requestPayOrder but already prefixed with "ua=" for postUrl; message 144 is
     * its caller.
     */
    private String buildUaParams() {
        String ua = CodecUtil.encode(
                "payamount=" + payAmount +
                        "&goodmultiple="+goodMultiple+
                        "&price="+price+
                        "&rate="+rate+
                        "&goodsid="+goodsId+
                        "&cp_order_id="+cpOrderId+
                        "&app_id=" + AccountManager.getInstance().getAppId() +
                        "&role_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId()) +
                        "&role_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance().getRoleName()) +
                        "&area_server_id=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerId()) ? "" : AccountManager.getInstance().getServerId()) +
                        "&area_server_name=" + (ValidationUtil.isNull(AccountManager.getInstance().getServerName()) ? "" : AccountManager.getInstance().getServerName())+
                        "&user_id="+ (ValidationUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId()) +
                        "&nickname=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserNickname()) ? "" : AccountManager.getInstance().getCurrentUserNickname()) +
                        "&usertoken=" + (ValidationUtil.isNull(AccountManager.getInstance().getCurrentUserToken()) ? "" : AccountManager.getInstance().getCurrentUserToken()) +
                        "&md5=" + buildPaySign() +
                        "&payexpanddata=" +  (ValidationUtil.isNull(AccountManager.getInstance().getPayExpandData()) ? "" : AccountManager.getInstance().getPayExpandData()) +
                        "&sdkver=" + "5.0.0.3" +
                        "&usertype=" +(ValidationUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance().getLoginType()) +
                        RequestParamBuilder.buildAltQueryString());
        return "ua="+ua;
    }
    /**
     * Regenerates the pre-sign message from the fields preparePreSignPay filled and posts it as
     * xzpresign. On success the final message is that text, "&" and the server's data; it is built
     * and passed to the plugin on the main looper, with this activity as receiver, so the plugin
     * is started on the UI thread whatever thread the callback runs on.
     */
    private void requestPreSign() {
        String url = String.format(
                "%s?timestamp=%s&app_id=%d",
                ApiUrls.getInstance().getXzWxSignUrl(), currentTimestamp(), AccountManager.getInstance().getAppId());
        List<NameValuePair> params = new ArrayList<>();
        final String preSignMessage = preSignUtil.generatePreSignMessage();
        String ua = CodecUtil.encode(preSignMessage + "&");
        params.add(new BasicNameValuePair("xzpresign", ua));
        new PostRequest(url, params, RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
            @Override
            public void onError() {
                MessageSender.sendMessage(handler, 103);
                MessageSender.sendMessage(handler, 101,
                        getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }

            @Override
            public void onSuccess(JSONObject json) {
                lastResultMessage = "";
                final ApiResponse apiResponse = new ApiResponse(json);
                loadingDialog.dismiss();
                if(apiResponse.isSuccess()){
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String signMessage = preSignUtil.generatePreSignMessage() + "&" + apiResponse.getData();
                            // When mhtReserved appears in the final message it is replaced by its
                            // URL-encoded form; an empty mhtReserved skips the replace.
                            if (ValidationUtil.isNotEmpty(preSignUtil.mhtReserved) && signMessage.contains(preSignUtil.mhtReserved)) {
                                signMessage = signMessage.replace(preSignUtil.mhtReserved, URLEncoder.encode(preSignUtil.mhtReserved));
                            }
                            ipaynowPlugin.setCustomLoading(loadingDialog)
                                    .setCallResultReceiver(WeltatraGameVoucherActivity.this)
                                    .pay(signMessage);
                        }
                    });
                }else{
                    MessageSender.sendMessage(handler, 101,apiResponse.getDesc());
                }
            }
        });
    }
    /**
     * Must only run after onCreate has built loadingDialog; the bridge callbacks that lead here
     * come after that.
     */
    private void showOrderLoading(){
        loadingDialog.setLoadingMsg("正在生成订单");
        loadingDialog.show();
    }

	@Override
	protected void initViews() {
		// The base class sets up the WebView first, so getWebView is usable from here on.
		super.initViews();
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().setWebViewClient(createWebViewClient());
		// Copies each page title into the screen title while keeping the base class's alert
		// handling.
		getWebView().setWebChromeClient(new AlertWebChromeClient(WeltatraGameVoucherActivity.this) {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitleText(title);
				super.onReceivedTitle(view, title);
			}
		});

		// 桥接APP
		getWebView().addJavascriptInterface(new WeltatraGamePaymentInJavascriptLocalObj(new WeltatraGamePaymentInJavascriptLocalObj.WeltaTraPaymentInJavascriptCallback() {
			@Override
			public void go_niu_pay() { // 充值牛牛币
				// Set before leaving so onRestart reloads the pay page when the user comes back.
				returnFromPaymentCenter = true;
				ActivityHelper.enterPaymentCenter(WeltatraGameVoucherActivity.this);
			}
			@Override
            public void goupdateaccount() {
                // Broadcasts the account update for this flag and package, then closes the pay
                // screen.
                ActivityBroadcaster.sendUpdateAccountBroadcast(WeltatraGameVoucherActivity.this,flag,WeltatraGame.getPackageName());
                finish();
            }
			@Override
			public void goto_game() {
				LogUtils.d("回到游戏...", flag);
				onRightMenuClick();
			}

			@Override
			public void goto_url(String goto_url) {
				// Joins the ins host, "/" and the page path; e.g. host H and path p give
				// "H/p?timestamp=T&app_id=7". Loading goes through message 144 so it runs on the
				// handler's thread.
				String endUrl = "/";
				String url = String.format(
						"%s%s%s?timestamp=%s&app_id=%d",
						ApiUrls.getInstance().getInsHost(), endUrl, goto_url,
						currentTimestamp(),
						AccountManager.getInstance().getAppId());
				LogUtils.d("跳转地址...", url);
				returnedFromGotoUrl = true;
				MessageSender.sendMessage(handler, 144, url);
			}

			@Override
			public void nnb_charge(String price, String rate) {
				// Guard against repeat clicks: with last click at 100 s, a call at 102 s
				// (difference 2) is rejected and leaves the time unchanged, while one at 103 s is
				// accepted and stores 103. The same guard is used by each pay callback below.
				if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
					MessageSender.sendMessage(handler, 101,
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
				} else {
					AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
					WeltatraGameVoucherActivity.this.price = price;
					WeltatraGameVoucherActivity.this.rate = rate;
					// nnb_type makes requestPayOrder use the nnb endpoint and buildPaySign hash
					// price and rate.
					WeltatraGameVoucherActivity.this.payType = "nnb_type";
					MessageSender.sendMessage(handler, 108
							, 1
							, "");
				}
			}

			@Override
			public void nnb_pay(String goodsId, final String amount) {
				if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
					MessageSender.sendMessage(handler, 101,
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
				} else {
					AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
					payType = "game_type";
					// Bridge methods are called off the UI thread, so the dialog is built and
					// shown on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					confirmDialog = new ConfirmDialog(WeltatraGameVoucherActivity.this, String.format(
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb"), amount))
							, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_no"))
							, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_sure"))
							, new ConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onClick(View v) {
							int viewId = v.getId();
							// The button with id niuviewid_dialog_btn_cannel posts 134, which runs
							// requestChargeOrder(1); the sure button only closes the dialog.
							if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == viewId) { // 取消
								MessageSender.sendMessage(handler, 134, 1, amount); // 充值
								confirmDialog.dismiss();
							}
							if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == viewId) { // 确定

								confirmDialog.dismiss();
							}
						}
					});
					confirmDialog.show();
						}
					});
				}
			}

            @Override
            public void nd_pay(String goodsId, final String amount) {
                if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
                    MessageSender.sendMessage(handler, 101,
                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                } else {
                    AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
                    payType = "game_type";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    confirmDialog = new ConfirmDialog(WeltatraGameVoucherActivity.this, String.format(
                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nd"), amount))
                            , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_no"))
                            , ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_sure"))
                            , new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(View v) {
                            int viewId = v.getId();
                            // Same dialog as nnb_pay, but the cannel button posts 141, which runs
                            // requestChargeOrder(0).
                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == viewId) { // 取消
                                MessageSender.sendMessage(handler, 141, 1, amount); // 充值
                                confirmDialog.dismiss();
                            }
                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == viewId) { // 确定

                                confirmDialog.dismiss();
                            }
                        }
                    });
                    confirmDialog.show();
                        }
                    });
                }
            }

			@Override
			public void onpay(String goodsId) {
				if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
					MessageSender.sendMessage(handler, 101,
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
				} else {
					AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
					LogUtils.d("param_goodsid", "" + goodsId);
					payType = "game_type";
					// goodsId travels as obj, but requestPayOrder reads goods from the goodsId
					// field set by the intent.
					MessageSender.sendMessage(handler, 108
							, 1
							, goodsId);
				}
			}

			@Override
			public void onpaywapcomplete(String orderId) {
				if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
					MessageSender.sendMessage(handler, 101,
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
				} else {
					AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
					// Reports a completed WAP payment with the page's order id; it is broadcast
					// only, with no result screen.
					sendOrderBroadcast(orderId, WeltatraGameCode.PAYTYPE_WAP);
				}
			}

			@Override
			public void revoucher() {
				MessageSender.sendMessage(handler, 133);
			}

			@Override
			public void wx_charge(String price, String rate) {
				if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
					MessageSender.sendMessage(handler, 101,
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
				} else {
					AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
					WeltatraGameVoucherActivity.this.price = price;
					WeltatraGameVoucherActivity.this.rate = rate;
					// Switching to nnb_type routes the WeChat order to the nnb endpoint, although
					// preparePreSignPay only proceeds for game_type.
					WeltatraGameVoucherActivity.this.payType = "nnb_type";
					MessageSender.sendMessage(handler, 136
							, 1
							, "");
				}
			}

			@Override
			public void wx_pay(String goodsId) {
				if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
					MessageSender.sendMessage(handler, 101,
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
				} else {
					AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
					LogUtils.d("param_goodsid", "" + goodsId);
					payType = "game_type";
					MessageSender.sendMessage(handler, 136
							, 1
							, goodsId);
				}
			}

			@Override
			public void qq_pay(String goodsId) {
				if (currentTimeSeconds() - AccountManager.getInstance().getLastPayClickTime() < 3) {
					MessageSender.sendMessage(handler, 101,
							ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
				} else {
					AccountManager.getInstance().setLastPayClickTime(currentTimeSeconds());
					LogUtils.d("param_goodsid from qq_pay", "" + goodsId);
					payType = "game_type";
					// 138 leads to requestQqPayOrder with the goods id as obj.
					MessageSender.sendMessage(handler, 138
							, 1
							, goodsId);
				}
			}

		}), "nsdk_obj");

		getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 业务逻辑
		if (NetworkUtil.isNetworkAvailable(WeltatraGameVoucherActivity.this)) {
			loadPayPage();
		} else {
			int stringResId = ActivityHelper.getStringResId("niustring_hint_has_not_network");
			ActivityHelper.showToast(stringResId);
		}
	}

	/**
	 * nnb_type always gives 12. Otherwise the menu flags give 11, backSendMessage "1" gives 13 and
	 * anything else 12; e.g. game_type with flag "flag_menu" and backSendMessage "1" gives 11
	 * because the flag is checked first.
	 */
	@Override
	int getMenuType() {
		int value = 12;
		if (!payType.equals("nnb_type")) {
			if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
				value = 11;
			} else if ("1".equals(backSendMessage)) {
				value = 13;
			}
		}
		return value;
	}

	@Override
	public void handleBack() {
		// Leaving without a payment reports failure for cpOrderId unless the page has navigated
		// through goto_url.
		if (!returnedFromGotoUrl) {
			sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYSECURE_FAIL);
		}
		super.handleBack();
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtils.i(TAG ,"onPageFinished:" + url);
				super.onPageFinished(view, url);
				// 103 closes what loadPayPage and loadResultUrl opened with 104.
				MessageSender.sendMessage(handler, 103);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.i(TAG ,"onPageStarted:" + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtils.i(TAG ,String.format("onReceivedError:errorCode=%d, description=%s, failingUrl=%s", errorCode, description, failingUrl));
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the URL itself. The .apk check
				// comes first, so a URL on an own host ending in .apk still goes to an external
				// viewer. tel: links are swallowed, app schemes need the matching app installed,
				// and own-host pages reload inside the WebView with the request headers.
				boolean value = true;
				LogUtils.i(TAG ,"shouldOverrideUrlLoading: " + url);
				if (url.endsWith(".apk")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("tel:")) {// dial links are ignored
				} else if (url.startsWith("mqqwpa:")) {// go to QQ
					if (SdkUtils.isAppInstalled(WeltatraGameVoucherActivity.this, "com.tencent.mobileqq")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						ActivityHelper.showToast("请先下载并安装QQ客户端");
					}
				} else if (isHostOf(url, ApiUrls.getInstance().getSdkHost()) 
						|| isHostOf(url, ApiUrls.getInstance().getInsHost())
						) {
					getWebView().loadUrl(url, getRequestHeaders());
				} else if (url.startsWith("weixin:")) { // 加载微信URL Schema
					if (SdkUtils.isAppInstalled(WeltatraGameVoucherActivity.this, "com.tencent.mm")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						ActivityHelper.showToast("请先下载并安装微信客户端");
					}
				} else if (url.startsWith("alipays:")) { // 加载阿里URL Schema
					if (SdkUtils.isAppInstalled(WeltatraGameVoucherActivity.this, "com.eg.android.AlipayGphone")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						ActivityHelper.showToast("若要使用支付宝客户端进行支付" + "\n" + "请先下载并安装支付宝客户端");
					}
				} else {
					value = super.shouldOverrideUrlLoading(view, url);
				}
				return value;
			}
		};
	}

	private static boolean isHostOf(String url, String base) {
		if (url == null || base == null || base.length() == 0) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String baseHost = Uri.parse(base).getHost();
		if (baseHost == null) {
			baseHost = Uri.parse("http://" + base).getHost();
		}
		return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
	}

	@Override
	protected void reloadPage() {
		loadPayPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 138 is logged; no result is acted on and the base method is not
		// called.
		if (requestCode == 138) {
			LogUtils.d("QQ支付结果", resultCode + "==" + lastResultMessage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("niulayout_act_payment"));
        // 初始化支付插件
        ipaynowPlugin = IpaynowPlugin.getInstance().init(this);
        ipaynowPlugin.unCkeckEnvironment();
		// Must run before initViews, which loads the pay page from payUrlBase, payType and the
		// amounts read here.
		readIntentParams();

		initViews();
        loadingDialog = new LoadingDialog(ipaynowPlugin.getDefaultLoading());
	}

	@Override
	protected void onDestroy() {
		if (getWebView() != null) {
			// Detaches the WebView from its parent before destroy so the view is no longer in the
			// hierarchy when it is torn down.
			ViewGroup parent = (ViewGroup) getWebView().getParent();
			if (parent != null) {
				parent.removeView(getWebView());
			}
			getWebView().removeAllViews();
			getWebView().destroy();
		}
		super.onDestroy();
	}

	//支付插件返回结果数据
    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {

        // "00" is success, "02" is a user cancel and any other code is a failure that shows
        // errorCode and respMsg. Each branch broadcasts for cpOrderId before opening the result
        // screen, which closes this one.
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        StringBuilder stringBuilder = new StringBuilder();
           if (respCode.equals("00")) {
               sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYTYPE_SECURE);
            startResultActivity(1, "");
           } else if (respCode.equals("02")) {
               sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYSECURE_FAIL);
               startResultActivity(0, "交易状态:用户取消");
           } else {
               sendOrderBroadcast(cpOrderId, WeltatraGameCode.PAYSECURE_FAIL);
               startResultActivity(0, "原因:" + errorCode + "-" + respMsg);
           }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request code 101 is consumed here and not passed to the base class; other codes go to
		// super.
		if (requestCode == 101) {
			if (grantResults[0] == 0) {
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only after a visit to the payment center and clears the flag so later restarts
        // do not reload.
        if (returnFromPaymentCenter) {
            reloadPage();
            returnFromPaymentCenter = false;
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Posts at most one query per time the flag is set, since it is cleared right after
        // posting.
        if (resumeQueryPending) {
        	MessageSender.sendMessage(handler, 139);
            resumeQueryPending = false;
        }
	}

}
