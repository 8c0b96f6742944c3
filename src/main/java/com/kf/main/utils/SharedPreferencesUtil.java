/*
 * Reads and writes ints and booleans in one private preferences file; each call looks the file up
 * again, and every write is committed before the setter returns.
 */
package com.kf.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kf.main.ui.BaseApp;

/**
 * The app's settings, kept in one preferences file. A null context (no screen open, as when an
 * alarm fires) falls back to the application's.
 */
public class SharedPreferencesUtil {
	private static final String NAME = "kfsettings";

	private static SharedPreferences getPreferences(Context context) {
		return (context == null ? BaseApp.AppContext : context).getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defValue) {
		// A key stored with another type makes the getter throw ClassCastException rather than
		// return the default.
		return getPreferences(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		// commit writes synchronously; its boolean result is dropped, so a failed write goes
		// unseen.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
