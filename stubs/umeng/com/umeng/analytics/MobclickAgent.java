/*
 * All bodies are empty; UMeng's agent records and uploads usage data.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for UMeng's analytics agent, a service that can't be had here: it keeps the calls the
 * app makes and sends nothing anywhere.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
