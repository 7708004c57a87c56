package com.weltatra.android.sdk.util;

import org.json.JSONObject;

/**
 * The reading of server replies and host settings.
 */
public class ApiClient {

    /**
     * Plain JSON, else null. The key and mode are not used.
     */
    public static JSONObject parseJson(String key, int mode, String body) {
        try {
            // Any failure, a null body included, gives null, so callers must check the result.
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "0" and 0 only fill the unused arguments.
     */
    public static JSONObject parseJson(String body) { return parseJson("0", 0, body); }

    /**
     * The host setting as given: null, "" and "0" mean no host, "".
     */
    public static String resolveHost(String key, int mode, String value) {
        return value == null || value.isEmpty() || "0".equals(value) ? "" : value;
    }
}
