/*
 * Parses an auth reply: string flags, three integers and, only when type is "2", a nested
 * UpdateInfo read from "data". toJson mirrors fromJson under the same snake_case keys.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo extends BaseResult {
	private String type;
	private String extra;
	ArrayList<Object> items;
	UpdateInfo detail;
	private String isNotice;
	private String autonym = "0";
	private String isWeb = "1";
	private int roleLevel = 0;
	private int checkTime = 0;
	private int timeMeter = 0;

	public AuthInfo() {
	}

	public AuthInfo(JSONObject json) {
		fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("type", type);
			json.put("is_notice", isNotice);
			json.put("autonym", autonym);
			json.put("is_web", isWeb);
			json.put("role_level", roleLevel);
			json.put("check_time", checkTime);
			json.put("time_meter", timeMeter);
			if ("2".equals(type)) {
				// A null detail removes the "data" key, since org.json's put drops a key whose
				// value is null.
				json.put("data", detail == null ? null : detail.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (ValidationUtil.isNotEmpty(json)) {
			// Missing string keys become "" here, so the "0" default of autonym and the "1"
			// default of isWeb survive only when this block is skipped.
			type = json.optString("type");
			isNotice = json.optString("is_notice");
			autonym = json.optString("autonym");
			isWeb = json.optString("is_web");
			// optInt yields 0 for a missing or non-numeric key.
			roleLevel = json.optInt("role_level");
			checkTime = json.optInt("check_time");
			timeMeter = json.optInt("time_meter");
			if ("2".equals(type)) {
				try {
					// If "data" is absent or not an object, getJSONObject throws, the error is
					// printed and detail keeps its previous value.
					detail = new UpdateInfo(json.getJSONObject("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getIsWeb() {
		return isWeb;
	}

	@Override
	public boolean isSuccess() {
		return getResult() == 1;
	}

	public String getType() {
		return type;
	}

	public String getExtra() {
		return extra;
	}

	public ArrayList<Object> getItems() {
		return items;
	}

	public UpdateInfo getDetail() {
		return detail;
	}

	public String getIsNotice() {
		return isNotice;
	}

	public String getAutonym() {
		return autonym;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public int getCheckTime() {
		return checkTime;
	}

	public int getTimeMeter() {
		return timeMeter;
	}

}
