/*
 * Holds an update notice's content, title, url, force flag and version; AuthInfo builds one from
 * its "data" object when type is "2".
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo extends BaseModel {
	private String content;
	private String title;
	private String url;
	private String forceUpdate;
	private String appVer;

	public UpdateInfo() {

	}

	public UpdateInfo(JSONObject json) {
		fromJson(json);
	}

	public String getContent() {
		return content;
	}

	public void fromJson(JSONObject json) {
		if (ValidationUtil.isNotEmpty(json)) {
			content = json.optString("content");
			title = json.optString("title");
			url = json.optString("url");
			forceUpdate = json.optString("forceupdate");
			appVer = json.optString("appver");
		}
	}

	/**
	 * Builds a fresh object with no BaseModel fields and, unlike the BaseResult subclasses, lets
	 * JSONException reach the caller; AuthInfo.toJson catches it.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("content", content).put("title", title).put("url", url)
				.put("forceupdate", forceUpdate).put("appver", appVer);
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

}
