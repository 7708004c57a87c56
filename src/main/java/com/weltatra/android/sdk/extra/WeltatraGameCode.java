/*
 * Integer result and event codes that SDK calls and callbacks report, held as public static final
 * constants. The values are all distinct but not contiguous (0, 1, 3, 6, 7, 10 and so on), so a
 * new code needs a number no other constant already uses.
 */
package com.weltatra.android.sdk.extra;

/**
 * Each value is a compile-time constant, so Java copies the number into every calling class.
 * Changing a value here without rebuilding those callers leaves them comparing against the old
 * number.
 */
public class WeltatraGameCode {
    // 成功
    public static final int SUCCESS = 0;
    // 失败
    public static final int FAIL = 1;

    // 错误
    public static final int ERROR = 3;

    // 注销成功
    public static final int LOGOUTSUCCESS = 6;
    // 强制更新下载中
    public static final int UPDATEVERSION_FORCE_DOWNING = 7;

    // 找不到SD卡
    public static final int UPDATEVERSION_UNMOUNTED_SDCARD = 10;
    // 广告页面关闭
    public static final int ADS_WINDOW_CLOSE = 11;
    // 广告条关闭
    public static final int ADS_BANNER_CLOSE = 12;
    // 电子邮件登陆方式
    public static final int LOGINTYPE_EMAIL = 17;
    // 第三方登陆
    public static final int LOGINTYPE_THIRDPARTY = 18;
    // 注册登陆
    public static final int LOGINTYPE_REGISTER = 19;
    // 返回菜单
    public static final int BACKTOMENU = 26;
    // WAP支付
    public static final int PAYTYPE_WAP = 27;
    // 安全支付
    public static final int PAYTYPE_SECURE = 30;
    // 安全支付失败
    public static final int PAYSECURE_FAIL = 31;
    // 安全支付完成
    public static final int PAYSECURE_FINISH = 32;
    // 返回游戏
    public static final int BACKTOGAME = 33;
    // 登录成功
    public static final int LOGINSUCCESS = 35;
    // 切换账号完成
    public static final int SWITCHACCOUNT = 36;
    // 支付完成
    public static final int PAYCOMPLETE = 37;
    // 注销失败，用户未登录
    public static final int LOGOUTFAIL_NOTLOGIN = 38;
    // 初始化完成
    public static final int INITCOMPLETE = 39;
    // Skypay支付
    public static final int PAYTYPE_SKYPAY = 43;
    // PP点卡支付
    public static final int PAYTYPE_PPCREDIT = 44;
}
