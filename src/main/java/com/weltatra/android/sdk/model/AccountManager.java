/*
 * Keeps one shared session object: the logged-in UserInfo, role and server details, app settings
 * and UI flags, plus a locally stored list of accounts. Writes go through switchUser or
 * recordLogin. Each stamps the record's delete flag and update time, then calls saveRecord.
 * saveRecord reloads the file and merges the record by user id or appends it. saveList then
 * optionally purges deleted records and rewrites the file. Every list reader goes through
 * loadUserList, which collapses duplicate user ids to the newest updateTime. The last-login user
 * is kept apart, in the weltatra_pfrfile_user_config preference file.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.FileStorage;
import com.weltatra.android.sdk.util.PreferenceStore;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds login state and the locally stored account list. The list lives in the file weltatra_file_ul
 * under FileStorage.getFilesDirPath(), written as CodecUtil.encode of the list's toString() and read
 * back as a JSON array.
 */
public class AccountManager {
	private static final String tag = AccountManager.class.getSimpleName();
	/**
	 * Created lazily by getInstance and thrown away by resetInstance, which immediately builds a
	 * replacement, so one shared object exists at a time.
	 */
	private static AccountManager instance = null;
	/**
	 * Null means nobody is logged in. hasSession, getUserInfo and the string getters near the end
	 * test for null. isSessionValid and isCurrentUserActive read it directly, so they need a user
	 * set first. switchUser sets it; clearCurrentUser and resetInstance clear it.
	 */
	private UserInfo currentUser;
	private String roleId;
	private int screenOrientation = 0;
	private int customerServiceMessageCount = 0;
	private int messageCount = 0;
	private int accountType;

	private int welcomeTextIndex = 1;
	private int pageSize = 1;
	private String appKey;
	private String username;
	private String serverName;
	
	private boolean showLog = false;

	private boolean showWelcomeToast = true;
	private boolean sandbox = false;
	private String roleName;
	private String roleLevel;
	private String serverId;
	private String payExpandData;
	private boolean menuOnLeft = true;
	/**
	 * Static, unlike the other fields, so a value written by setPackageName outlives resetInstance
	 * even though resetInstance never copies it.
	 */
	private static String packageName = "";
	private String updatedChannel;
	private boolean webAccountCenter = true;
	private boolean showFloat = false;
	private int appId;
	private boolean debug = false;
	private String extraInfo = "";
	private long lastPayClickTime = 1464146650;
	private boolean switchAccountHidden = false;
	private boolean needRelogin = false;
	private int initDuckPosition = 2;
	private boolean menuRequested = false;
	private boolean welcomePending = false;
	private String autonym = "0";
	private QuestionInfo question = null;
	private boolean firstOpen = true;
	private int autonymRoleLevel = 0;
	private int checkTime = 0;
	private int timeMeter = 0;
	private String appType = "1";
	private boolean questionPending = false;

	/**
	 * After resetInstance sets the field to null, the next call here builds an object whose fields
	 * start from their declared initializers.
	 */
	public static AccountManager getInstance() {
		if (ValidationUtil.isNull(AccountManager.instance)) {
			AccountManager.instance = new AccountManager();
		}
		return AccountManager.instance;
	}

	/**
	 * Replaces the instance with a fresh one but carries over app id, app key, account type,
	 * screen orientation, real-name settings, flags, username and web account centre setting. The
	 * welcome flag and the current user are always cleared. When no instance exists yet, the local
	 * defaults above are used, so webAccountCenter becomes false and autonym becomes "".
	 */
	public static void resetInstance() {
		int appId = 0;
		String appKey = null;
		int accountType = 0;
		int screenOrientation = 0;
		boolean switchAccountHidden = false;
		boolean needRelogin = false;
		boolean menuRequested = false;
		boolean menuOnLeft = true;
		boolean webAccountCenter = false;
		String username = null;
		String autonym = "";
		int autonymRoleLevel = 0;
		int checkTime = 0;
		int timeMeter = 0;

		// The carried values must be read before the reference is dropped below; reading them
		// afterwards through getInstance would only see a fresh object's defaults.
		if (AccountManager.instance != null) {
			appId = AccountManager.instance.getAppId();
			appKey = AccountManager.instance.getAppKey();
			accountType = AccountManager.instance.getAccountType();
			screenOrientation = AccountManager.instance.getScreenOrientation();
			switchAccountHidden = AccountManager.instance.isSwitchAccountHidden();
			needRelogin = AccountManager.instance.isNeedRelogin();
			menuRequested = AccountManager.instance.isMenuRequested();
			menuOnLeft = AccountManager.instance.isMenuOnLeft();
			username = AccountManager.instance.getUsername();
			autonym = AccountManager.instance.getAutonym();
			webAccountCenter = AccountManager.instance.isWebAccountCenter();
			autonymRoleLevel = AccountManager.instance.getAutonymRoleLevel();
			checkTime = AccountManager.instance.getCheckTime();
			timeMeter = AccountManager.instance.getTimeMeter();
		}

		// From here every getInstance() call returns the same new object, so all the setters land
		// on it. Fields not restored below, such as role, server, question, the message counters
		// and showFloat, go back to their initializers.
		AccountManager.instance = null;
		AccountManager.getInstance().setAppId(appId);
		AccountManager.getInstance().setAppKey(appKey);
		AccountManager.getInstance().setAccountType(accountType);
		AccountManager.getInstance().setScreenOrientation(screenOrientation);
		AccountManager.getInstance().setMenuOnLeft(menuOnLeft);
		AccountManager.getInstance().setAutonymRoleLevel(autonymRoleLevel);
		AccountManager.getInstance().setCheckTime(checkTime);
		AccountManager.getInstance().setTimeMeter(timeMeter);
		AccountManager.getInstance().setWelcomePending(false);
		AccountManager.getInstance().setSwitchAccountHidden(switchAccountHidden);
		AccountManager.getInstance().setMenuRequested(menuRequested);
		AccountManager.getInstance().setNeedRelogin(needRelogin);
		AccountManager.getInstance().setCurrentUser(null);
		AccountManager.getInstance().setUsername(username);
		AccountManager.getInstance().setAutonym(autonym);
		AccountManager.getInstance().setWebAccountCenter(webAccountCenter);
	}

	/**
	 * Orders UserInfo records newest first by updateTime. Example: compare on times 100 and 300
	 * returns 1, so 300 sorts ahead of 100. Equal times return 0, and Collections.sort is stable,
	 * so those records keep their existing order.
	 */
	class TimeDescComparator implements Comparator<UserInfo> {
		public int compareByTime(UserInfo a, UserInfo b) {
			long a1 = a.getUpdateTime();
			long b1 = b.getUpdateTime();
			return a1 == b1 ? 0 : a1 > b1 ? -1 : 1;
		}

		@Override
		public int compare(UserInfo a, UserInfo b) {
			return this.compareByTime(a, b);
		}
	}

	/**
	 * Reads the stored list and keeps one record per userId. The result is never null, but its
	 * order follows HashMap iteration, not time; getSortedUserList sorts it when order matters.
	 * Records marked deleted are still included.
	 */
	private ArrayList<UserInfo> loadUserList() {
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
		// The directory path and file name are joined with no separator added, so the path from
		// getFilesDirPath() is used exactly as given.
		String datPath = FileStorage.getFilesDirPath().concat("weltatra_file_ul");
		ArrayList<UserInfo> userInfos = readList(datPath);
		// 去掉重复值
		HashMap<String, UserInfo> userInfoHashMap = new HashMap<String, UserInfo>();
		collectLatest(userInfoHashMap, userInfos);
		for (UserInfo info : userInfoHashMap.values()) {
			userList.add(info);
		}
		return userList;
	}

	/**
	 * Reloads the file rather than using any cached list. It merges the record into an entry with
	 * the same userId or appends it, then passes removeFlag to saveList, which rewrites the whole
	 * file.
	 */
	private void saveRecord(UserInfo userInfo, boolean removeFlag) {
		ArrayList<UserInfo> userList = loadUserList();
		// On an empty list mergeRecord would find nothing and return false, so both branches end
		// by appending.
		if (ValidationUtil.isNotEmpty(userList)) {
			boolean insertFlag = mergeRecord(userList, userInfo);
			if (!insertFlag) {
				userList.add(userInfo);
			}
		} else {
			userList.add(userInfo);
		}
		saveList(userList, removeFlag);
	}

	/**
	 * Removes, in memory only, every entry whose isDelete is "1". Matches are gathered first and
	 * removed after the loop so indices do not shift during iteration. The file is not touched.
	 */
	private void removeMarked(ArrayList<UserInfo> list) {
		ArrayList<UserInfo> removeList = new ArrayList<UserInfo>();
		if (ValidationUtil.isNotEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				UserInfo item = list.get(i);
				if ("1".equals(item.getIsDelete())) {
					removeList.add(item);
				}
			}
			if (removeList.size() > 0) {
				list.removeAll(removeList);
			}
		}
	}

	/**
	 * With removeFlag, records marked deleted leave the file unless isAutoAssign is "1",
	 * updateEmailFlag is "0" or updatePasswordFlag is "0". Those stay on disk, still marked, and
	 * getUserList hides them through removeMarked. Without removeFlag nothing is purged. Either
	 * way the whole list replaces the file contents.
	 */
	private void saveList(ArrayList<UserInfo> userList, boolean removeFlag) {
		if (removeFlag && ValidationUtil.isNotEmpty(userList)) {
			ArrayList<UserInfo> removeList = new ArrayList<>();
			for (int i = 0; i < userList.size(); i++) {
				UserInfo item = userList.get(i);
				if ("1".equals(item.getIsDelete())) {
					if ("1".equals(item.getIsAutoAssign())) {
						// 游客不动
					} else if ("0".equals(item.getUpdateEmailFlag())) {
						// 绑定邮件中
					} else if ("0".equals(item.getUpdatePasswordFlag())) {
						// 密码切换中
					} else {
						removeList.add(item);
					}
				}
			}
			if (ValidationUtil.isNotEmpty(removeList)) {
				userList.removeAll(removeList);
			}
		}
		// 持久化存储
		try {
			if (ValidationUtil.isNotEmpty(userList)) {
				// The stored text is ArrayList.toString(): each UserInfo.toString() joined by ", "
				// inside brackets. readList parses it back as a JSON array, so the format holds
				// only while UserInfo.toString() produces a JSON object.
				FileStorage.saveTextToFile(CodecUtil.encode(userList.toString()),
						FileStorage.getFilesDirPath(), "weltatra_file_ul");
			} else {
				// An empty list writes an empty file instead of an encoded empty array.
				FileStorage.saveTextToFile("", FileStorage.getFilesDirPath(), "weltatra_file_ul");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Keeps, per userId, the record with the strictly largest updateTime; on a tie the earlier
	 * record stays. Example: (u1, 100), (u1, 200), (u1, 200) leaves the second entry. All records
	 * with a null userId share the HashMap's single null key.
	 */
	private void collectLatest(HashMap<String, UserInfo> userInfoHashMap, ArrayList<UserInfo> userInfos) {
		if (ValidationUtil.isNotEmpty(userInfos)) {
			for (int i = 0; i < userInfos.size(); i++) {
				UserInfo item = userInfos.get(i);
				String userId = item.getUserId();
				if (userInfoHashMap.containsKey(userId)) {
					UserInfo item0 = userInfoHashMap.get(userId);
					if (item.getUpdateTime() > item0.getUpdateTime()) {
						userInfoHashMap.put(userId, item);
					}
				} else {
					userInfoHashMap.put(userId, item);
				}
			}
		}
	}

	/**
	 * Finds the first entry with the same userId and copies the listed fields from info into it,
	 * but only when info is newer. Fields not listed keep their stored values. Returns true
	 * whenever an id matches, even if nothing was copied, so an older incoming record is dropped
	 * instead of appended. Example: stored 100 and incoming 150 copies and returns true; incoming
	 * 90 copies nothing and still returns true.
	 */
	private boolean mergeRecord(ArrayList<UserInfo> list, UserInfo info) {
		boolean flag = false;
		if (ValidationUtil.isNotEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				UserInfo item = list.get(i);
				if (item.getUserId().equals(info.getUserId())) {
					if (info.getUpdateTime() > item.getUpdateTime()) {
						item.setUserCode(info.getUserCode());
						item.setAvatarUrl(info.getAvatarUrl());
						item.setLoginType(info.getLoginType());
						item.setNickname(info.getNickname());
						item.setToken(info.getToken());
						item.setUserDesc(info.getUserDesc());
						item.setClearPasswordFlag(info.getClearPasswordFlag());
						item.setUpdateTime(info.getUpdateTime());
						item.setIsDelete(info.getIsDelete());
						item.setIsAutoAssign(info.getIsAutoAssign());
						item.setPassword(info.getPassword());
						item.setUpdatePasswordFlag(info.getUpdatePasswordFlag());
						item.setUpdateEmailFlag(info.getUpdateEmailFlag());
						item.setMobile(info.getMobile());
						item.setLoginName(info.getLoginName());
						item.setIsPwd(info.getIsPwd());
					}
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * True only when the current user's loginType is "0" and its mobile passes
	 * ValidationUtil.isPhoneNumber; it requires a current user to be set.
	 */
	public boolean isSessionValid() {
		return (getInstance().getCurrentUser().getLoginType().equals("0")
				&& ValidationUtil.isPhoneNumber(getInstance().getCurrentUser().getMobile())) ? true : false;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getPayExpandData() {
		return payExpandData;
	}

	public int getCustomerServiceMessageCount() {
		return customerServiceMessageCount;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public int getWelcomeTextIndex() {
		return welcomeTextIndex;
	}

	public QuestionInfo getQuestion() {
		return question;
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public String getAutonym() {
		return autonym;
	}

	public String getUsername() {
		return username;
	}

	public boolean isShowFloat() {
		return showFloat;
	}

	/**
	 * Built on getUserId, which returns "" without a current user, so a current user whose id is
	 * empty also counts as no session.
	 */
	public boolean hasSession() {
		return ValidationUtil.isNotEmpty(getUserId());
	}

	public void clearCurrentUser() {
		this.currentUser = null;
	}

	/**
	 * Goes through getUserList, so it also rewrites the file and leaves out deleted-marked
	 * entries; the result is ordered newest updateTime first.
	 */
	public ArrayList<UserInfo> getSortedUserList() {
		ArrayList<UserInfo> userInfos = getUserList();
		if (ValidationUtil.isNotEmpty(userInfos)) {
			Collections.sort(userInfos, new TimeDescComparator());
		}
		return userInfos;
	}

	/**
	 * Writes the deduplicated list back with removeFlag false, so duplicates collapse on disk but
	 * nothing is purged. Only then are deleted-marked entries dropped from the returned list. The
	 * order matters: removing them first would erase those records from the file too.
	 */
	public ArrayList<UserInfo> getUserList() {
		ArrayList<UserInfo> userList = loadUserList();
		// 持久化存储
		saveList(userList, false);
		// 去掉已删除的用户
		removeMarked(userList);
		return userList;
	}

	/**
	 * 清除最新登录用户
	 */
	public void clearLastLoginUser() {
		PreferenceStore.getInstance("weltatra_pfrfile_user_config")
				.putString("WELTATRA_KEY_LASTLOGINEDUSERINFO", "");
	}

	/**
	 * 获取最新登录用户
	 */
	public UserInfo getLastLoginUser() {
		// The preference holds CodecUtil.encode of a whole UserInfo.toString(), written by
		// saveLastLogin. The decoded text goes to the UserInfo(String) constructor, and an empty
		// result gives null.
		String userId = CodecUtil
				.decode(PreferenceStore.getInstance("weltatra_pfrfile_user_config").getStringOrEmpty("WELTATRA_KEY_LASTLOGINEDUSERINFO"));
		return ValidationUtil.isNotEmpty(userId) ? new UserInfo(userId) : null;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setLastPayClickTime(long lastPayClickTime) {
		this.lastPayClickTime = lastPayClickTime;
	}

	public void setCurrentUser(UserInfo info) {
		this.currentUser = info;
	}

	public void setQuestion(QuestionInfo question) {
		this.question = question;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setMenuOnLeft(boolean menuOnLeft) {
		this.menuOnLeft = menuOnLeft;
	}

	public int getAppId() {
		return appId;
	}

	public void setPackageName(String packageName) {
		AccountManager.packageName = packageName;
	}

	public void setUpdatedChannel(String updatedChannel) {
		this.updatedChannel = updatedChannel;
	}

	public void setMenuRequested(boolean menuRequested) {
		this.menuRequested = menuRequested;
	}

	/**
	 * Marks the record as not deleted, stamps it with the current time in milliseconds, makes it
	 * current and stores it as the last login. It then saves it without purging. The fresh stamp
	 * makes mergeRecord overwrite any stored copy with the same userId.
	 */
	public boolean switchUser(UserInfo info) {
		// Captured before setCurrentUser, so the return value tells whether someone was already
		// logged in when the switch began.
		boolean relogged = this.hasSession();
		// 设置当前用户
		info.setIsDelete("0");
		info.setUpdateTime(new Date().getTime());
		setCurrentUser(info);
		// 保存最新登录用户
		saveLastLogin(info);
		// 保存用户到记录文件
		saveRecord(info, false);
		return relogged;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setWelcomePending(boolean welcomePending) {
		this.welcomePending = welcomePending;
	}

	/**
	 * Marks the record deleted with a fresh stamp and saves with removeFlag true. saveList then
	 * purges every deleted-marked record in the list, not only this one, except the guest,
	 * email-binding and password-change cases. currentUser and the last-login preference are left
	 * alone.
	 */
	public void recordLogin(UserInfo info) {
		info.setIsDelete("1");
		info.setUpdateTime(new Date().getTime());
		saveRecord(info, true);
	}

	public void setInitDuckPosition(int initDuckPosition) {
		this.initDuckPosition = initDuckPosition;
	}

	public boolean isMenuOnLeft() {
		return menuOnLeft;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setShowWelcomeToast(boolean showWelcomeToast) {
		this.showWelcomeToast = showWelcomeToast;
	}

	/**
	 * Overwrites the previous value; a null user stores the encoding of an empty string.
	 */
	public void saveLastLogin(UserInfo userInfo) {
		String str = ValidationUtil.isNull(userInfo) ? "" : userInfo.toString();
		PreferenceStore.getInstance("weltatra_pfrfile_user_config").putString("WELTATRA_KEY_LASTLOGINEDUSERINFO",
				CodecUtil.encode(str));
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public boolean isMenuRequested() {
		return menuRequested;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public void setAutonymRoleLevel(int autonymRoleLevel) {
		this.autonymRoleLevel = autonymRoleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setSwitchAccountHidden(boolean switchAccountHidden) {
		this.switchAccountHidden = switchAccountHidden;
	}

	public void setCheckTime(int checkTime) {
		this.checkTime = checkTime;
	}

	public boolean isWelcomePending() {
		return welcomePending;
	}

	public boolean isShowWelcomeToast() {
		return showWelcomeToast;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setNeedRelogin(boolean needRelogin) {
		this.needRelogin = needRelogin;
	}

	public void setTimeMeter(int timeMeter) {
		this.timeMeter = timeMeter;
	}

	public long getLastPayClickTime() {
		return lastPayClickTime;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setWebAccountCenter(boolean webAccountCenter) {
		this.webAccountCenter = webAccountCenter;
	}

	public void setCustomerServiceMessageCount(int customerServiceMessageCount) {
		this.customerServiceMessageCount = customerServiceMessageCount;
	}

	/**
	 * Requires a current user to be set, since it reads isIdVerify() on it directly.
	 */
	public boolean isCurrentUserActive() {
		return this.currentUser.isIdVerify();
	}

	public void setPayExpandData(String payExpandData) {
		this.payExpandData = payExpandData;
	}

	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public void setWelcomeTextIndex(int welcomeTextIndex) {
		this.welcomeTextIndex = welcomeTextIndex;
	}

	public void setAutonym(String autonym) {
		this.autonym = autonym;
	}

	public void setFirstOpen(boolean firstOpen) {
		this.firstOpen = firstOpen;
	}

	public UserInfo getCurrentUser() {
		return currentUser;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setShowFloat(boolean showFloat) {
		this.showFloat = showFloat;
	}

	public boolean isSwitchAccountHidden() {
		return switchAccountHidden;
	}

	/**
	 * Matches userId exactly against the deduplicated stored list, which still includes
	 * deleted-marked records, and returns the stored object itself.
	 */
	public UserInfo findUserByName(String userId) {
		ArrayList<UserInfo> userList = loadUserList();
		if (ValidationUtil.isNotEmpty(userList)) {
			for (int i = 0; i < userList.size(); i++) {
				UserInfo item = userList.get(i);
				if (item.getUserId().equals(userId)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 获取游客用户：已存用户中自动分配（isAutoAssign "1"）的那个
	 */
	public UserInfo getGuestUser() {
		// Searches the same unsorted list as findUserByName, deleted records included; when
		// several guests are stored, the one returned depends on HashMap iteration order.
		ArrayList<UserInfo> userList = loadUserList();
		for (int i = 0; i < userList.size(); i++) {
			if ("1".equals(userList.get(i).getIsAutoAssign())) {
				return userList.get(i);
			}
		}
		return null;
	}

	public int getAutonymRoleLevel() {
		return autonymRoleLevel;
	}

	/**
	 * Returns a new list, never null. Elements are added as they parse, so if element i raises
	 * JSONException, elements 0 to i-1 are kept and the rest are skipped.
	 */
	private ArrayList<UserInfo> readList(String datPath) {
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
		String bytes = FileStorage.readFile(datPath);
		String datJson = CodecUtil.decode(bytes);
		if (ValidationUtil.isNotEmpty(datJson)) {
			try {
				JSONArray array = new JSONArray(datJson);
				if (ValidationUtil.isNotNull(array)) {
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							UserInfo userInfo = new UserInfo(array.getJSONObject(i));
							userList.add(userInfo);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userList;
	}

	public int getCheckTime() {
		return checkTime;
	}

	public int getTimeMeter() {
		return timeMeter;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isNeedRelogin() {
		return needRelogin;
	}

	public boolean isWebAccountCenter() {
		return webAccountCenter;
	}

	/**
	 * Builds a new WeltatraGameUserInfo from the current user on every call, or returns null when
	 * no user is set.
	 */
	public WeltatraGameUserInfo getUserInfo() {
		WeltatraGameUserInfo userInfo = null;
		if (ValidationUtil.isNotNull(currentUser)) {
			userInfo = new WeltatraGameUserInfo(currentUser.getUserId(), currentUser.getToken(), currentUser.getLoginName(),
					currentUser.getAvatarUrl(), currentUser.isIdVerify(), currentUser.getAge());
		}
		return userInfo;
	}

	/**
	 * The getters below return "" when there is no current user.
	 */
	public String getUserId() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getUserId()) : "";
	}

	public String getUserMobile() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getMobile()) : "";
	}

	public String getLoginKey() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getLoginKey()) : "";
	}

	public String getCurrentUserToken() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getToken()) : "";

	}

	public String getCurrentUserNickname() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getNickname()) : "";
	}

	public String getLoginName() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getLoginName()) : "";
	}

	public String getLoginType() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getLoginType()) : "";
	}

	/**
	 * True when a user is logged in and has no mobile.
	 */
	public boolean needsPhoneBinding() {
		return ValidationUtil.isNotNull(currentUser) && ValidationUtil.isEmpty(currentUser.getMobile());
	}

	/**
	 * The last_level of the stored question settings, "" without them.
	 */
	public String getSafetyLevel() {
		return ValidationUtil.isNotNull(question) ? question.getLastLevel() : "";
	}

	/**
	 * No company name is configured in this tree.
	 */
	public String getCompany() {
		return "";
	}

	public void setQuestionPending(boolean questionPending) {
		this.questionPending = questionPending;
	}

}
