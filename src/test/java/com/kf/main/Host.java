/*
 * Gives Robolectric tests the parts of a device that the app's code leans on. It starts a backend
 * server on a fixed port over one temp state directory. It waits by idling the main looper in 50
 * ms steps while real time passes for the app's own threads, and it launches the activities the
 * app asked for. It also installs a launchable package in the shadow package manager, drives a
 * swipe, and reads or draws what an activity shows. All members are static, and runUntil is the
 * waiting step that startNext and swipeLeft build on.
 */
package com.kf.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kf.main.handler.DownHandler;
import com.kf.stub.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: time passes on the main looper while the app's own
 * threads work, and an activity that the app asks the system for is started.
 */
public class Host {
	/**
	 * Made on the first backend call and kept for the JVM's life, so every later call hands
	 * BackendServer.start the same state directory.
	 */
	private static File backendState;

	/** The backend stand-in on the port that base_http names, started once; its users live until the JVM ends. */
	public static BackendServer backend() throws IOException {
		// Only the first call creates the directory; later calls skip this and reuse it.
		if (backendState == null) {
			backendState = Files.createTempDirectory("backend-state").toFile();
		}
		// The data directory is relative to the working directory of the test run, so tests must
		// run from the project root.
		return BackendServer.start(18080, new File("stubs/backend/data"), backendState);
	}

	/** Runs the main looper until the condition holds or the time is up; tells whether it held. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		// The deadline is in wall-clock time, not looper time, because idleFor below moves the
		// looper's clock on its own.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Each round moves the looper's clock 50 ms and runs what falls due, then sleeps 10 ms
			// so background threads progress; with timeoutMs 500 that is at most about 50 rounds,
			// about 2.5 s of looper time. A condition already true returns at once with no idling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/** Starts the next activity that the app asked for, as the system would; null when none comes in time. */
	public static Activity startNext(long timeoutMs) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
		// array slot; a lambda can only write captured state through such a holder.
		runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
		return next[0] == null ? null : start(next[0]);
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			// The intent must name its component explicitly, and that class must be on the test
			// classpath.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through create, start, resume and becoming visible before
			// it is returned.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A tick of the app's download loop, and what it sets off on the main looper. */
	public static void tick() {
		// Idling right after the tick lets the receivers and handlers it set off run before this
		// returns.
		DownHandler.sendBrocadcastReceive();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part of an install: the package manager knows a game with a launcher activity. */
	public static ComponentName installGame(String packageName, String label, String versionName) {
		PackageInfo game = new PackageInfo();
		game.packageName = packageName;
		game.versionName = versionName;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = packageName;
		game.applicationInfo.nonLocalizedLabel = label;
		// The source path has the shape of an installed APK's, built from the package name.
		game.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(game);
		// The launcher component is the package name plus ".Main", for example
		// com.kfgame.tank.Main, so tests can later remove it by that same name.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		// A MAIN action with a LAUNCHER category lets queries for launchable activities find the
		// game.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		return main;
	}

	/** A finger swipes the view from right to left. */
	public static void swipeLeft(View view) {
		// At mid height, the finger goes from 90% to 10% of the width over 100 ms. On a 480-wide
		// view, x runs 432, then moves at 20 ms steps to 336, 240, 144 and 48, and lifts at 48.
		long t = SystemClock.uptimeMillis();
		float w = view.getWidth(), y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.2f), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// The condition never holds, so this lets 500 ms pass on the looper for the scroll and its
		// posted work to settle.
		runUntil(() -> false, 500);
	}

	/** The texts that the screen shows, one a line. */
	public static String texts(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view returns before its children are visited, so nothing under it is collected.
		if (!view.isShown()) {
			return;
		}
		// Texts come out depth-first in child order, and an empty text adds no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the screen, as a 480x800 device shows it, into a PNG; gives the drawing. */
	public static Bitmap screenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Exact specs force 480x800 whatever display Robolectric is set to, and measure and layout
		// must come before draw or the views have no size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Creates the folder first, so the PNG can go to a path not made yet.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}
}
