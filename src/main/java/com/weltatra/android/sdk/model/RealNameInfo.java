/*
 * Reads and writes a real-name record on top of the BaseResult fields: the "id_number" key maps to
 * idNumber and "name" to realName. It can only be built from JSON.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInfo extends BaseResult {

	private String idNumber;
	private String realName;

	public RealNameInfo(JSONObject json) {
		fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			// Null fields are dropped from the output because org.json's put removes a key given
			// null.
			json.put("id_number", idNumber);
			json.put("name", realName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (ValidationUtil.isNotEmpty(json)) {
			idNumber = json.optString("id_number");
			realName = json.optString("name");
		}
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getRealName() {
		return realName;
	}

}
