/*
 * Accepts a name made only of characters from U+4E00 to U+9FA5, optionally split once by a middle
 * dot or bullet.
 */
package com.weltatra.android.sdk.util;

public class ChineseNameValidator {
	public static boolean isChineseName(String name) {
	    boolean isChineseName = true;
		String dotChar = "\u00b7"; // 中间带小点的验证

    	// With a dot present, exactly one dot with at least one character on each side passes; a
    	// leading, trailing or second dot fails, and a null name throws.
    	if (name.contains(dotChar) || name.contains("\u2022")) {
    		String regex = "^[\\u4e00-\\u9fa5]+[\u00b7\u2022][\\u4e00-\\u9fa5]+$";
    		
    		if(!name.matches(regex)) {
    			isChineseName = false;
    		}
		} else {
			String regex = "^[\\u4e00-\\u9fa5]+$";
		    if(!name.matches(regex)) {
		    	isChineseName = false;
		    }
		}

    	return isChineseName;
	}
}
