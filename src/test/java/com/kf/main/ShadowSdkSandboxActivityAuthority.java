/*
 * Robolectric shadow that makes the sandbox-activity check answer false for every intent. It is
 * bound by class name, with isInAndroidSdk false, because that class is outside the public SDK.
 */
package com.kf.main;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: on SDK 35 an ActivityGroup's children start through a check that Robolectric can't
 * answer; no activity of this app is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
