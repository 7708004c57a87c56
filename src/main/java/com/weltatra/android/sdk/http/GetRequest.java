package com.weltatra.android.sdk.http;

import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * Every constructor starts the request at once, so the fields have to be assigned before execute
 * is called.
 */
public class GetRequest extends HttpTask {

	private static final String TAG = GetRequest.class.getSimpleName();

	public GetRequest(String url, String query, ResultCallback callback) {
		this.url = url;
		this.query = query;
		this.callback = callback;
		execute();
	}

	public GetRequest(String url, List<NameValuePair> params, String query, ResultCallback callback) {
		this.url = url;
		this.params = params;
		this.query = query;
		this.callback = callback;

		execute();
	}

	public GetRequest(String url, List<NameValuePair> params, String query, ResultCallback callback, boolean direct) {
		this.url = url;
		this.params = params;
		this.query = query;
		this.callback = callback;
		this.directParse = direct;

		execute();
	}

	/**
	 * The check reads the field but the loop reads the argument; the two are the same in request.
	 * Values are percent-encoded (UTF-8, a space as %20), and "&" is used when the url already holds
	 * "?", e.g. "a?x=1" plus y=2 gives "a?x=1&y=2".
	 */
	private String buildUrl(String url, List<NameValuePair> params) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (ValidationUtil.isNotEmpty(this.params)) {
			for (NameValuePair pair : params) {
				if (ValidationUtil.isNotNull(pair)) {
					if (sb.toString().contains("?")) {
						sb.append("&");
						sb.append(pair.getName());
						sb.append("=");
						sb.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8").replace("+", "%20"));
					} else {
						sb.append("?");
						sb.append(pair.getName());
						sb.append("=");
						sb.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8").replace("+", "%20"));
					}
				}
			}
		}

		return sb.toString();
	}

	@Override
	public HttpResponse request() throws IOException {
		return NetworkUtil.httpGet(buildUrl(url, params), query);
	}

}
