/*
 * Carries a question reply as strings that fromJson reads and toJson writes back under the same
 * keys. AccountManager keeps one instance and reads its last_level through getSafetyLevel.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfo extends BaseResult {

	/**
	 * Every string starts as "" and optString never yields null, so toJson always writes all
	 * twelve keys.
	 */
	private String msg = "";
	private String error = "";
	private String time = "";
	private String problems = "";
	private String answer = "";
	private String status = "";
	private String number = "";
	private String lastLevel = "";
	private String id = "";
	private String sign = "";
	private String inTime = "";
	private String startTime = "";

	/**
	 * questionDelays and problemNames are never filled from or written to JSON, so callers get them
	 * empty unless they add items themselves.
	 */
	List<Integer> questionDelays = new ArrayList<Integer>();

	private String[] defaultIds = { "10000000000" };

	List<String> problemNames = new ArrayList<String>();

	public QuestionInfo() {
	}

	public QuestionInfo(JSONObject json) {
		fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("msg", msg);
			json.put("error", error);
			json.put("time", time);
			json.put("problems", problems);
			json.put("answer", answer);
			json.put("status", status);
			json.put("number", number);
			json.put("last_level", lastLevel);
			json.put("id", id);
			json.put("sign", sign);
			json.put("in_time", inTime);
			json.put("start_time", startTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		// When this block is skipped, every field keeps its "" initializer, so the string getters
		// never return null.
		if (ValidationUtil.isNotEmpty(json)) {
			msg = json.optString("msg");
			error = json.optString("error");
			time = json.optString("time");
			problems = json.optString("problems");
			answer = json.optString("answer");
			status = json.optString("status");
			number = json.optString("number");
			lastLevel = json.optString("last_level");
			id = json.optString("id");
			sign = json.optString("sign");
			inTime = json.optString("in_time");
			startTime = json.optString("start_time");
		}
	}

	public String getMessage() {
		return msg;
	}

	public String getError() {
		return error;
	}

	/**
	 * Returns the "time" key. Several getter names differ from their JSON keys: getMessage reads
	 * "msg", getQuestion reads "problems" and getQuestionId reads "id".
	 */
	public String getTimestamp() {
		return time;
	}

	public String getQuestion() {
		return problems;
	}

	public String getStatus() {
		return status;
	}

	public String getNumber() {
		return number;
	}

	public String getQuestionId() {
		return id;
	}

	public String getSign() {
		return sign;
	}

	public String getInTime() {
		return inTime;
	}

	/**
	 * Returns the list object itself, so items a caller adds stay in this QuestionInfo.
	 */
	public List<Integer> getQuestionDelays() {
		return questionDelays;
	}

	public List<String> getProblemNames() {
		return problemNames;
	}

	public String getLastLevel() {
		return lastLevel;
	}

}
