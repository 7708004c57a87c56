package weltatra.superniu.android.sdk.util;

import com.weltatra.android.sdk.util.ValidationUtil;

public class ParamUtils {
    /**
     * value, or def when value is null or empty
     */
    public static String orDefault(String def, String value) {
        return ValidationUtil.isEmpty(value) ? def : value;
    }
}
