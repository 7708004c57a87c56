/*
 * Plain holder for the role data a game reports through WeltatraSuper.submitExtendData, which
 * checks roleId and then hands the object to the bridge's uploadRoleInfo. Each getter and setter
 * stores or returns its value unchanged, except getPartyName, which turns a null or empty party
 * name into an empty string. Defaults mark an unset value: empty strings, zero numbers, guild id
 * "0", upload type 1 and creatRole true; map stays null until setMap is called.
 */
package weltatra.superniu.android.sdk.open;

import java.util.HashMap;

import com.weltatra.android.sdk.util.ValidationUtil;

/**
 * 游戏上报的数据
 */
public class NiuSuperUpLoadData {

    /**
     * Starts at 1; submitExtendData shows it in its nnsuper debug toast and passes it on without
     * checking it.
     */
    int uploadType = 1;

    String userID = "";

    String serverID = "";

    String serverName = "";

    int vipLevel = 0;

    String partyName = "";

    /**
     * Must hold a non-empty value other than "0": submitExtendData returns without uploading when
     * roleId is "0" or empty, and it calls equals on roleId, so null is not accepted.
     */
    String roleId = "";

    String roleName = "";

    String roleCTime = "";

    int roleLevel = 0;

    String roleLevelMTime = "";

    /**
     * Defaults to the string "0", not an empty string like the other guild text fields.
     */
    String guildId = "0";

    String guildName = "";

    int guildLevel = 0;

    String guildLeader = "";

    long power = 0L;

    boolean creatRole = true;

    /**
     * Null by default; getMap returns null until setMap stores a map, and the map is kept by
     * reference.
     */
    HashMap<String, String> map;

    int restCoinNum = 0;

    String attach = "";

    public int getUploadType() {
        return this.uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public String getUserID() {
        return this.userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerID() {
        return this.serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        // Normalizes through the field itself: a null or empty party name is replaced by "" and
        // stored back, so later calls and direct readers of the field also see "".
        if (ValidationUtil.isNull(partyName) || ValidationUtil.isEmpty(partyName)) {
            return partyName = "";
        }
        return this.partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleCTime() {
        return this.roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public int getRoleLevel() {
        return this.roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevelMTime() {
        return this.roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getGuildId() {
        return this.guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getGuildName() {
        return this.guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public int getGuildLevel() {
        return this.guildLevel;
    }

    public void setGuildLevel(int guildLevel) {
        this.guildLevel = guildLevel;
    }

    public String getGuildLeader() {
        return this.guildLeader;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public long getPower() {
        return this.power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public HashMap<String, String> getMap() {
        return this.map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public boolean isCreatRole() {
        return this.creatRole;
    }

    public void setCreatRole(boolean creatRole) {
        this.creatRole = creatRole;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public int getRestCoinNum() {
        return restCoinNum;
    }

    public void setRestCoinNum(int restCoinNum) {
        this.restCoinNum = restCoinNum;
    }


}
