/*
 * A server reply carrying message counts, a message id, a display flag and content on top of
 * result and desc. fromJson reads the same keys toJson writes, so the two round-trip.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMessage extends BaseResult {

	private int num; // 消息条数
	private String timestamp; // 时间戳
	private int is_show;
	private int msg_id; // 消息id
	private int kefu_num; // 客服消息条数
	private String content;

	/**
	 * The implicit BaseResult() runs first. The zeroing only sets defaults that a rejected jobj
	 * leaves in place.
	 */
	public ServiceMessage(JSONObject jobj) {
		is_show = 0;
		msg_id = 0;
		kefu_num = 0;
		fromJson(jobj);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jobj = super.toJson();
		try {
			jobj.put("num", num).put("timestamp", timestamp)
					.put("is_show", is_show).put("msg_id", msg_id)
					.put("kefu_num", kefu_num).put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	@Override
	public void fromJson(JSONObject jobj) {

		// Reads result and desc first, which is how this constructor fills the parent fields
		// without calling BaseResult(JSONObject).
		super.fromJson(jobj);

		// Missing keys become 0 or an empty string through optInt and optString, not null.
		if (ValidationUtil.isNotEmpty(jobj)) {
			num = jobj.optInt("num");
			timestamp = jobj.optString("timestamp");
			is_show = jobj.optInt("is_show");
			msg_id = jobj.optInt("msg_id");
			kefu_num = jobj.optInt("kefu_num");
			content = jobj.optString("content");
		}

	}

	public int getNum() {
		return num;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public int getIsShow() {
		return is_show;
	}

	public int getMsgId() {
		return msg_id;
	}

	public int getKefuNum() {
		return kefu_num;
	}

	public String getContent() {
		return content;
	}

}
