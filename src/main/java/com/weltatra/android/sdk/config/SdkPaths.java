/*
 * Holds constant relative folder names, each ending in the platform separator so a file name can
 * be appended directly, plus a nested class of fixed server addresses.
 */
package com.weltatra.android.sdk.config;

import java.io.File;

public class SdkPaths {
    public static final String apkDir = "apk"+ File.separator;
    public static final String menuDir = "menu"+ File.separator;

    /**
     * On Android, where the separator is /, this is the package-style folder name followed by
     * /files/.
     */
    public static final String  fileDir ="com.weltatra.android.sdkfile".concat(File.separator).concat("files").concat(File.separator);

    /**
     * These values are fixed when the class loads, so ApiUrls setters do not change them. All six
     * alternates hold the same value as sdkHost.
     */
    public static final class ServerUrls {
        public static final String sdkHost = "https://api.gameserver.example".concat("");
        public static final String versionUrl = "https://web.gameserver.example".concat("/version.php");
        public static final String noticeUrl = "https://web.gameserver.example".concat("/notice.php");
        public static final String sdkHostAlt1 = "https://api.gameserver.example".concat("");
        public static final String sdkHostAlt2 = "https://api.gameserver.example".concat("");
        public static final String sdkHostAlt3 = "https://api.gameserver.example".concat("");
        public static final String sdkHostAlt4 = "https://api.gameserver.example".concat("");
        public static final String sdkHostAlt5 = "https://api.gameserver.example".concat("");
        public static final String sdkHostAlt6 = "https://api.gameserver.example".concat("");
    }
}
