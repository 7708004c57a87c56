/*
 * Base for one-shot HTTP calls. A subclass constructor fills url, params, query and callback and
 * then calls execute. execute starts a new thread that runs the subclass's request, reads and
 * parses the body, and hands a JSONObject to callback.onSuccess on that worker thread. Request
 * failures, empty bodies and parse failures become error JSON from createErrorJson (result 0) and
 * still go to onSuccess. Only an exception thrown while building or delivering the result is
 * posted to handler with code -8888, which calls callback.onError on the handler's thread.
 */
package com.weltatra.android.sdk.http;

import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.model.BaseResult;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ApiClient;
import com.weltatra.android.sdk.util.LogUtils;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public abstract class HttpTask {

	public interface ResultCallback {
		public void onSuccess(JSONObject result);
		public void onError();
	}

	private static final String TAG = HttpTask.class.getSimpleName();

	String appKey = "0";
	String url;
	List<NameValuePair> params;
	String query;
	ResultCallback callback;
	/**
	 * appKey and mode are read only by parseResponse, and only when directParse is true, as
	 * arguments to ApiClient.parseJson.
	 */
	int mode = 0;
	/**
	 * True routes the body through ApiClient.parseJson; false parses it as a plain JSONObject.
	 * GetRequest's five-argument constructor is the shown way to change it.
	 */
	boolean directParse = true;

	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that
	 * constructs the task; it ignores every code except -8888.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (-8888 == msg.what) {
				callback.onError();
			}
		};
	};

	public void postResult(int what, Object obj) {
		Message m = handler.obtainMessage();
		m.what = what;
		if (null != obj) {
			m.obj = obj;
		}
		handler.sendMessage(m);
	}

	/**
	 * The error JSON that execute passes to onSuccess when the request fails.
	 */
	private JSONObject toErrorJson(Exception e) {
		if (e instanceof TimeoutException || e instanceof ConnectTimeoutException
				|| e instanceof SocketTimeoutException) {
			return createErrorJson(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_timeout")));
		}

		return createErrorJson(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_fail")));
	}

	public static JSONObject createErrorJson(String desc) {
		return new BaseResult(0, desc).toJson();
	}

	/**
	 * Each failure path appends a different fixed suffix to the same failure hint, so the two
	 * kinds of parse failure can be told apart in desc.
	 */
	private JSONObject parseResponse(String responseStr) {
		JSONObject jobj = null;
		if (directParse) {
			jobj = ApiClient.parseJson(appKey, mode, responseStr);
			if (ValidationUtil.isNull(jobj)) {
				jobj = createErrorJson(ActivityHelper.getString(ActivityHelper
						.getStringResId("niustring_hint_http_request_fail"))
						+ "\uff1a\u89e3\u6790\u5931\u8d252");
			}
		} else {
			try {
				jobj = new JSONObject(responseStr);
			} catch (Exception e) {
				e.printStackTrace();
				jobj = createErrorJson(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_fail"))
						+ "\uff1a\u89e3\u6790\u5931\u8d251");
			}
		}

		return jobj;
	}

	public void execute() {
		new Thread() {
			public void run() {
				super.run();

				HttpResponse response = null;
				JSONObject error = null;
				try {
					response = request();
				} catch (Exception e) {
					try {
						e.printStackTrace();
						LogUtils.d(TAG, "error msg" + e.getMessage());
						error = toErrorJson(e);
					} catch (Exception e1) {
						// If even the error JSON cannot be built, for example because the string
						// lookup throws, onError is called instead and no onSuccess follows for
						// this request.
						postResult(-8888, e1);
						e1.printStackTrace();
						return;
					}
					// Forces the null-response branch below, which passes that error JSON to
					// onSuccess.
					response = null;
				}

				try {
					JSONObject result = error;
					// A response that is present but not OK also skips this branch. It is reported
					// as "response isNull" unless error was already set by a failed request.
					if (ValidationUtil.isNotNull(response) && NetworkUtil.isResponseOk(response)) {
						String responseStr = NetworkUtil.readResponse(response).trim();
						if (ValidationUtil.isNotNull(responseStr)) {
							result = parseResponse(responseStr);
						} else {
							result = createErrorJson(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_fail"))
									+ ":responseStr isNull");
						}
					} else if (error == null) {
						result = createErrorJson(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_fail"))
								+ ":response isNull");
					}

					// Covers ApiClient.parseJson or the error path yielding nothing, so onSuccess
					// never receives null from this method.
					if (ValidationUtil.isNull(result)) {
						result = createErrorJson(ActivityHelper.getString(ActivityHelper
								.getStringResId("niustring_hint_http_request_fail"))
								+ ":result isNull");
					}

					// Runs on the worker thread, not the handler's thread. If onSuccess itself
					// throws, the catch below also posts -8888, so a callback can see onSuccess
					// followed by onError.
					callback.onSuccess(result);

				} catch (Exception e1) {
					postResult(-8888, e1);
					e1.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the worker thread started by execute; subclasses read url, params and query, which
	 * must be set before execute.
	 */
	public abstract HttpResponse request() throws IOException;

}
