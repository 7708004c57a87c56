package com.weltatra.android.sdk;

import android.content.Context;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reports the device and the role to the server and refreshes the float menu's message counts.
 */
public class MenuBootstrap {

    // The server's answer is not used.
    private static final HttpTask.ResultCallback IGNORE = new HttpTask.ResultCallback() {
        @Override
        public void onSuccess(JSONObject result) {
        }

        @Override
        public void onError() {
        }
    };

    // Reports the device with the channel read at init.
    public static void setup(Context ctx, String channel) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("channel", channel));
        // The channel travels as a request parameter and the common query as the third argument;
        // the request object is not kept.
        new GetRequest(ApiUrls.getInstance().getAndroidDeviceUrl(), params, RequestParamBuilder.buildQueryString(), IGNORE);
    }

    // Reports the role; the query already carries the role and server that WeltatraGame stored.
    public static void startMenu(Context ctx, String userId, String roleId, String roleName, int level, String serverId, String serverName) {
        // None of the parameters is read, ctx included.
        new GetRequest(ApiUrls.getInstance().getAndroidRoleUrl(), RequestParamBuilder.buildQueryString(), IGNORE);
    }

    // Back in the foreground: refresh the menu's red dots without opening the message page.
    public static void start(Context ctx) {
        ActivityHelper.requestMsg(ctx, false);
    }
}
