/*
 * Carries the fields of a pay-order reply, read from and written to JSON under keys that match the
 * field names. BaseResult's own fields go through the super calls, which each method makes before
 * touching these keys. Every field is a String, amount and start time included, and can only be
 * set through fromJson.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderResponse extends BaseResult {

	/**
	 * Fields default to "", so toJson writes every key with an empty string rather than leaving
	 * keys out when nothing was parsed.
	 */
	private String message = "";
	private String errcode = "";
	
	private String appId = "";
	private String mhtOrderNo = "";
	
	private String mhtOrderName = "";
	private String mhtOrderType = "";
	private String mhtCurrencyType = "";
	private String mhtOrderAmt = "";
	private String mhtOrderDetail = "";
	private String notifyUrl = "";
	private String mhtCharset = "";
	private String mhtSignType = "";
	private String mhtOrderStartTime = "";
	
	public PayOrderResponse() {
		super();
	}

	/**
	 * Parses immediately, so the getters reflect the given JSON as soon as construction ends.
	 */
	public PayOrderResponse(JSONObject param) {
		super();
	      fromJson(param);
	}

	@Override
	public JSONObject toJson() {
		// This class's keys are added onto the object BaseResult built, so both sets of fields end
		// up in one JSONObject.
		JSONObject jObject = super.toJson();
		try {
			jObject.put("message", message);
			jObject.put("errcode", errcode);
			jObject.put("appId", appId);
			jObject.put("mhtOrderNo", mhtOrderNo);
			jObject.put("mhtOrderName", mhtOrderName);
			jObject.put("mhtOrderType", mhtOrderType);
			jObject.put("mhtCurrencyType", mhtCurrencyType);
			jObject.put("mhtOrderAmt", mhtOrderAmt);
			jObject.put("mhtOrderDetail", mhtOrderDetail);
			jObject.put("notifyUrl", notifyUrl);
			jObject.put("mhtCharset", mhtCharset);
			jObject.put("mhtSignType", mhtSignType);
			jObject.put("mhtOrderStartTime", mhtOrderStartTime);
			
		} catch (JSONException e) {
			// If a put fails, the object built so far is still returned.
			e.printStackTrace();
		}
		return jObject;
	}

	@Override
	public void fromJson(JSONObject json) {
		// The base fields are parsed even when json is empty. The fields below change only when
		// ValidationUtil.isNotEmpty accepts it.
		super.fromJson(json);
	      if(ValidationUtil.isNotEmpty(json)) {
	          try{
	        	  // optString gives "" for a missing key, so a second parse also resets any field
	        	  // whose key is absent.
	        	  message = json.optString("message");
	        	  errcode = json.optString("errcode");
	        	  appId = json.optString("appId");
	        	  mhtOrderNo = json.optString("mhtOrderNo");
	        	  mhtOrderName = json.optString("mhtOrderName");
	        	  mhtOrderType = json.optString("mhtOrderType");
	        	  mhtCurrencyType = json.optString("mhtCurrencyType");
	        	  // optString turns a number into text, so an amount sent as 100 is stored as
	        	  // "100".
	        	  mhtOrderAmt = json.optString("mhtOrderAmt");
	        	  mhtOrderDetail = json.optString("mhtOrderDetail");
	        	  notifyUrl = json.optString("notifyUrl");
	        	  mhtCharset = json.optString("mhtCharset");
	        	  mhtSignType = json.optString("mhtSignType");
	        	  mhtOrderStartTime = json.optString("mhtOrderStartTime");
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	      }
	}

	/**
	 * @return the errcode
	 */
	public String getErrcode() {
		return errcode;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the mhtCharset
	 */
	public String getMhtCharset() {
		return mhtCharset;
	}

	/**
	 * @return the mhtCurrencyType
	 */
	public String getMhtCurrencyType() {
		return mhtCurrencyType;
	}

	/**
	 * @return the mhtOrderAmt
	 */
	public String getMhtOrderAmt() {
		return mhtOrderAmt;
	}

	/**
	 * @return the mhtOrderDetail
	 */
	public String getMhtOrderDetail() {
		return mhtOrderDetail;
	}

	/**
	 * @return the mhtOrderName
	 */
	public String getMhtOrderName() {
		return mhtOrderName;
	}

	/**
	 * @return the mhtOrderNo
	 */
	public String getMhtOrderNo() {
		return mhtOrderNo;
	}

	/**
	 * @return the mhtOrderType
	 */
	public String getMhtOrderType() {
		return mhtOrderType;
	}

	/**
	 * @return the mhtSignType
	 */
	public String getMhtSignType() {
		return mhtSignType;
	}

	/**
	 * @return the notifyUrl
	 */
	public String getNotifyUrl() {
		return notifyUrl;
	}

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * @return the mhtOrderStartTime
	 */
	public String getMhtOrderStartTime() {
		return mhtOrderStartTime;
	}
}
