/*
 * Keeps one shared wrapper around a single SharedPreferences and points it either at the app's
 * default preferences or at a named private file, depending on the name passed to getInstance. The
 * static lastFileName records which named file the wrapper is bound to, so asking again for that
 * same file returns at once. A request for a different file, or for the default store, rebinds
 * prefs for everyone who holds the instance. Writes commit synchronously.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    /**
     * Created eagerly, so the null check in getInstance only matters if this field is cleared
     * elsewhere.
     */
    private static PreferenceStore instance = new PreferenceStore();
    private SharedPreferences prefs = null;
    /**
     * Null means the default store, or that nothing named has been opened yet.
     */
    private static String lastFileName = null;

    public static PreferenceStore getInstance() {
        return getInstance(null);
    }

    /**
     * Example: after getInstance("a"), calling getInstance() gives fileName null and lastFileName
     * "a". The names differ, so the default preferences are opened and lastFileName becomes null.
     */
    public static PreferenceStore getInstance(String fileName) {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        boolean useDefStoreFile;
        // The early return applies only once prefs exist and at least one of the two names is
        // non-empty. The comparison passes true to compareStrings.
        if (!ValidationUtil.isNull(instance.prefs) && (!ValidationUtil.isEmpty(fileName) || !ValidationUtil
                .isEmpty(lastFileName))) {
            if (ValidationUtil.compareStrings(fileName, lastFileName, true)) {
                return instance;
            }
            useDefStoreFile = ValidationUtil.isEmpty(fileName);
        } else {
            useDefStoreFile = ValidationUtil.isEmpty(fileName);
        }


        // Both branches replace prefs, so references held by callers see the newly bound store
        // from now on.
        if (useDefStoreFile) {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
            lastFileName = null;
        } else {
            instance.prefs = getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
            lastFileName = fileName;
        }

        return instance;
    }

    private static Context getAppContext() {
        return ActivityHelper.getGlobalApplicationContext();
    }


    public String getString(String keyName, String def) {
        return prefs.getString(keyName, def);
    }

    public String getStringOrEmpty(String keyName) {
        return prefs.getString(keyName, "");
    }

    /**
     * commit() writes synchronously, and each put opens its own editor.
     */
    public void putString(String key, String v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, v);
        editor.commit();
    }

    public void putInt(String key, int v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, v);
        editor.commit();
    }

    public void putLong(String key, long v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, v);
        editor.commit();
    }

}
