/*
 * Starts NetStateService with the application context so network-driven download handling runs.
 */
package com.kf.main.handler;

import android.content.Intent;

import com.kf.main.ui.BaseApp;

public class NetStateHandler {

	public static void init() {
		Intent intent = new Intent(BaseApp.AppContext, NetStateService.class);
		BaseApp.AppContext.startService(intent);
	}

}
