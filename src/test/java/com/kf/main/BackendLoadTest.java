/*
 * Robolectric tests that run the app against the BackendServer returned by Host.backend(). They
 * cover the welcome screen's start-up load and its single start report, the bundled game list
 * versus the saved copy, the package list kept for offline use, the error dialog when the server
 * is down, a database round trip of one game, and the part-by-part version comparison that decides
 * updates. The data lives in static holders such as GameServerData and PackageInfoData. Within
 * each test, the order of fetch, clear and reload calls decides which copy a later read sees.
 */
package com.kf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.net.GameServerAndActivityService;
import com.kf.main.net.PackageInfoService;
import com.kf.main.utils.component.cosqlite.AnnotionSQLiteSvc;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.ui.WelcomeActivity;
import com.kf.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendLoadTest {
	/**
	 * Reassigned in the stopped-server test's finally block, so afterwards the field again holds
	 * what Host.backend() returns.
	 */
	private BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = Host.backend();
	}

	/**
	 * Maps games to package names in input order, so a test can check membership with contains.
	 */
	private static List<String> packages(List<GameServer> games) {
		List<String> names = new ArrayList<String>();
		for (GameServer game : games) {
			names.add(game.getPackageName());
		}
		return names;
	}

	@Test
	public void startLoadsTheStandInsFeedAndReportsOnce() {
		// Read before the welcome screen starts, so the check below expects exactly one more
		// report whatever earlier tests sent.
		int reports = backend.startReports();
		Robolectric.buildActivity(WelcomeActivity.class).setup();

		// A one-element array because the lambda cannot assign a local; each poll stores the
		// started intent so it can be checked after the wait.
		Intent[] next = new Intent[1];
		assertTrue(Host.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000));
		assertEquals(HomeActivityGroup.class.getName(), next[0].getComponent().getClassName());
		// The report count and the game list are read only after isFrist reaches 0.
		assertTrue(Host.runUntil(() -> BaseActivity.isFrist == 0, 15000));
		assertEquals(reports + 1, backend.startReports());
		assertTrue(packages(GameServerData.getGameServerList()).contains("com.kfgame.kingdom"));
		int[] types = new int[4];
		for (GameServer game : GameServerData.getGameServerList()) {
			// getType() - 101 indexes the four counters, so every type must lie in 101..104; any
			// other type throws ArrayIndexOutOfBoundsException and fails the test. For example, a
			// type 104 game increments types[3], which must reach at least 3.
			types[game.getType() - 101]++;
		}
		assertTrue(types[0] > 0 && types[1] > 0 && types[2] > 0 && types[3] >= 3);

		// the report goes out once a process
		GameServerAndActivityService.singleInstance().sendMsgToServer();
		assertEquals(reports + 1, backend.startReports());
	}

	@Test
	public void bundledFeedAtFirstStartThenTheSavedCopy() throws Exception {
		// Only onCreate runs; the loads below are called directly.
		Robolectric.buildActivity(WelcomeActivity.class).create();
		GameServerAndActivityService service = GameServerAndActivityService.singleInstance();

		// the bundled copy is older than the stand-in's: it has dragon at 1.0.1, the stand-in 1.0.2
		service.doGetAllGameServerAndActivityList();
		assertEquals("1.0.1", GameServerData.getGameServerListByPackageName("com.kfgame.dragon").getServerversion());

		// Fetching to local saves the server's copy. Emptying the in-memory list then makes the
		// next load read that saved copy instead of the bundled one.
		service.doGetAllGameServerAndActivityListToLocal();
		GameServerData.setGameServerList(new ArrayList<GameServer>());
		service.doGetAllGameServerAndActivityList();
		assertEquals("1.0.2", GameServerData.getGameServerListByPackageName("com.kfgame.dragon").getServerversion());
	}

	@Test
	public void packageListFromTheStandInIsKeptForOffline() throws Exception {
		PackageInfoService.singleInstance().doGetAllPackageInfoList();
		assertEquals(5, PackageInfoData.getPackageInfoList().size());

		// After the in-memory list is emptied, the five packages must come back from local storage
		// with kingdom still fifth, so the saved order is kept.
		PackageInfoData.setPackageInfoList(new ArrayList<PackageInfo>());
		PackageInfoService.singleInstance().localGetAllPackageInfoList();
		List<PackageInfo> offline = PackageInfoData.getPackageInfoList();
		assertEquals(5, offline.size());
		assertEquals("com.kfgame.kingdom", offline.get(4).getPackageName());
	}

	@Test
	public void standInDownGivesTheScreenTheNetworkError() throws Exception {
		// With the server stopped, the welcome screen's load fails; the finally block takes
		// Host.backend() again for the field and later tests.
		backend.stop();
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
			assertEquals(welcome.getString(R.string.download_setting_set_net_ui),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			backend = Host.backend();
		}
	}

	@Test
	public void feedGameKeepsGiftAppIdAndServerVersionInTheDatabaseAndIsFoundInASet() throws Exception {
		GameServerAndActivityService.singleInstance().doGetAllGameServerAndActivityListToLocal();
		GameServer dragon = GameServerData.getGameServerListByPackageName("com.kfgame.dragon");
		// The new id tags this row so it can be picked out of loadAll below.
		dragon.setGameServerId("saved-dragon");
		AnnotionSQLiteSvc.insert(dragon);
		GameServer loaded = null;
		// The loop keeps the last row with that id. If none matches, loaded stays null and the
		// next assertion throws NullPointerException.
		for (GameServer each : AnnotionSQLiteSvc.loadAll(GameServer.class)) {
			loaded = "saved-dragon".equals(each.getGameServerId()) ? each : loaded;
		}
		assertEquals(2, loaded.getContGift());
		assertEquals(1001, loaded.getAppId());
		assertEquals("1.0.2", loaded.getServerversion());
		// The loaded row is a different object from dragon, so finding it in a HashSet holding
		// dragon needs equals and hashCode to agree on the two.
		assertTrue(new HashSet<GameServer>(Arrays.asList(dragon)).contains(loaded));
	}

	@Test
	public void updatesComparedPartByPart() throws Exception {
		GameServerAndActivityService.singleInstance().doGetAllGameServerAndActivityListToLocal();
		// Versions are compared part by part as numbers. For tank, 1.2.10 against 1.3.5 differs at
		// the second part, 2 < 3, so it is an update. For kingdom, 1.10 against 1.8.0 gives 10 >
		// 8, so it is not, although a plain string comparison would rank "1.10" below "1.8.0".
		Host.installGame("com.kfgame.tank", "tank", "1.2.10"); // the stand-in has 1.3.5
		Host.installGame("com.kfgame.kingdom", "kingdom", "1.10"); // the stand-in has 1.8.0
		PackageInfoData.setPackageInfoList(new ArrayList<PackageInfo>(Arrays.asList(
				new PackageInfo("com.kfgame.tank"), new PackageInfo("com.kfgame.kingdom"))));
		// Called before the update list is read, so the comparison sees the games just installed.
		PackageInfoData.getAllLocalPackageInfoList();
		List<PackageInfo> updates = PackageInfoData.getLocalUpdatePackageInfoList();
		assertEquals(1, updates.size());
		assertEquals("com.kfgame.tank", updates.get(0).getPackageName());
	}
}
