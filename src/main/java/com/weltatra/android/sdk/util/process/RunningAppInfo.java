package com.weltatra.android.sdk.util.process;

/**
 * One package of a running process, and whether that process is in the foreground.
 */
public class RunningAppInfo {
    private final String packageName;
    /**
     * Shared by every package of the same process.
     */
    public boolean foreground;

    public RunningAppInfo(String packageName, boolean foreground) {
        this.packageName = packageName;
        this.foreground = foreground;
    }

    public String getPackageName() {
        return packageName;
    }
}
