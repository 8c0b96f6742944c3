/*
 * Finds the launcher activity by asking the package manager which activity in this package answers
 * MAIN with the LAUNCHER category, starts it once the backend is up, then keeps taking each screen
 * the app starts next until none arrives within the wait; the last screen reached is the one
 * printed and drawn.
 */
package com.kf.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): the backend stand-in first, then Android's part, in Robolectric.
 * It starts the launcher activity that the manifest names, follows the screens that the app moves
 * on to, then prints the one it shows, with its texts, and draws it into target/start.png. Not run
 * by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.backend();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity screen = Host.start(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
		// The wait comes from the start.wait system property, 15000 ms by default, and the final
		// screen is known only once a full wait passes with nothing new.
		for (Activity next; (next = Host.startNext(Long.getLong("start.wait", 15000))) != null;) {
			screen = next;
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println(Host.texts(screen));
		Host.screenshot(screen, new File("target/start.png"));
		System.out.println("Drawn: target/start.png");
	}
}
