package com.weltatra.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP transport of HttpTask. The common query (RequestParamBuilder.buildQueryString) travels
 * in the "User-Agent1" header, as the web views send it.
 */
public class NetworkUtil {

    /**
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static HttpResponse httpGet(String url, String query) throws IOException {
        HttpGet get = new HttpGet(url);
        get.setHeader("User-Agent1", query);
        // A new client per call, so no connection is reused. The caller reads the entity with
        // readResponse.
        return newClient().execute(get);
    }

    public static HttpResponse httpPost(String url, List<NameValuePair> params, String query) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setHeader("User-Agent1", query);
        // The form body is encoded as UTF-8.
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return newClient().execute(post);
    }

    public static boolean isResponseOk(HttpResponse response) {
        // Only 200 counts; other 2xx codes do not.
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    public static String readResponse(HttpResponse response) throws IOException {
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    private static DefaultHttpClient newClient() {
        HttpParams params = new BasicHttpParams();
        // 6 s to connect and 30 s of silence while reading before a timeout.
        HttpConnectionParams.setConnectionTimeout(params, 6000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        return new DefaultHttpClient(params);
    }
}
