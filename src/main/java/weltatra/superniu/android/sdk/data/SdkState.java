/*
 * Keeps the outer SDK's session in one shared instance: the signed-in user, the game role and
 * server, the app's id and key, and flags for login, logging and debug. Every string field starts
 * empty and every number at zero, so readers see "" or 0 until a setter runs. clearUser wipes only
 * the user part. The channel getters keep no field of their own and read through DeviceInfo's
 * registered application context.
 */
package weltatra.superniu.android.sdk.data;

import android.content.Context;

import weltatra.superniu.android.sdk.util.DeviceInfo;

/**
 * 外层SDK的状态: user, role and settings
 */
public class SdkState {
    private static SdkState instance;
    private String userId = "";
    private String token = "";
    private String nickName = "";
    private boolean verified;
    private int userAge;
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private int appId;
    private String appKey = "";
    private String extraData = "";
    private boolean loggedIn;
    private boolean logEnabled;
    private boolean debugEnabled;
    private String packageName = "";
    private String deviceId = "";
    private String payExpandData = "";

    /**
     * Made on the first call and returned on every later one; the instance itself is never
     * replaced, and clearUser changes its fields in place.
     */
    public static SdkState getInstance() {
        if (instance == null) {
            instance = new SdkState();
        }
        return instance;
    }

    /**
     * Resets only the five user fields to empty, false or zero; role, server, app settings and the
     * login, log and debug flags keep their values.
     */
    public static void clearUser() {
        SdkState s = getInstance();
        s.userId = "";
        s.token = "";
        s.nickName = "";
        s.verified = false;
        s.userAge = 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setUserToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * False from construction until setVerified(true), and false again after clearUser.
     */
    public boolean isIdVerify() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * appId is an int, so an unset id reads as 0; DeviceInfo.getGameId returns this value.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPayExpandData(String payExpandData) {
        this.payExpandData = payExpandData;
    }

    // no pay switch is set in this tree: pay is on, the voucher page off
    public boolean isPayEnabled() {
        return true;
    }

    public boolean isVoucherPay() {
        return false;
    }

    /**
     * 渠道号, as the trackers get it; "" before init
     */
    public String getChannel() {
        // A null context means DeviceInfo has not registered one yet, which is the "" case;
        // otherwise the channel is resolved afresh on each call and is not cached here.
        Context context = DeviceInfo.getContext();
        return context == null ? "" : DeviceInfo.getChannel(context);
    }

    /**
     * 渠道名称 (NiuSuperUserInfo.getChannel gives the channel as the channel name)
     */
    public String getChannelName() {
        // Delegates, so both getters return "" before init and the same channel after it.
        return getChannel();
    }
}
