package com.weltatra.android.sdk.util.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the packages of the running processes (from API 22 only this app's own).
 */
public class RunningAppScanner {

    public static List<RunningAppInfo> getRunningApps(Context context) {
        List<RunningAppInfo> apps = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list gives an empty result.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                boolean foreground = p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                // A process may hold several packages. Each becomes its own entry with the
                // process's foreground flag.
                for (String pkg : p.pkgList) {
                    apps.add(new RunningAppInfo(pkg, foreground));
                }
            }
        }
        return apps;
    }
}
