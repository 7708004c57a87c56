/*
 * Extends the result/desc pair with publisher, update flag and channel. toJson and fromJson use
 * the same three keys, so a toJson output fed back to the constructor restores them.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig extends BaseResult {

	private int publisher;
	private int isupdate;
	private String channel;

	public AppConfig(JSONObject jobj) {
		super();
		fromJson(jobj);
	}

	@Override
	public JSONObject toJson() {
		// Starts from the parent's result and desc, so the config keys are added alongside them in
		// one object.
		JSONObject jobj = super.toJson();
		try {
			jobj.put("publisher", publisher);
			jobj.put("isupdate", isupdate);
			jobj.put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	@Override
	public void fromJson(JSONObject jobj) {

		super.fromJson(jobj);

		if (ValidationUtil.isNotEmpty(jobj)) {
			publisher = jobj.optInt("publisher");
			isupdate = jobj.optInt("isupdate");
			channel = jobj.optString("channel");
		}

	}

	public String getChannel() {
		return channel;
	}

}
