/*
 * Drives the Lite game screen under Robolectric against the local backend. Each test reaches the
 * screen through the shortcut the app broadcasts. It then polls a grid with download ticks until a
 * cell shows the wanted state, and checks which activity or service the app asked for. Host
 * supplies the looper waiting, installs and activity starts. DRAGON's saved download state is
 * deleted before and after each test, so a download begun in one test does not show in the next.
 */
package com.kf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.PackageInfo;
import com.kf.main.handler.DownHandler;
import com.kf.main.handler.NetStateService;
import com.kf.main.receiver.InstalledReceiver;
import com.kf.main.thread.PullThread;
import com.kf.main.ui.GameLiteActivity;
import com.kf.main.ui.GameManagerActivityGroup;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.ui.WelcomeActivity;
import com.kf.main.utils.component.cosinglethreadapi.SingleThreadDownService;
import com.kf.main.utils.component.cosinglethreadapi.SingleThreadDownSvc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class LiteTest {
	/**
	 * DRAGON appears on the screen without being installed, so its cell comes from the backend's
	 * list; TANK and FARM appear only once installed here.
	 */
	private static final String DRAGON = "com.kfgame.dragon", TANK = "com.kfgame.tank", FARM = "com.kfgame.farm";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clean() throws Exception {
		// The backend must be up before the screen loads, since the screen's loads and the
		// download read from it.
		Host.backend();
		DownStateData.deleteDownState(DRAGON);
	}

	@After
	public void cleanAfter() {
		DownStateData.deleteDownState(DRAGON);
	}

	/** Starts the Lite screen from the intent that the app put in its INSTALL_SHORTCUT broadcast. */
	private GameLiteActivity open() {
		// Looks through every broadcast sent so far, so the app must already have sent the
		// shortcut. The action is tested first, so broadcasts that carry no shortcut extra never
		// reach the null target.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())
					&& target.getComponent().getClassName().equals(GameLiteActivity.class.getName())) {
				return (GameLiteActivity) Host.start(target);
			}
		}
		throw new AssertionError("no shortcut to the Lite screen");
	}

	/** Installs a launchable package, as the system would. */
	private void install(String pkg, String label) {
		Host.installGame(pkg, label, "1.0");
	}

	private static GridView grid(GameLiteActivity lite, int page) {
		// Both pages use the same grid id, so the lookup starts from the parent of a view known to
		// be on the page. That view is the clock progress for page 0 and the end-running button
		// for page 1.
		int inPage = page == 0 ? R.id.clock_progress_id : R.id.btnLiteEndRunning;
		return (GridView) ((View) lite.findViewById(inPage).getParent()).findViewById(R.id.games_lite_cont_grid);
	}

	/** The shown cell with that title, or null. */
	private static View cell(GridView grid, String title) {
		// A grid that is not shown yields no cell, and only its current child views are scanned.
		for (int i = 0; grid.isShown() && i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.lite_tvRow)).getText().toString().equals(title)) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	/** Sends download ticks, as DownHandler does each second, until the page shows the cell as wanted. */
	private static View tickUntil(GameLiteActivity lite, int page, String title, Predicate<View> shown) {
		View[] found = new View[1];
		// Each poll sends a tick and then looks for the cell. The last cell seen is kept, so on a
		// timeout the asserts below fail with the title as the message.
		Host.runUntil(() -> {
			DownHandler.sendBrocadcastReceive();
			return (found[0] = cell(grid(lite, page), title)) != null && shown.test(found[0]);
		}, 15000);
		assertNotNull(title, found[0]);
		assertTrue(title, shown.test(found[0]));
		return found[0];
	}

	private static View tickUntil(GameLiteActivity lite, String title) {
		// Any shown cell with the title will do.
		return tickUntil(lite, 0, title, cell -> true);
	}

	private static String stateText(View cell) {
		// Null means the cell's state container is not visible, so the cell shows no download
		// state.
		return cell.findViewById(R.id.down_state).getVisibility() == View.VISIBLE
				? ((TextView) cell.findViewById(R.id.down_state_text)).getText().toString() : null;
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void loadsItself300msAfterOpening() {
		GameLiteActivity lite = open();
		// After 250 ms of looper time, nothing has started a service and the clock progress still
		// shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(View.VISIBLE, lite.findViewById(R.id.clock_progress_id).getVisibility());
		// Once the load is done, the clock progress is gone and the network state service has been
		// started.
		assertTrue(Host.runUntil(() -> lite.findViewById(R.id.clock_progress_id).getVisibility() == View.GONE, 15000));
		assertEquals(NetStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void managerTileOpensTheManagerOnDownloadsWhenOneRuns() {
		GameLiteActivity lite = open();
		String manage = lite.getString(R.string.game_lite_manage);
		// With no download running, the tile opens the manager, and its intent's extras are not
		// checked.
		tickUntil(lite, manage).findViewById(R.id.lite_ivRow).performClick();
		assertEquals(GameManagerActivityGroup.class.getName(), nextActivity().getComponent().getClassName());

		// The download needs DRAGON's server entry, which the screen's load fills in on another
		// thread.
		Host.runUntil(() -> GameServerData.getGameServerListByPackageName(DRAGON) != null, 15000);
		DownHandler.startDown(GameServerData.getGameServerListByPackageName(DRAGON));
		tickUntil(lite, manage).findViewById(R.id.lite_ivRow).performClick();
		Intent manager = nextActivity();
		assertEquals(GameManagerActivityGroup.class.getName(), manager.getComponent().getClassName());
		// With a download running, the manager opens on view 2; -1 would mean the extra is
		// missing.
		assertEquals(2, manager.getIntExtra("viewIndex", -1));
	}

	@Test
	public void hotGameDownloadsInstallsAndRunsShowingItsState() {
		install(TANK, "坦克风暴");
		// The download service code is given the application context before the download starts.
		SingleThreadDownSvc.setContext(app);
		GameLiteActivity lite = open();
		View dragon = tickUntil(lite, 0, "龙城霸业", cell -> stateText(cell) == null);
		assertEquals(3, PackageInfoData.getRecomDataList().size());
		dragon.findViewById(R.id.lite_ivUrlRow).performClick();
		// A tapped hot game shows " 0%", with its leading space, once its download is queued.
		tickUntil(lite, 0, "龙城霸业", cell -> " 0%".equals(stateText(cell)));

		Intent down;
		// Services started earlier, such as the network state one, are passed over until the
		// download service's intent comes up.
		while (!(down = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(SingleThreadDownService.class.getName())) {
		}
		// Robolectric does not run started services, so the download service is built and given
		// its start command by hand.
		Robolectric.buildService(SingleThreadDownService.class, down).create().startCommand(0, 1);
		tickUntil(lite, 0, "龙城霸业", cell -> "安装".equals(stateText(cell))).findViewById(R.id.lite_ivUrlRow).performClick();
		// In the install state, a tap asks the system to open the package archive by its APK MIME
		// type.
		assertEquals("application/vnd.android.package-archive", nextActivity().getType());

		install(DRAGON, "龙城霸业");
		// The receiver is called directly with a package URI, as the system's package-added
		// broadcast would call it.
		new InstalledReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DRAGON)));
		tickUntil(lite, 0, "龙城霸业", cell -> stateText(cell) == null).findViewById(R.id.lite_ivUrlRow).performClick();
		assertEquals(DRAGON, nextActivity().getComponent().getPackageName());
	}

	@Test
	public void installedKnownGamesLaunchAndTheLastLaunchedComesFirst() {
		install(TANK, "坦克风暴");
		install(FARM, "开心农庄");
		GameLiteActivity lite = open();
		// Before any launch, TANK's cell comes before FARM's.
		View tank = tickUntil(lite, "坦克风暴"), farm = tickUntil(lite, "开心农庄");
		assertTrue(grid(lite, 0).indexOfChild(tank) < grid(lite, 0).indexOfChild(farm));
		farm.findViewById(R.id.lite_ivRow).performClick();
		assertEquals(FARM, nextActivity().getComponent().getPackageName());
		// The launch time is kept in the packageInfoSort preferences, keyed by package name, so
		// the value is above zero after a launch.
		assertTrue(app.getSharedPreferences("packageInfoSort", 0).getLong(FARM, 0) > 0);

		// After the launch, ticks go on until FARM has moved ahead of TANK.
		tickUntil(lite, 0, "开心农庄", cell -> grid(lite, 0).indexOfChild(cell) < grid(lite, 0).indexOfChild(cell(grid(lite, 0), "坦克风暴")));

		// a game whose name starts a hot game's is listed too; the backend's list names it, added on
		// the request thread after the screen's loads
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The entry is added on the pull thread's own handler, the thread that fills the list.
		// com.kfgame.drag is a prefix of DRAGON's name.
		PullThread.CurrentInstance.getPullHandler().post(() -> PackageInfoData.getPackageInfoList().add(new PackageInfo("com.kfgame.drag")));
		install("com.kfgame.drag", "小龙");
		assertTrue(Host.runUntil(() -> PackageInfoData.getPackageInfoList().stream().anyMatch(p -> p.getPackageName().equals("com.kfgame.drag")), 5000));
		// Refresh redraws the grid so it picks up the new entry.
		lite.findViewById(R.id.games_lite_cont_ref).performClick();
		tickUntil(lite, "小龙");
		// a game removed since the grid was drawn: its tap starts nothing
		View removed = cell(grid(lite, 0), "坦克风暴");
		// Both the activity and the package are removed, so the already drawn cell points at a
		// game that no longer exists.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(TANK, TANK + ".Main"));
		shadowOf(app.getPackageManager()).removePackage(TANK);
		removed.findViewById(R.id.lite_ivRow).performClick();
		assertNull(nextActivity());
	}

	@Test
	public void addGamesTileOpensHome() {
		GameLiteActivity lite = open();
		tickUntil(lite, lite.getString(R.string.game_lite_add)).findViewById(R.id.lite_ivRow).performClick();
		assertEquals(HomeActivityGroup.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void runningGamesAndMemoryAndEndingThem() throws Exception {
		install(TANK, "坦克风暴");
		install(FARM, "开心农庄");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo tank = new ActivityManager.RunningAppProcessInfo(TANK, 2, null);
		ActivityManager.RunningAppProcessInfo farm = new ActivityManager.RunningAppProcessInfo(FARM, 3, null);
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null), tank, farm));
		long total;
		// The first line of the host's /proc/meminfo gives total memory in kB, which times 1024 is
		// bytes; this needs a Linux host. With a quarter of it available, the screen shows 75% in
		// use.
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			total = Long.valueOf(meminfo.readLine().split("\\s+")[1]) * 1024;
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = total / 4;
		shadowOf(am).setMemoryInfo(memory);

		// Built directly, not through the shortcut, since this test needs the controller to stop
		// the screen later.
		ActivityController<GameLiteActivity> controller = Robolectric.buildActivity(GameLiteActivity.class).setup();
		GameLiteActivity lite = controller.get();
		TextView used = (TextView) lite.findViewById(R.id.lite_running_memroy_2);
		// Page 1 lists running games; ticks go on until the memory text reads 75%.
		tickUntil(lite, 1, "坦克风暴", cell -> used.getText().toString().equals("内存占用:75%")).findViewById(R.id.lite_ivRow).performClick();
		// The shadow records the package last passed to killBackgroundProcesses, so this shows the
		// tap ended TANK.
		assertEquals(TANK, shadowOf(am).getBackgroundPackage());
		// of the three bars, the one for 51-80% shows
		ProgressBar[] bars = { lite.findViewById(R.id.progressBar1), lite.findViewById(R.id.progressBar1_1), lite.findViewById(R.id.progressBar1_2) };
		// 75% falls in the 51-80% band, so only the middle bar shows.
		assertTrue(Host.runUntil(() -> bars[1].getVisibility() == View.VISIBLE, 3000));
		assertEquals(View.GONE, bars[0].getVisibility());
		assertEquals(View.GONE, bars[2].getVisibility());
		lite.findViewById(R.id.btnLiteEndRunning).performClick();
		// Ending all running games kills TANK and then FARM, so FARM is recorded last.
		assertEquals(FARM, shadowOf(am).getBackgroundPackage());
		// the bars' count-down stops with the screen
		controller.pause().stop().destroy();
		// After destroy, the bar's progress must not move over 300 ms of waiting.
		int left = bars[1].getProgress();
		Host.runUntil(() -> false, 300);
		assertEquals(left, bars[1].getProgress());
	}

	@Test
	public void aTouchOnThePagesClosesTheLongPressPopup() {
		GameLiteActivity lite = open();
		View dragon = tickUntil(lite, "龙城霸业");
		GridView grid = grid(lite, 0);
		// The long-click listener is called directly with DRAGON's child position, as a long press
		// on its icon would call it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, dragon.findViewById(R.id.lite_ivUrlRow), grid.indexOfChild(dragon), 0);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// A swipe across the pages view must close the popup.
		Host.swipeLeft(lite.findViewById(R.id.guidePages));
		assertFalse(pop.isShowing());
	}

	@Test
	public void refreshRedrawsTheGridWithALoadingToast() {
		GameLiteActivity lite = open();
		// The adapter is compared by identity, because refresh sets a new adapter rather than
		// updating the old one.
		Object before = grid(lite, 0).getAdapter();
		lite.findViewById(R.id.games_lite_cont_ref).performClick();
		// The loading toast has a custom layout whose first child is an image.
		LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
		assertTrue(toast.getChildAt(0) instanceof ImageView);
		assertNotSame(before, grid(lite, 0).getAdapter());
	}

	@Test
	public void closeFinishes() {
		GameLiteActivity lite = open();
		lite.findViewById(R.id.games_lite_cont_close).performClick();
		// Close finishes the screen without starting anything.
		assertTrue(lite.isFinishing());
	}

	@Test
	public void iconOpensWelcomeAndFinishes() {
		GameLiteActivity lite = open();
		lite.findViewById(R.id.games_lite_cont_icon).performClick();
		// The icon starts the welcome screen and also finishes the Lite screen.
		assertEquals(WelcomeActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(lite.isFinishing());
	}
}
