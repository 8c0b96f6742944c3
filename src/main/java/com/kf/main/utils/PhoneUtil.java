/*
 * Wraps device queries and actions through Android system services and intents: screen size, Wi-Fi
 * and general connectivity, launcher shortcut install and removal by broadcast, orientation
 * matching, and starting a package's launch activity, the home screen or the package installer.
 * Queries use the application-wide BaseApp.AppContext, while startActivity and orientation calls
 * go through BaseActivity.currentActivity, so those need a current activity. createShortCut calls
 * delShortCut first, and both build the same target intent so the launcher can match the shortcut
 * being removed.
 */
package com.kf.main.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.kf.main.R;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.BaseApp;
import com.kf.main.ui.WelcomeActivity;

import java.util.List;

public class PhoneUtil {
	/**
	 * 获取屏幕宽度，单位是PX
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		Display display = ((WindowManager) BaseApp.AppContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	public static int getScreenHeight() {
		Display display = ((WindowManager) BaseApp.AppContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * WiFi是否已连接
	 * 
	 * @return
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) BaseApp.AppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi NetworkInfo counts as not connected.
		return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
	}

	public static boolean isConnectionNet() {
		ConnectivityManager cManager = (ConnectivityManager) BaseApp.AppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// No active network at all gives false.
		return info != null && info.isAvailable();
	}

	public static void createShortCut() {

		// Builds whose display string contains MIUI or mione get no shortcut broadcast;
		// delShortCut applies the same test.
		if (Build.DISPLAY.indexOf("MIUI") > -1
				|| Build.DISPLAY.indexOf("mione") > -1) {
			return;
		}
		// Removing first keeps a repeated call from leaving two icons.
		delShortCut();
		// Component, action and category must match those in delShortCut, or the uninstall
		// broadcast would not find this shortcut.
		Intent intent = new Intent(BaseApp.AppContext, WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		shortcutintent.putExtra("duplicate", false);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				BaseApp.AppContext.getString(R.string.app_name));

		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				BaseApp.AppContext, R.drawable.ic_launcher);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		BaseApp.AppContext.sendBroadcast(shortcutintent);
	}

	public static void delShortCut() {
		if (Build.DISPLAY.indexOf("MIUI") > -1
				|| Build.DISPLAY.indexOf("mione") > -1) {
			return;
		}
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");

		Intent intent = new Intent(BaseApp.AppContext, WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				BaseApp.AppContext.getString(R.string.app_name));

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		BaseApp.AppContext.sendBroadcast(shortcut);
	}

	public static boolean isCurrentOrientation(String org) {
		if (org != null) {
			// Matching is case-sensitive: "sensorPortrait" lacks the lowercase word portrait and
			// counts as landscape.
			org = org.contains("portrait") ? "portrait" : "landscape";
			int orientation = org.equals("portrait") ? Configuration.ORIENTATION_PORTRAIT
					: Configuration.ORIENTATION_LANDSCAPE;
			int currentOrientation = BaseActivity.currentActivity
					.getResources().getConfiguration().orientation;

			if (currentOrientation == orientation)
				return true;

			return false;
		}
		// No requested orientation means any current one matches.
		return true;
	}

	/**
	 * 根据包名获取启动游戏的Intent
	 * 
	 * @param packageName
	 * @return
	 */
	public static Intent getlaunchIntent(String packageName) {
		Intent mLaunchIntent = null;
		if (TextUtils.isEmpty(packageName)) {
			return mLaunchIntent;
		}
		mLaunchIntent = BaseApp.AppContext.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		boolean enabled = false;
		// An installed package can still yield an intent no activity resolves; only one with at
		// least one match is returned, otherwise null, which launchGame ignores.
		if (mLaunchIntent != null) {
			List<ResolveInfo> list = BaseApp.AppContext.getPackageManager()
					.queryIntentActivities(mLaunchIntent, 0);
			enabled = list != null && list.size() > 0;
		}
		if (!enabled) {
			mLaunchIntent = null;
		}
		return mLaunchIntent;
	}

	/**
	 * 回到主屏幕
	 */
	public static void goToHomeScreen() {
		try {
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			BaseActivity.currentActivity.startActivity(mHomeIntent);
		} catch (Exception ex) {
			// Fallback when the home intent could not be started: targets the stock launcher
			// component explicitly, and a second failure is dropped silently.
			try {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
				mHomeIntent.putExtra("GOHOME", "GOHOME");

				int flag = Intent.FLAG_ACTIVITY_NEW_TASK

				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
				mHomeIntent.addFlags(flag);

				mHomeIntent.setClassName("com.android.launcher",
						"com.android.launcher.HomeScreen");
				BaseActivity.currentActivity.startActivity(mHomeIntent);
			} catch (Exception e) {

			}

		}
	}

	public static void launchGame(String packageName) {
		Intent intent = getlaunchIntent(packageName);
		if (intent != null) {
			BaseActivity.currentActivity.startActivity(intent);
		}
	}

	public static void installAPK(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		BaseActivity.currentActivity.startActivity(intent);
	}

	public static boolean hasShortcut(String dataNameForCreateIco,
			Context context) {
		return true;
	}
}
