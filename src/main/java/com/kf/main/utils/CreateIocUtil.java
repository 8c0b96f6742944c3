/*
 * Builds a launch intent for a class in the app and broadcasts the launcher's install-shortcut
 * request with the given label and icon resource; it does nothing at all on builds whose display
 * string carries either marker tested first.
 */
package com.kf.main.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

/**
 * Asks the launcher for a shortcut to one of the app's screens, as PhoneUtil.createShortCut does
 * for the app itself.
 */
public class CreateIocUtil {

	/**
	 * @param relativeClassName the screen's class below the app's package, such as "ui.GameLiteActivity"
	 */
	public static void addAction(String name, String relativeClassName, Context context, int iconResId) {
		if (Build.DISPLAY.indexOf("MIUI") > -1
				|| Build.DISPLAY.indexOf("mione") > -1) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The app's package name serves as both the component's package and the class prefix: with
		// package com.kf.main, "ui.GameLiteActivity" gives com.kf.main.ui.GameLiteActivity.
		intent.setClassName(context.getPackageName(), context.getPackageName() + "." + relativeClassName);

		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// duplicate=false asks the launcher not to add a second icon when one with this name
		// exists.
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResId);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		context.sendBroadcast(shortcutintent);
	}
}
