/*
 * Writes debug lines under the tag "kf" unless a tag is given; String.valueOf logs a null message
 * as "null" instead of passing null to Log.d.
 */
package com.kf.main.utils.component.log;

import android.util.Log;

/**
 * Debug log of the app, callable from any thread and from static initializers.
 */
public class COLog {
	private static final String TAG = "kf";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
