/*
 * Robolectric start-up test. It builds and shows WelcomeActivity, then checks three things: the
 * app's database holds the GameServer and DownState tables; exactly two launcher install-shortcut
 * broadcasts were sent, one of them for GameLiteActivity; and the welcome screen shows the app
 * name.
 */
package com.kf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kf.main.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsWithDatabaseShortcutsAndWelcome() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		// the app's one database helper (a process keeps it, and so does this JVM)
		Method helper = Class.forName("com.kf.main.utils.component.cosqlite.CODBHelper").getMethod("singleInstance");
		// getMethod finds only public methods, but their class may not be public, so access is
		// opened before the call. The null receiver works because singleInstance is static.
		helper.setAccessible(true);
		SQLiteDatabase db = ((SQLiteOpenHelper) helper.invoke(null)).getReadableDatabase();
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('GameServer','DownState')", null);
		assertEquals(2, tables.getCount());
		tables.close();

		List<String> shortcuts = new ArrayList<String>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				// Each shortcut broadcast carries its target as a parcelable intent. A missing
				// extra or component throws here and fails the test.
				shortcuts.add(((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
			}
		}
		assertEquals(2, shortcuts.size());
		assertTrue(shortcuts.contains("com.kf.main.ui.GameLiteActivity"));
		assertTrue(Host.texts(welcome).contains(welcome.getString(R.string.app_name)));
	}
}
