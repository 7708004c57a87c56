package com.weltatra.android.sdk.extra;

/**
 * Login state of one user. There is no setter for verify or userAge, so these two keep the values
 * given to the constructor.
 */
public class WeltatraGameUserInfo {
    // 是否已登陆
    private boolean verify;
    // 用户ID号
    private String userId;
    // 用户token
    private String userToken;
    // 用户头像
    private String avatarurl;
    // 用户昵称
    private String nickName;
    // 用户年龄
    private int userAge;

    /**
     * 用户信息参数
     * 
     * @param userId
     *            用户ID号
     * @param userToken
     *            用户token
     * @param nickName
     *            用户昵称
     * @param avatarurl
     *            用户头像地址
     * @param verify
     *            是否已登陆了sdk
     * @param userAge
     *            用户年龄
     */
    public WeltatraGameUserInfo(String userId, String userToken,
	    String nickName, String avatarurl, boolean verify, int userAge) {
	this.userId = userId;
	this.userToken = userToken;
	this.nickName = nickName;
	this.avatarurl = avatarurl;
	this.verify = verify;
	this.userAge = userAge;
    }


    /**
     * @return 头像地址
     */
    public String getAvatarurl() {
	return avatarurl;
    }

    /**
     * @return 昵称
     */
    public String getNickName() {
	return nickName;
    }

    /**
     * @return 年龄
     */
    public int getUserAge() {
	return userAge;
    }

    /**
     * @return 用户id
     */
    public String getUserId() {
	return userId;
    }

    /**
     * @return 用户Token
     */
    public String getUserToken() {
	return userToken;
    }

    /**
     * @return - true:已登陆 / false:未登陆
     */
    public boolean isVerify() {
	return verify;
    }

    /**
     * The setters only replace the field and check nothing, so null is kept as given.
     */
    public void setAvatarurl(String avatarurl) {
	this.avatarurl = avatarurl;
    }


    public void setNickName(String nickName) {
	this.nickName = nickName;
    }

    public void setUserId(String userId) {
	this.userId = userId;
    }
    
    public void setUserToken(String userToken) {
	this.userToken = userToken;
    }
}
