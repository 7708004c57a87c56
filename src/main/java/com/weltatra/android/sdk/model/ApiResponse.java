/*
 * Holds a server reply's desc, error, status and data strings on top of the BaseResult fields;
 * fromJson reads them and toJson writes them back under the same keys.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends BaseResult {

	private String error = "";
	private String status = "";
	private String desc2 = "";
	private String data = "";

	public ApiResponse() {

	}

	public ApiResponse(JSONObject json) {
		fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("desc", desc2);
			json.put("error", error);
			json.put("status", status);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (ValidationUtil.isNotEmpty(json)) {
			try {
				// optString turns a missing key into "" and a non-string value into its text, so a
				// "data" object comes back as JSON text and toJson writes it back as a plain
				// string.
				desc2 = json.optString("desc");
				error = json.optString("error");
				status = json.optString("status");
				data = json.optString("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String getDesc() {
		return desc2;
	}

	public String getError() {
		return error;
	}

	public String getData() {
		return data;
	}

}
