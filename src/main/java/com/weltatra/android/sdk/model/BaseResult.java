/*
 * A result code and description pair, the common shape of every server reply. isSuccess is true
 * only for result 1, so the error JSON from HttpTask.createErrorJson, which uses 0, always reads
 * as a failure. Subclasses add their own keys on top of toJson and fromJson.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResult extends BaseModel {
	
	private int result;
	private String desc;
	
	public BaseResult(){}
	
	public BaseResult(int result, String desc) {
		super();
		this.result = result;
		this.desc = desc;
	}
	
	/**
	 * If str is not valid JSON, the exception is swallowed and result stays 0 with desc null, so
	 * isSuccess is false.
	 */
	public BaseResult(String str) {
		super();
        try {
			fromJson(new JSONObject(str));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public BaseResult(JSONObject jobj) {
		super();
		fromJson(jobj);
	}
	
	public JSONObject toJson() {
		JSONObject jobj = new JSONObject();
		try {
			// With org.json, putting a null desc removes the key, so a null desc produces no
			// "desc" entry.
			jobj.put("result", result)
				.put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}
	
	public void fromJson(JSONObject jobj) {
		if (ValidationUtil.isNotEmpty(jobj)) {
			result = jobj.optInt("result");
			desc = jobj.optString("desc");
		}
	}
	
	public int getResult() {
		return result;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isSuccess() {
		return getResult() == 1;
	}

}
