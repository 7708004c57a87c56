/*
 * Lazily created singleton that reads the logged-in session from SdkState and returns it in
 * game-facing form, reporting a null or empty user id, token or nickname as an empty string.
 */
package weltatra.superniu.android.sdk.open;

import weltatra.superniu.android.sdk.data.SdkState;
import com.weltatra.android.sdk.util.ValidationUtil;

/**
 * 用户信息
 **/

public class NiuSuperUserInfo {

    private static NiuSuperUserInfo instance;


    public static NiuSuperUserInfo getInstance() {
        if (instance == null) {
            instance = new NiuSuperUserInfo();
        }

        return instance;
    }

    /**
     * 获得用户id，由用户id与渠道名拼接而成
     */
    public String getUserId() {
        if (!ValidationUtil.isNotNull(SdkState.getInstance().getUserId()) || !ValidationUtil.isNotEmpty(SdkState.getInstance().getUserId())) {
            return "";
        }
        // Joins the session user id, "_[]" and the channel, so user id "123" on channel "abc"
        // gives "123_[]abc".
        return SdkState.getInstance().getUserId() + "_" + "[]" + "" + SdkState.getInstance().getChannel();
    }

    /**
     * 获得登录的 token
     */
    public String getUserToken() {
        if (!ValidationUtil.isNotNull(SdkState.getInstance().getToken()) || !ValidationUtil.isNotEmpty(SdkState.getInstance().getToken())) {
            return "";
        }
        return SdkState.getInstance().getToken();
    }

    public String getNickName() {
        if (!ValidationUtil.isNotNull(SdkState.getInstance().getNickName()) || !ValidationUtil.isNotEmpty(SdkState.getInstance().getNickName())) {
            return "";
        }
        return SdkState.getInstance().getNickName();
    }

    /**
     * 获得渠道名称
     */
    public String getChannel() {
        return SdkState.getInstance().getChannel();
    }

    /**
     * 是否实名认证 true:是，false:否
     */
    public boolean isIdVerify() {
        return SdkState.getInstance().isIdVerify();
    }

    /**
     * 返回当前用户年龄
     */
    public int getUserAge() {
        return SdkState.getInstance().getUserAge();
    }

    /**
     * 是否成年
     */
    public boolean isAdult() {
        // Adulthood means an age of 18 or more; 17, 0 or any negative value returns false.
        if (SdkState.getInstance().getUserAge() >= 18) {
            return true;
        } else {
            return false;
        }
    }

}
