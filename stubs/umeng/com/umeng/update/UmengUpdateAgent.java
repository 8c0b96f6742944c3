package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for UMeng's app-update service, which can't be had here: it asks no server and so finds
 * no update.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Empty here; UMeng's queries its update server.
	 */
	public static void update(Context context) {
	}
}
