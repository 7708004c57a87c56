/*
 * Maps a payment order reply between fields and JSON on top of the BaseResult fields. fromJson
 * reads each key with optString, and toJson writes the same keys back. Keys are lowercase forms of
 * the field names, except merchantId, which keeps its case.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder extends BaseResult {
	private String message;
	private String errcode;
	private String success;
	private String orderId;
	private String goodsId;
	private String goodsName;
	private String goodsDesc;
	private String goodsFee;
	private String notifyUrl;
	private String info;
	private String merchantId;
	private String cpOrderId;
	private String sign;
	/**
	 * The "FJ" default lasts only until fromJson runs its block; a reply without "paytype" then
	 * sets it to "".
	 */
	private String payType = "FJ";
	private String orderSign;
	private String timestamp;

	public PayOrder() {
	}

	public PayOrder(JSONObject json) {
		this.fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		// Fields never set are null here, and org.json's put removes a key given null, so toJson
		// on an unfilled order leaves those keys out.
		try {
			json.put("message", message);
			json.put("errcode", errcode);
			json.put("success", success);
			json.put("orderid", orderId);
			json.put("goodsid", goodsId);
			json.put("goodsname", goodsName);
			json.put("goodsdesc", goodsDesc);
			json.put("goodsfee", goodsFee);
			json.put("notifyurl", notifyUrl);
			json.put("info", info);
			json.put("merchantId", merchantId);
			json.put("cporderid", cpOrderId);
			json.put("sign", sign);
			json.put("paytype", payType);
			json.put("ordersign", orderSign);
			json.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (ValidationUtil.isNotEmpty(json)) {
			this.message = json.optString("message");
			// errcode and message are kept as strings exactly as sent, and optString gives "" for
			// any key the reply lacks.
			this.errcode = json.optString("errcode");
			this.success = json.optString("success");
			this.orderId = json.optString("orderid");
			this.goodsId = json.optString("goodsid");
			this.goodsName = json.optString("goodsname");
			this.goodsDesc = json.optString("goodsdesc");
			this.goodsFee = json.optString("goodsfee");
			this.notifyUrl = json.optString("notifyurl");
			this.info = json.optString("info");
			this.merchantId = json.optString("merchantId");
			this.cpOrderId = json.optString("cporderid");
			this.sign = json.optString("sign");
			this.payType = json.optString("paytype");
			this.orderSign = json.optString("ordersign");
			this.timestamp = json.optString("timestamp");
		}
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Success depends only on the BaseResult result code being 1; the separate success string
	 * field plays no part.
	 */
	@Override
	public boolean isSuccess() {
		return getResult() == 1;
	}

	public String getErrcode() {
		return errcode;
	}

	public String getSign() {
		return sign;
	}

	public String getSuccess() {
		return success;
	}

	public String getOrderSign() {
		return orderSign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getOrderId() {
		return orderId;
	}

}
