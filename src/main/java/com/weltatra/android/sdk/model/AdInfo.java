/*
 * Holds an ad entry's type, image and link, read from a JSON object. Missing keys give 0 or an
 * empty string.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONObject;

public class AdInfo extends BaseModel {

	private int type; 
	private String img;
	private String url;
	
	public AdInfo(){}
	public AdInfo(JSONObject jobj) {
                  fromJson(jobj);
	}
	
	public String getUrl() {
		return url;
	}

	/**
	 * If jobj fails ValidationUtil.isNotEmpty, the fields keep their current values.
	 */
	public void fromJson(JSONObject jobj) {
		if (ValidationUtil.isNotEmpty(jobj)) {
			type = jobj.optInt("type");
			img = jobj.optString("img");
			url = jobj.optString("url");
		}
	}

	public String getImage() {
		return img;
	}

	

}
