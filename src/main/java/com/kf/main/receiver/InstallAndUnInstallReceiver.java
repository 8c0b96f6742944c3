/*
 * Lets a screen register one receiver for package add and remove broadcasts and drop it later; the
 * static map ties each Context to its receiver, so a second register for the same context does
 * nothing and unregister finds the instance to remove.
 */
package com.kf.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.utils.AppPackageInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Hears games installed and removed while a screen that lists them is open: an install leaves the
 * "new" mark on the game, and both have the installed list read again.
 */
public class InstallAndUnInstallReceiver extends BroadcastReceiver {
	/**
	 * The map holds its contexts strongly until unregisterReceiver runs, so every register needs a
	 * matching unregister.
	 */
	private static final Map<Context, InstallAndUnInstallReceiver> receivers = new HashMap<Context, InstallAndUnInstallReceiver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			// The data URI has the form package:<name>, and its scheme-specific part is the bare
			// package name.
			AppPackageInfoUtil.saveNewInstalled(intent.getData().getSchemeSpecificPart());
		}
		PackageInfoData.isRunning = 1;
	}

	public static void registerReceiver(Context context) {
		if (receivers.containsKey(context)) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI; without this scheme the filter would match none
		// of them.
		filter.addDataScheme("package");
		InstallAndUnInstallReceiver receiver = new InstallAndUnInstallReceiver();
		context.registerReceiver(receiver, filter);
		receivers.put(context, receiver);
	}

	public static void unregisterReceiver(Context context) {
		InstallAndUnInstallReceiver receiver = receivers.remove(context);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
