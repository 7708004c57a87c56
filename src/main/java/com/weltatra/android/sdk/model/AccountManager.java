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
	private static AccountManager instance = null;
	private UserInfo currentUser;
	private String gameId;
	private int loginCount = 0;
	private int retryCount = 0;
	private int failCount = 0;
	private int accountType;

	private int pageIndex = 1;
	private int pageSize = 1;
	private String sessionToken;
	private String username;
	/**
	 * 用户头像url链接地址
	 */
	private String avatarUrl;
	
	private boolean loggingIn = false;

	private boolean showAgreement = true;
	private boolean sandbox = false;
	private String accessToken;
	private String sessionId;
	private String nickname;
	private String mobile;
	private boolean autoRefresh = true;
	private static String channel = "";
	private String updatedChannel;
	private boolean enableLog = true;
	private boolean showFloat = false;
	private int sessionType;
	private boolean debug = false;
	private String extraInfo = "";
	private long timeStamp = 1464146650;
	private String appId;
	private boolean autoLogin = false;
	private boolean needRelogin = false;
	private int screenMode = 2;
	private boolean verified = false;
	private boolean guestMode = false;
	private String version = "0";
	private QuestionInfo question = null;
	private boolean firstOpen = true;
	private int errorCount = 0;
	private int totalCount = 0;
	private int successCount = 0;
	private String appType = "1";
	private boolean questionPending = false;

	/**
	 * Lazily creates the single instance. There is no locking, so two threads calling this on
	 * first use can each build one.
	 */
	public static AccountManager getInstance() {
		if (ValidationUtil.isNull(AccountManager.instance)) {
			AccountManager.instance = new AccountManager();
		}
		return AccountManager.instance;
	}

	/**
	 * Replaces the instance with a fresh one but carries over session type, token, account type,
	 * counters, flags, username, version and log setting. Guest mode and the current user are
	 * always cleared. When no instance exists yet, the local defaults above are used, so enableLog
	 * becomes false and version becomes "".
	 */
	public static void resetInstance() {
		int sessionType = 0;
		String token = null;
		int accountType = 0;
		int loginCount = 0;
		boolean autoLogin = false;
		boolean needRelogin = false;
		boolean verified = false;
		boolean autoRefresh = true;
		boolean enableLog = false;
		String username = null;
		String version = "";
		int errorCount = 0;
		int totalCount = 0;
		int successCount = 0;

		if (AccountManager.instance != null) {
			sessionType = AccountManager.instance.getSessionType();
			token = AccountManager.instance.getSessionToken();
			accountType = AccountManager.instance.getAccountType();
			loginCount = AccountManager.instance.getLoginCount();
			autoLogin = AccountManager.instance.isAutoLogin();
			needRelogin = AccountManager.instance.isNeedRelogin();
			verified = AccountManager.instance.isVerified();
			autoRefresh = AccountManager.instance.isAutoRefresh();
			username = AccountManager.instance.getUsername();
			version = AccountManager.instance.getVersion();
			enableLog = AccountManager.instance.isEnableLog();
			errorCount = AccountManager.instance.getErrorCount();
			totalCount = AccountManager.instance.getTotalCount();
			successCount = AccountManager.instance.getSuccessCount();
		}

		// The instance must be nulled before the setters run, so that getInstance() builds the new
		// object that receives the kept values.
		AccountManager.instance = null;
		AccountManager.getInstance().setSessionType(sessionType);
		AccountManager.getInstance().setSessionToken(token);
		AccountManager.getInstance().setAccountType(accountType);
		AccountManager.getInstance().setLoginCount(loginCount);
		AccountManager.getInstance().setAutoRefresh(autoRefresh);
		AccountManager.getInstance().setErrorCount(errorCount);
		AccountManager.getInstance().setTotalCount(totalCount);
		AccountManager.getInstance().setSuccessCount(successCount);
		AccountManager.getInstance().setGuestMode(false);
		AccountManager.getInstance().setAutoLogin(autoLogin);
		AccountManager.getInstance().setVerified(verified);
		AccountManager.getInstance().setNeedRelogin(needRelogin);
		AccountManager.getInstance().setCurrentUser(null);
		AccountManager.getInstance().setUsername(username);
		AccountManager.getInstance().setVersion(version);
		AccountManager.getInstance().setEnableLog(enableLog);
	}

	/**
	 * Orders users by update time, newest first. For example, times 200 and 100 sort as 200 then
	 * 100. Equal times compare as 0.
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
	 * Reads the stored list and keeps one entry per userId, the one with the greatest update time.
	 * The result comes from HashMap values, so its order is unspecified.
	 */
	private ArrayList<UserInfo> loadUserList() {
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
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
	 * Updates the matching userId in place when one exists, otherwise appends the record. The
	 * whole list is then written back.
	 */
	private void saveRecord(UserInfo userInfo, boolean removeFlag) {
		ArrayList<UserInfo> userList = loadUserList();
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
	 * Removes in memory every entry whose isDelete is "1". The file is not changed.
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
	 * With removeFlag set, drops entries with isDelete "1", except guests (isAutoAssign "1") and
	 * entries with an email or password change still pending (flag "0"). An empty list writes ""
	 * to the file, so later reads produce an empty list.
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
				FileStorage.saveTextToFile(CodecUtil.encode(userList.toString()),
						FileStorage.getFilesDirPath(), "weltatra_file_ul");
			} else {
				FileStorage.saveTextToFile("", FileStorage.getFilesDirPath(), "weltatra_file_ul");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * When the same userId appears twice with equal update times, the first one seen is kept.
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
	 * Returns true whenever the userId already exists, even if the incoming record is not newer.
	 * In that case nothing is copied and the caller does not append it, so an older record is
	 * dropped.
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
	 * Throws NullPointerException when there is no current user or its login type is null. It is
	 * true only for login type "0" with a valid mobile.
	 */
	public boolean isSessionValid() {
		return (getInstance().getCurrentUser().getLoginType().equals("0")
				&& ValidationUtil.isPhoneNumber(getInstance().getCurrentUser().getMobile())) ? true : false;
	}

	public String getGameId() {
		return gameId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public QuestionInfo getQuestion() {
		return question;
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public String getVersion() {
		return version;
	}

	public String getUsername() {
		return username;
	}

	public boolean isShowFloat() {
		return showFloat;
	}

	/**
	 * True when the current user exists and has a non-empty userId.
	 */
	public boolean hasSession() {
		return ValidationUtil.isNotEmpty(getUserId());
	}

	public void clearCurrentUser() {
		this.currentUser = null;
	}

	/**
	 * Sorts the filtered list by update time, newest first.
	 */
	public ArrayList<UserInfo> getSortedUserList() {
		ArrayList<UserInfo> userInfos = getUserList();
		if (ValidationUtil.isNotEmpty(userInfos)) {
			Collections.sort(userInfos, new TimeDescComparator());
		}
		return userInfos;
	}

	/**
	 * The deduplicated list is written back before marked entries are filtered, so the file is
	 * compacted while deleted entries stay on disk.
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
		// Holds the encoded toString() written by saveLastLogin. An empty stored value gives null,
		// and cleared preferences also give null.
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

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setCurrentUser(UserInfo info) {
		this.currentUser = info;
	}

	public void setQuestion(QuestionInfo question) {
		this.question = question;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setChannel(String channel) {
		AccountManager.channel = channel;
	}

	public void setUpdatedChannel(String updatedChannel) {
		this.updatedChannel = updatedChannel;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Returns whether a session existed before the switch. The user is marked not deleted and
	 * stamped with the current time, so mergeRecord treats it as newer and overwrites the stored
	 * copy.
	 */
	public boolean switchUser(UserInfo info) {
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

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setGuestMode(boolean guestMode) {
		this.guestMode = guestMode;
	}

	/**
	 * Marks the user deleted with a fresh time, then saves with removal on. The entry is
	 * physically removed unless it is a guest or has a pending email or password change.
	 */
	public void recordLogin(UserInfo info) {
		info.setIsDelete("1");
		info.setUpdateTime(new Date().getTime());
		saveRecord(info, true);
	}

	public void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setShowAgreement(boolean showAgreement) {
		this.showAgreement = showAgreement;
	}

	/**
	 * Null stores the encoding of "". Clearing with clearLastLoginUser instead stores a raw "".
	 */
	public void saveLastLogin(UserInfo userInfo) {
		String str = ValidationUtil.isNull(userInfo) ? "" : userInfo.toString();
		PreferenceStore.getInstance("weltatra_pfrfile_user_config").putString("WELTATRA_KEY_LASTLOGINEDUSERINFO",
				CodecUtil.encode(str));
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isGuestMode() {
		return guestMode;
	}

	public boolean isShowAgreement() {
		return showAgreement;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNeedRelogin(boolean needRelogin) {
		this.needRelogin = needRelogin;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setEnableLog(boolean enableLog) {
		this.enableLog = enableLog;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Throws NullPointerException when there is no current user.
	 */
	public boolean isCurrentUserActive() {
		return this.currentUser.isIdVerify();
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setLoggingIn(boolean loggingIn) {
		this.loggingIn = loggingIn;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setVersion(String version) {
		this.version = version;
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

	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * Matches on userId despite the method name. Entries marked deleted are included, because
	 * removeMarked is not applied here.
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
		ArrayList<UserInfo> userList = loadUserList();
		for (int i = 0; i < userList.size(); i++) {
			if ("1".equals(userList.get(i).getIsAutoAssign())) {
				return userList.get(i);
			}
		}
		return null;
	}

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Any JSON error is printed and only the entries parsed before it are returned. A missing or
	 * empty file gives an empty list.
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

	public int getTotalCount() {
		return totalCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public String getChannel() {
		return channel;
	}

	public boolean isNeedRelogin() {
		return needRelogin;
	}

	public boolean isEnableLog() {
		return enableLog;
	}

	/**
	 * Null when there is no current user.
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
	 * The getters below return "" when there is no current user. Each maps to the UserInfo field
	 * shown, which may differ from the getter's name.
	 */
	public String getUserId() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getUserId()) : "";
	}

	public String getUserExtra() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getMobile()) : "";
	}

	public String getUserToken() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getLoginKey()) : "";
	}

	public String getUserNickname() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getToken()) : "";

	}

	public String getUserEmail() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getNickname()) : "";
	}

	public String getUserAccount() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getLoginName()) : "";
	}

	public String getUserPassword() {
		return ValidationUtil.isNotNull(currentUser) ? (currentUser.getLoginType()) : "";
	}

	/**
	 * True when a user is logged in and has no mobile.
	 */
	public boolean needsPhoneBinding() {
		return ValidationUtil.isNotNull(currentUser) && ValidationUtil.isEmpty((Object) currentUser.getMobile());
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

	// Values held under other names: the app id and key, the role and server set by
	// WeltatraGame, the package name, the current user's fields and the stored list.
	public int getAppId() { return getSessionType(); }
	public String getAppKey() { return getSessionToken(); }
	public int getSignPrefix() { return getSessionType(); }
	public String getSignSuffix() { return getSessionToken(); }
	public String getRoleId() { return getGameId(); }
	public String getRoleName() { return getAccessToken(); }
	public String getRoleLevel() { return getSessionId(); }
	public String getServerId() { return getNickname(); }
	public String getServerName() { return getAvatarUrl(); }
	public String getPackageName() { return getChannel(); }
	public String getLoginKey() { return getUserToken(); }
	public String getLoginName() { return getUserAccount(); }
	public String getLoginMode() { return getUserPassword(); }
	public ArrayList<UserInfo> getCachedUsers() { return getSortedUserList(); }
	public QuestionInfo getUserConfig() { return getQuestion(); }
	public void saveUserInfo(UserInfo info) { switchUser(info); }
	public void setUserInfo(UserInfo info) { setCurrentUser(info); }
	public void setShowLog(boolean showLog) { setLoggingIn(showLog); }

}
