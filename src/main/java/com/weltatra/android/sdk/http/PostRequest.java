/*
 * Sends a POST through HttpTask.execute, delivering the parsed body or an error JSON to the
 * callback.
 */
package com.weltatra.android.sdk.http;

import com.weltatra.android.sdk.util.NetworkUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * The constructor starts the request at once; params and query go straight to
 * NetworkUtil.httpPost.
 */
public class PostRequest extends HttpTask {

	private static final String TAG = PostRequest.class.getSimpleName();

	public PostRequest(String url, List<NameValuePair> params, String query, ResultCallback callback) {
		this.url = url;
		this.params = params;
		this.query = query;
		this.callback = callback;
		execute();
	}

    /**
     * Runs on the worker thread. Unlike GetRequest, nothing is appended to url here: params and
     * query are handed to NetworkUtil.httpPost unchanged.
     */
    @Override
    public HttpResponse request() throws IOException {
		return NetworkUtil.httpPost(url, params, query);
	}

}
