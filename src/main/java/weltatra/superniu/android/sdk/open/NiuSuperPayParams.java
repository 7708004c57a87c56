/*
 * Serializable holder for one purchase request, filled by the game through setters and read by
 * WeltatraSuper.pay, which may hand the whole object to the voucher activity. Most getters return
 * the stored field, but the user, role and server getters read the current session from SdkState,
 * so those results follow the logged-in session rather than what was set here. Being Serializable
 * lets the object travel in an Intent Bundle.
 */
package weltatra.superniu.android.sdk.open;

import java.io.Serializable;

import weltatra.superniu.android.sdk.data.SdkState;

/**
 * 支付参数
 **/
public class NiuSuperPayParams implements Serializable {

    /**
     * Fixed stream version id; changing it makes instances serialized with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -762043517802661732L;

    /**
     * Fields are package-private and default to empty strings or zero, so an unset value is not
     * null unless a setter stores null.
     */
    String userId = "";

    String gameName = "";

    String roleId = "";

    String roleName = "";

    String serverId = "";

    String serverName = "";
    /**
     * 角色等级
     */
    int roleLevel = 0;
    /**
     * 剩余点券
     */
    int restCoinNum = 0;
    /**
     * 支付总金额，单位为分
     */
    int payAmount = 0;

    /**
     * 游戏方的订单ID
     */
    String payCPOrder = "";
    /**
     * 游戏虚拟币名称（如金币、宝钻等）
     */
    String currencyName = "";
    /**
     * 商品编号
     */
    String goodCode = "";
    /**
     * 商品描述
     */
    String orderDesc = "";
    /**
     * 商品个数
     */
    int goodCount = 0;
    /**
     * 支付透传数据
     */
    String payExpandData = "";
    /**
     * 牛牛订单ID
     */
    String niuOrderId = "";

	/**
	 * 商品倍数
	 */
	int goodMultiple = 1;

    public NiuSuperPayParams() {

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Amount is in fen (hundredths of the currency unit); pay divides it by 100 for display, so
     * 1999 shows as 19.99.
     */
    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayCPOrder(String payCPOrder) {
        this.payCPOrder = payCPOrder;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public void setPayExpandData(String payExpandData) {
        this.payExpandData = payExpandData;
    }

    public String getUserId() {
        // Ignores the userId field stored by setUserId and returns the session user id from
        // SdkState at call time.
        return SdkState.getInstance().getUserId();
    }

    public String getGameName() {
        return gameName;
    }

    public String getRoleId() {
        // Like getUserId, the role and server getters read SdkState when called, so their result
        // changes with the current session.
        return SdkState.getInstance().getRoleId();
    }

    public String getRoleName() {
        return SdkState.getInstance().getRoleName();
    }

    public String getServerId() {
        return SdkState.getInstance().getServerId();
    }

    public String getServerName() {
        return SdkState.getInstance().getServerName();
    }

    public int getPayAmount() {
        return this.payAmount;
    }

    public String getPayCPOrder() {
        return this.payCPOrder;
    }

    public String getCurrencyName() {
        return this.currencyName;
    }

    public String getGoodCode() {
        return this.goodCode;
    }

    public String getOrderDesc() {
        return this.orderDesc;
    }

    public int getGoodCount() {
        return this.goodCount;
    }

    public String getPayExpandData() {
        return this.payExpandData;
    }

    public String getNiuOrderId() {
        return niuOrderId;
    }

    public void setNiuOrderId(String niuOrderId) {
        this.niuOrderId = niuOrderId;
    }

    public int getRestCoinNum() {
        return restCoinNum;
    }

    public void setRestCoinNum(int restCoinNum) {
        this.restCoinNum = restCoinNum;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

	/**
	 * Defaults to 1 rather than 0 and is not range-checked here; pay includes it in its debug
	 * order string.
	 */
	public int getGoodMultiple() {
		return goodMultiple;
	}

	public void setGoodMultiple(int goodMultiple) {
		this.goodMultiple = goodMultiple;
	}

}
