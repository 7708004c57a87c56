/*
 * A user account reply built from JSON, from a JSON string or field by field through setters, and
 * serialized back with toJson. The JSON keys differ from the field names, e.g. user_id maps to
 * "userid" and avatar_url to "avatarurl". Each of the 21 keys toJson writes is read back by
 * fromJson under the same name, so toJson output passed to UserInfo(JSONObject) restores those
 * fields along with result and desc. getAge and isIdVerify turn the stored strings into an int and
 * a boolean.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseResult {

	private String user_id; // 用户ID
	private String user_code;
	private String user_desc;
	private String token; // 用户标识串
	private String nickname; // 用户别名
	private String avatar_url; // 用户头像地址
	private String login_key; // 用户登录标识
	private String login_type;
	private String ispwd;
	private String verify; // 是否实名验证
	private String isdelete;
	private String mobile; // 手机号
	private String bind_phone; // 是否绑定手机
	private long updatetime; // 更新时间
	private String isAutoAssign;
	private String password;
	private String clearPasswordFlg;
	private String flag_updatepassword;
	private String flag_updateemail;
	private String login_name;
	private String isidverify;
	/**
	 * Stored as a string to match the JSON. Starting at "0" makes getAge return 0 until a value is
	 * read or set.
	 */
	private String age = "0"; // 用户年龄

	
	public UserInfo(){
		super();
	}
	
	/**
	 * If jsonStr fails to parse, the exception is swallowed and the object keeps its defaults:
	 * result 0, age "0", everything else null.
	 */
	public UserInfo(String jsonStr) {
		super();
        try {
			fromJson(new JSONObject(jsonStr));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public UserInfo(JSONObject jobj) {
		super();
		fromJson(jobj);
	}

	@Override
	public JSONObject toJson() {
		// Extends the parent JSON, so result and desc sit next to the user keys in one flat
		// object.
		JSONObject jobj = super.toJson();
		try {
			jobj.put("userid", user_id)
			.put("usercode", user_code)
				.put("userdesc", user_desc)
				.put("token", token)
				.put("nickname", nickname)
				.put("avatarurl", avatar_url)
				.put("loginkey", login_key)
				.put("logintype", login_type)
				.put("clearPasswordFlg", clearPasswordFlg)
				.put("verify", verify)
				.put("ispwd", ispwd)
				.put("mobile", mobile)
				.put("login_name", login_name)
				.put("updatetime", updatetime)
				.put("isdelete", isdelete)
				.put("isAutoAssign", isAutoAssign)
				.put("password", password)
				.put("flag_updatepassword", flag_updatepassword)
				.put("flag_updateemail", flag_updateemail)
				.put("isidverify", isidverify)
				.put("age", age);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	public void setUpdateTime(long updatetime) {
		this.updatetime = updatetime;
	}

	public void setUserDesc(String user_desc) {
		this.user_desc = user_desc;
	}

	@Override
	public void fromJson(JSONObject jobj) {
		// Fills result and desc first. When jobj fails ValidationUtil.isNotEmpty, every field,
		// including age, keeps its prior value.
		super.fromJson(jobj);

		if (ValidationUtil.isNotEmpty(jobj)) {
			user_id = jobj.optString("userid");
			user_code = jobj.optString("usercode");
			user_desc = jobj.optString("userdesc");
			token = jobj.optString("token");
			nickname = jobj.optString("nickname");
			avatar_url = jobj.optString("avatarurl");
			login_key = jobj.optString("loginkey");
			login_type = jobj.optString("logintype");
			clearPasswordFlg = jobj.optString("clearPasswordFlg");
			verify = jobj.optString("verify");
			ispwd = jobj.optString("ispwd");
			mobile = jobj.optString("mobile");
			login_name = jobj.optString("login_name");
			// Read with optLong, so a missing or non-numeric updatetime becomes 0.
			updatetime = jobj.optLong("updatetime");
			isdelete = jobj.optString("isdelete");
			isAutoAssign = jobj.optString("isAutoAssign");
			password = jobj.optString("password");
			flag_updatepassword = jobj.optString("flag_updatepassword");
			flag_updateemail = jobj.optString("flag_updateemail");
			isidverify = jobj.optString("isidverify");
			// A missing "age" key yields an empty string, not "0", and getAge then returns 0.
			age = jobj.optString("age");
		}
	}

	public String getUserId() {
		return user_id;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatarUrl(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setLoginType(String loginType) {
		this.login_type = loginType;
	}

	@Override
	public boolean isSuccess() {
		return getResult() == 1;
	}

	public String getUserDesc() {
		return user_desc;
	}

	public void setClearPasswordFlag(String clearFlag) {
		clearPasswordFlg = clearFlag;
	}

	public String getToken() {
		return token;
	}

	public void setUserCode(String userCode) {
		this.user_code = userCode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setIsDelete(String delete) {
		this.isdelete = delete;
	}

	public String getAvatarUrl() {
		return avatar_url;
	}

	public void setPassword(String passwd) {
		this.password = passwd;
	}

	public String getLoginKey() {
		return login_key;
	}

	public void setIsAutoAssign(String isAuto) {
		this.isAutoAssign = isAuto;
	}

	public String getLoginType() {
		return login_type;
	}

	public void setUpdatePasswordFlag(String updatePasswd) {
		this.flag_updatepassword = updatePasswd;
	}

	public String getVerify() {
		return verify;
	}

	public void setUpdateEmailFlag(String flag) {
		this.flag_updateemail = flag;
	}

	public String getUserCode() {
		return user_code;
	}

	public void setIsPwd(String ispwd) {
		this.ispwd = ispwd;
	}

	public String getClearPasswordFlag() {
		return clearPasswordFlg;
	}

	public long getUpdateTime() {
		return updatetime;
	}

	public void setMobile(String mobileNum) {
		this.mobile = mobileNum;
	}

	public void setBindPhone(String bindPhone) {
		this.bind_phone = bindPhone;
	}

	public String getIsDelete() {
		return isdelete;
	}

	public void setLoginName(String name) {
		this.login_name = name;
	}

	public void setIsIdVerify(String isidverify) {
		this.isidverify = isidverify;
	}

	public void setAge(String age){
		this.age=age;
	}
	
	public String getPassword() {
		return password;
	}

	public String getIsAutoAssign() {
		return isAutoAssign;
	}

	public String getUpdatePasswordFlag() {
		return flag_updatepassword;
	}

	public String getUpdateEmailFlag() {
		return flag_updateemail;
	}

	public String getIsPwd() {
		return ispwd;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLoginName() {
		return login_name;
	}

	public boolean isIdVerify() {
		// True only for exactly "1". For example, "0", "2" or the empty string left by a missing
		// key all give false.
		return isidverify.equals("1");
	}

	public int getAge(){
		int value=0;
		// Any failure to parse yields 0. For example, "30" gives 30, while "3a", "" or
		// "99999999999" (beyond int range) throw inside parseInt and return 0.
		if(ValidationUtil.isNotNull(age)&&ValidationUtil.isNotEmpty(age)){
			try {
				value=Integer.parseInt(age);
			} catch (Exception e) {
				
			}
		}

		return value;
	}
	@Override
	public String toString() {
		// Gives the same text as toJson, so it lists every serialized field, result and desc
		// included.
		return toJson().toString();
	}

}
