/*
 * Builds each server endpoint the SDK uses by appending a fixed path, sometimes with a query
 * string, to one of two hosts. Account, phone and device calls go to the sdk host; version,
 * notice, payment, news, feedback and account web pages go to the ins host. Each host falls back
 * to a built-in default while its field is empty, and every getter rebuilds its string on each
 * call, so a setter changes all URLs built afterwards.
 */
package com.weltatra.android.sdk.config;

import com.weltatra.android.sdk.util.ValidationUtil;

public class ApiUrls {
    /**
     * Left empty, getSdkHost uses the default. A host set here should not end with a slash,
     * because every path appended to it starts with one.
     */
    private String sdkHost = "";

    private String insHost="";
    /**
     * Created on the first getInstance and kept afterwards, so host setters on it affect every
     * later caller.
     */
    private static ApiUrls instance;

    public static ApiUrls getInstance() {
        if (ValidationUtil.isNull(instance)) {
            instance = new ApiUrls();
        }
        return instance;
    }

    public void setSdkHost(String sdkHost) {
        this.sdkHost = sdkHost;
    }

    public String getSdkHost() {
        // Whenever ValidationUtil.isEmpty holds for the field, the built-in default host is
        // returned instead.
        return ValidationUtil.isEmpty(sdkHost) ? "https://api.gameserver.example" : sdkHost;
    }

    public void setInsHost(String insHost){
        this.insHost=insHost;
    }
    public String getInsHost(){
        // The same fallback as getSdkHost, with its own default host.
        return ValidationUtil.isEmpty(insHost) ? "https://web.gameserver.example" : insHost;
    }

    public String getPhoneCheckUrl() {
        // The result is just the host plus the path; for a host value h, this returns h followed
        // by /phone/check.
        return getSdkHost().concat("/phone/check");
    }

    public String getBindAccountUrl() {
        return getSdkHost().concat("/user/bind");
    }

    public String getBindPhoneUrl() {
        return getSdkHost().concat("/user/bindphone");
    }

    public String getLoginUrl() {
        return getSdkHost().concat("/user/dologin");
    }

    public String getLogoutUrl() {
        return getSdkHost().concat("/user/logout");
    }

    public String getUserInfoUrl() {
        return getSdkHost().concat("/user/info");
    }

    public String getForgotPwdUrl() {
        return getSdkHost().concat("/user/forgotpwd");
    }

    public String getEditPwdUrl() {
        return getSdkHost().concat("/user/editpwd");
    }

    public String getRegisterUrl() {
        return getSdkHost().concat("/user/register");
    }

    public String getAccountRegUrl() {
        return getSdkHost().concat("/user/accountreg");
    }

    public String getIdLoginUrl() {
        return getSdkHost().concat("/user/idlogin");
    }

    public String getAccountTypeUrl() {
        return getSdkHost().concat("/user/accounttype");
    }

    public String getBindIdCardUrl() {
        return getSdkHost().concat("/user/bindIdCard");
    }

    public String getIdCardUrl() {
        return getSdkHost().concat("/user/getIdCard");
    }

    public String getRebindUrl() {
        return getSdkHost().concat("/user/rebind");
    }

    public String getPhoneVerifyUrl() {
        return getSdkHost().concat("/phone/verify");
    }

    public String getPhoneCodeUrl() {
        return getSdkHost().concat("/phone/code");
    }

    public String getAndroidDeviceUrl() {
        return getSdkHost().concat("/android/device");
    }

    public String getAndroidRoleUrl() {
        return getSdkHost().concat("/android/role");
    }

    public String getAndroidLogoutUrl() {
        return getSdkHost().concat("/android/logout");
    }

    public String getVersionUrl() {
        // The endpoints from here to the end of the class are built on the ins host.
        return getInsHost().concat("/version.php");
    }

    public String getChannelUpdateUrl() {
        return getInsHost().concat("/api/channel_ver.php");
    }

    public String getNoticeUrl() {
        return getInsHost().concat("/notice.php");
    }

    public String getNoticeV2Url() {
        return getInsHost().concat("/notice_v2.php");
    }

    public String getPayUrl() {
        return getInsHost().concat("/pay.php");
    }

    public String getNiuPayUrl() {
        return getInsHost().concat("//niu_pay.php");
    }

    public String getSecureOrderUrl() {
        return getInsHost().concat("/secure_order.php");
    }

    public String getNiuSecureOrderUrl() {
        return getInsHost().concat("/niu_secure_order.php");
    }

    public String getXzWxPreOrderUrl() {
        return getInsHost().concat("/xz_wx_pre_order.php");
    }

    public String getXzQpayPreOrderUrl() {
        return getInsHost().concat("/xz_qpay_pre_order.php");
    }

    public String getXzWxSignUrl() {
        return getInsHost().concat("/xz_wx_sign.php");
    }

    public String getNiuWxOrderUrl() {
        return getInsHost().concat("/niu_wx_order.php");
    }

    public String getNnbPayUrl() {
        return getInsHost().concat("/nnb_pay.php");
    }

    public String getNdPayUrl() {
        return getInsHost().concat("/nd_pay.php");
    }

    public String getNnbMerchantUrl() {
        return getInsHost().concat("/nnb_merchant.php");
    }

    public String getPayListUrl() {
        return getInsHost().concat("/pay_list.php");
    }

    public String getNnbRechargeListUrl() {
        return getInsHost().concat("/nnb_rechagre_list.php");
    }

    public String getOrdersUrl() {
        return getInsHost().concat("/orders.php");
    }

    public String getFeedbackUrl() {
        return getInsHost().concat("/feedback.php");
    }

    public String getAccountRetrieveUrl() {
        // Query parameters are already part of the string, so callers add further ones with & and
        // not ?.
        return getInsHost().concat("/feedback.php?act=account_retrieve&target=1");
    }

    public String getProblemSubmitUrl() {
        return getInsHost().concat("/feedback.php?act=problem_submit");
    }

    public String getAccountSubmitUrl() {
        return getInsHost().concat("/feedback.php?act=account_submit");
    }

    public String getNewsStatusUrl() {
        return getInsHost().concat("/news.php?act=status");
    }

    public String getNewsListUrl() {
        return getInsHost().concat("/news.php?act=list");
    }

    public String getNewsInfoUrl() {
        // Ends with id=, so callers append the news id to form the full address.
        return getInsHost().concat("/news.php?act=info&id=");
    }

    public String getWebAccountCenterUrl() {
        return getInsHost().concat("/web_account.php?act=center");
    }

    public String getAgreementUrl() {
        return getInsHost().concat("/agreement.php");
    }

    public String getValidateUrl() {
        return getInsHost().concat("/validate.php");
    }

    public String getProblemsUrl() {
        return getInsHost().concat("/problems.php?act=problems");
    }

    public String getProblemAnswerUrl() {
        return getInsHost().concat("/problems.php?act=answer");
    }

    public String getSmsCodeUrl() {
        return getInsHost().concat("/web_account.php?act=sms_code");
    }

    public String getVerifyOldIdCardUrl() {
        return getInsHost().concat("/web_account.php?act=verify_old_idcard");
    }

    public String getBindNewIdCardUrl() {
        return getInsHost().concat("/web_account.php?act=bind_new_idcard");
    }

    public String getVerifyImgUrl() {return getInsHost().concat("/problems.php?act=verify_img");}

}
