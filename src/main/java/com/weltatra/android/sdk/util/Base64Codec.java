package com.weltatra.android.sdk.util;

import android.util.Base64;

/**
 * Base64 without line breaks, so the output can also travel in a header.
 */
public class Base64Codec {

    public static String encode(byte[] source) {
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }

    public static byte[] decode(String source) {
        return Base64.decode(source, Base64.NO_WRAP);
    }
}
