/*
 * Reads and writes the app's one SharedPreferences file.
 */
package com.brinevan.runmachine.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置
 */
public class PreferencesUtils {
	/**
	 * Every accessor reads and writes this one file in private mode, so all keys share one
	 * namespace across the app.
	 */
	private static final String PREFERENCE_NAME = "runmachine";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously before it returns, so a read straight after sees the new
		// value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** 没有时返回null */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/** 没有时返回0 */
	public static int getInt(Context context, String key) {
		// An absent key and a stored 0 both read back as 0.
		return getPreferences(context).getInt(key, 0);
	}
}
