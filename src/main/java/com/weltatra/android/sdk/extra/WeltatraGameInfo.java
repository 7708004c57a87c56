/*
 * Mutable holder for an Android Context and the app's id, key, channel and company number, filled
 * through setters and read back through getters with no validation. Unset fields stay null or 0.
 */
package com.weltatra.android.sdk.extra;

import android.content.Context;

public class WeltatraGameInfo {
    /**
     * Held by strong reference, so an Activity stored here stays reachable for as long as this
     * object does.
     */
    private Context ctx;
    private int appId;
    private String appKey;
    private String channel;
    private int appCompany;
    
    public int getAppCompany() {
		return appCompany;
	}
	public int getAppId() {
		return appId;
	}
	public String getAppKey() {
		return appKey;
	}
	public String getChannel() {
		return channel;
	}
	public Context getCtx() {
		return ctx;
	}
	
	public void setAppCompany(int appCompany) {
		this.appCompany = appCompany;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
