/*
 * Maps a user profile reply between fields and JSON on top of the BaseResult fields. Strings go
 * through optString, and sex, checknickname and ispwd go through optInt. Keys are written exactly
 * as read, including "persionsign".
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends BaseResult {

	private String vipGrade;
	private String expRate;
	private int sex;
	private String personSign;
	private String email;
	private String loginName;
	private int checkNickname;
	private String profileImageUrl;
	private String mobile;
	private String nnb;
	private int isPwd;

	public UserProfile() {
	}

	public UserProfile(JSONObject json) {
		fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("vipgrade", vipGrade);
			json.put("exp_rate", expRate);
			json.put("sex", sex);
			json.put("persionsign", personSign);
			json.put("email", email);
			json.put("login_name", loginName);
			json.put("checknickname", checkNickname);
			json.put("profileimageurl", profileImageUrl);
			json.put("mobile", mobile);
			json.put("nnb", nnb);
			json.put("ispwd", isPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (ValidationUtil.isNotEmpty(json)) {
			vipGrade = json.optString("vipgrade");
			expRate = json.optString("exp_rate");
			// optInt gives 0 when a key is absent or not a number, and it also accepts a numeric
			// string such as "1".
			sex = json.optInt("sex");
			personSign = json.optString("persionsign");
			email = json.optString("email");
			loginName = json.optString("login_name");
			checkNickname = json.optInt("checknickname");
			profileImageUrl = json.optString("profileimageurl");
			mobile = json.optString("mobile");
			nnb = json.optString("nnb");
			isPwd = json.optInt("ispwd");
		}
	}

	public String getLoginName() {
		return loginName;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Turns the int into text and compares it with "1", so only isPwd equal to 1 counts; a missing
	 * "ispwd" reads as 0 and gives false.
	 */
	public boolean isPwdSet() {
		return ("" + isPwd).equals("1");
	}

}
