/*
 * Wraps SharedPreferences in two ways: static helpers open a named file in private mode on each
 * call, and a lazily built singleton serves typed getters and setters over the app's default
 * preferences. Every write uses commit, which writes to disk synchronously on the calling thread;
 * its success result is discarded here.
 */
package com.ixtanix.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferUtil {

    private SharedPreferences mPreferences;

    private static SharedPreferUtil sSharedPreferUtil;


    /**
     * The first caller's context fixes which default preferences the singleton uses; contexts
     * passed later are ignored. The method's own lock already serializes callers around the null
     * checks.
     */
    public static synchronized SharedPreferUtil getInstance(Context context) {
        if (sSharedPreferUtil == null) {
            synchronized (SharedPreferUtil.class) {
                if (sSharedPreferUtil == null) {
                    sSharedPreferUtil = new SharedPreferUtil();
                    sSharedPreferUtil.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                }
            }
        }

        return sSharedPreferUtil;

    }

    /**
     * Looked up on each call; the framework returns the same file-backed instance for the same
     * name within the process.
     */
    public static SharedPreferences getSharedPreferences(Context context, String spFileName) {
        return context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
    }

    public static int readInt(Context context, String spFileName, String key, int def) {
        return getSharedPreferences(context, spFileName).getInt(key, def);
    }

    public static void write(Context context, String spFileName, String key, int value) {
        getSharedPreferences(context, spFileName).edit().putInt(key, value).commit();
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public void setPrefString(final String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String getPrefString(final String key, String de) {
        return mPreferences.getString(key, de);
    }

    /**
     * The getters without a default fall back to an empty string, false or 0 when the key is
     * absent.
     */
    public String getPrefString(final String key) {
        return mPreferences.getString(key, "");
    }

    public void setPrefBoolean(final String key, Boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getPrefBoolean(final String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getPrefBoolean(final String key, Boolean de) {
        return mPreferences.getBoolean(key, de);
    }

    public void setPrefLong(final String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public long getPrefLong(final String key) {
        return mPreferences.getLong(key, 0);
    }

    public long getPrefLong(final String key, long def) {
        return mPreferences.getLong(key, def);
    }

    public void setPrefFloat(final String key, float value) {
        mPreferences.edit().putFloat(key, value).commit();
    }

    public float getPrefFloat(final String key, float def) {
        return mPreferences.getFloat(key, def);
    }

    public void setPrefInt(final String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public float getPrefInt(final String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public void removePref(final String key) {
        mPreferences.edit().remove(key).commit();
    }

    /**
     * Removes every key in the default preferences file, including keys written by other code.
     */
    public void clearPref() {
        mPreferences.edit().clear().commit();
    }

    /**
     * Checks only the singleton's default preferences for the key.
     */
    public boolean hasKey(Context context, String key) {
        return mPreferences.contains(key);
    }
}
