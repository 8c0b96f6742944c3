/*
 * Robolectric tests of downloading, installing, updating and the game manager screens. Each test
 * starts the app on Wi-Fi through the welcome screen, then drives DownHandler or the screens'
 * buttons. The app's requests to SingleThreadDownService queue up as started services and run only
 * when reaches() hands them to a built service, so the test plays the system's part step by step.
 * endProcess drops queued requests and stops the service to act out a killed process, and
 * install() plays the package manager. Download states live in DownStateData and are wiped before
 * and after every test, so none carry between tests.
 */
package com.kf.main;

import static com.kf.main.datamanager.DownStateData.DOWNED;
import static com.kf.main.datamanager.DownStateData.DOWNING;
import static com.kf.main.datamanager.DownStateData.INTALLED;
import static com.kf.main.datamanager.DownStateData.PAUSE;
import static com.kf.main.datamanager.DownStateData.UNDOWN;
import static com.kf.main.datamanager.DownStateData.WAIT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kf.main.datamanager.DownSettingData;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.DownStateInterface;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.receiver.InstalledReceiver;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameManagerActivityGroup;
import com.kf.main.ui.GameManagerDownloadActivity;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.ui.GamesInstalledListPlazaActivity;
import com.kf.main.ui.GamesUpdateListPlazaActivity;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.ui.WelcomeActivity;
import com.kf.main.ui.adapter.GameManagerDownloadAdapter;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.cosqlite.AnnotionSQLiteSvc;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final String DRAGON = "com.kfgame.dragon", SWORD = "com.kfgame.sword", TANK = "com.kfgame.tank", FARM = "com.kfgame.farm";
	/**
	 * Any ACTION_VIEW start counts as the install request; the tests then check its data and MIME
	 * type.
	 */
	private static final Predicate<Intent> INSTALL = i -> Intent.ACTION_VIEW.equals(i.getAction());
	private Application app;

	@Before
	public void startApp() throws Exception {
		Host.backend();
		app = RuntimeEnvironment.getApplication();
		// The download service side gets the application as its context before anything is queued.
		SingleThreadDownSvc.setContext(app);
		// Runs before the welcome screen, so no download left by an earlier test is resumed at
		// start.
		noDownloads();
		network(ConnectivityManager.TYPE_WIFI);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertNotNull(started(HomeActivityGroup.class));
		assertTrue(Host.runUntil(() -> BaseActivity.isFrist == 0, 15000));
		// the games read from this device, none yet, replace an earlier test's
		assertTrue(Host.runUntil(() -> PackageInfoData.getLocalPackageInfoList().isEmpty(), 15000));
	}

	/** No downloads left over from another test, nor left to the next. */
	@After
	public void noDownloads() {
		// Pending requests are dropped first, so nothing restarts a download while its row is
		// being deleted.
		endProcess();
		// Each state value from 1 to 6 is listed in turn and all its rows deleted.
		for (int state = 1; state <= 6; state++) {
			for (DownState left : DownStateData.getDownStateListByOrderAndState(state)) {
				DownStateData.deleteDownState(left);
			}
		}
	}

	/** The network the device is on: TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	private void network(int type) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Indexed by the type constants themselves, TYPE_MOBILE being 0 and TYPE_WIFI 1, so two
		// slots cover both.
		NetworkInfo[] infos = new NetworkInfo[2];
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both networks exist, but only the chosen type is in the CONNECTED state. With type
			// -1 neither is, and no network is active.
			infos[t] = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t, 0, true,
					t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			shadowOf(cm).setNetworkInfo(t, infos[t]);
		}
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : infos[type]);
	}

	/** The next activity the app asked the system for that matches, skipping others; null if none comes in time. */
	private Intent started(Predicate<Intent> match, long ms) {
		Intent[] found = new Intent[1];
		Host.runUntil(() -> {
			// Every intent taken from the queue is consumed, so non-matching starts are skipped
			// for good and later calls see only newer ones.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (match.test(found[0] = next)) {
					return true;
				}
			}
			// Clears the last non-matching intent and returns false, so after a timeout the method
			// returns null rather than an intent that did not match.
			return (found[0] = null) != null;
		}, ms);
		return found[0];
	}

	private Intent started(Predicate<Intent> match) {
		return started(match, 15000);
	}

	private Intent started(Class<?> screen) {
		// Starts without a component, such as install requests, never match a screen.
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
	}

	/** The process ends: its download threads stop, and the requests it sent never run. */
	private void endProcess() {
		// Empties the queue of started services, so these requests never reach a service.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		Robolectric.buildService(SingleThreadDownService.class).create().destroy();
	}

	/** The host's part: the system runs SingleThreadDownService for each request the app sent. */
	private boolean reaches(String pkg, int state) {
		return Host.runUntil(() -> {
			// Each poll hands every queued SingleThreadDownService request to a new service
			// instance and drops other services. Downloads the app asked for therefore run only
			// while a test waits here.
			for (Intent request; (request = shadowOf(app).getNextStartedService()) != null;) {
				if (request.getComponent().getClassName().equals(SingleThreadDownService.class.getName())) {
					Robolectric.buildService(SingleThreadDownService.class, request).create().startCommand(0, 1);
				}
			}
			// Passes once the package has a state row holding the given state; gives up after 15
			// s.
			return DownStateData.getDownState(pkg) != null && state(pkg) == state;
		}, 15000);
	}

	/** The host's part of installing: the package manager knows the game, and the system tells the app. */
	private void install(String pkg, String version) throws Exception {
		// The game's name comes from the feed, so the package must be in the loaded game list.
		Host.installGame(pkg, game(pkg).getContName(), version);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		app.sendBroadcast(added);
		// Sent once as an ordinary broadcast and once addressed to InstalledReceiver, so
		// registered receivers and that class both get the notice; idling the main looper delivers
		// them.
		app.sendBroadcast(new Intent(added).setClass(app, InstalledReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks until the open screens have read this many installed games. */
	private static boolean installedRead(int count) {
		// Ticks between checks so open screens can reread the installed games; the extra tick
		// afterwards lets them show the final count.
		boolean read = Host.runUntil(() -> {
			tick();
			return PackageInfoData.getPackageInfoLists().size() == count;
		}, 15000);
		tick();
		return read;
	}

	private static void tick() {
		Host.tick();
	}

	private static int state(String pkg) {
		return DownStateData.getDownState(pkg).getState();
	}

	private static GameServer game(String pkg) {
		return GameServerData.getGameServerListByPackageName(pkg);
	}

	private static File file(String pkg) {
		// The file a download writes: its saved directory plus its file name.
		return new File(DownStateData.getDownState(pkg).getPath(), DownStateData.getDownState(pkg).getFileName());
	}

	private static byte[] apk(String name) throws Exception {
		// The expected bytes of a game's apk, read from the files the backend serves.
		return Files.readAllBytes(new File("stubs/backend/data/apk/" + name + ".apk").toPath());
	}

	/** The list's row whose text view (id) starts with text, as the screen shows it now. */
	private static View row(View list, int id, String text) {
		// Idles first so the list shows its latest data. Only rows currently laid out are
		// searched, matched by text prefix, and null means none matched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < ((ListView) list).getChildCount(); i++) {
			TextView name = ((ListView) list).getChildAt(i).findViewById(id);
			if (name != null && name.getText().toString().startsWith(text)) {
				return ((ListView) list).getChildAt(i);
			}
		}
		return null;
	}

	private static View click(View row, int button) {
		row.findViewById(button).performClick();
		// Idles after the click, so its effect on the list shows before the next lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadFromAButtonLandsTheFileTicksAndInstalls() throws Exception {
		// Auto-install is on, so the finished download must be followed by an install request
		// without any click.
		DownSettingData.setAutoInstanllWhenDowned(true);
		Activity manager = Robolectric.buildActivity(GameManagerDownloadActivity.class).setup().get();
		Button button = new Button(manager);
		// The button is filled for the dragon's current state, not yet downloaded, so a click
		// starts it.
		ViewUtil.fillDownStateButton(button, new TextView(manager), game(DRAGON));
		button.performClick();

		// The state is already running when the click returns, before the service has run the
		// request.
		assertEquals(DOWNING, state(DRAGON));
		assertTrue(reaches(DRAGON, DOWNED));
		assertArrayEquals(apk("dragon"), Files.readAllBytes(file(DRAGON).toPath()));
		// Downloads are saved under the cache directory, in the folder named by config_down_path.
		assertEquals(new File(app.getCacheDir(), app.getString(R.string.config_down_path)), file(DRAGON).getParentFile());
		tick();
		String shown = Host.texts(manager);
		// After a tick the manager screen shows the finished percentage and the install label.
		assertTrue(shown, shown.contains("100.0% 0.0MB/0.0MB") && shown.contains("安装"));
		Intent install = started(INSTALL);
		// The install intent points at the downloaded file and carries the APK MIME type.
		assertEquals("file://" + file(DRAGON).getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theSetNumberRunAtOnceAndWaitingOnesStartAsOthersEnd() throws Exception {
		// Index 0 allows one running download, which is why the sword waits.
		DownSettingData.setMaxDowningNumberByIndex(0);
		DownHandler.startDown(game(DRAGON));
		DownHandler.startDown(game(SWORD));
		assertEquals(WAIT, state(SWORD));
		Button waiting = new Button(app), listed = new Button(app);
		ViewUtil.fillDownStateButton(waiting, new TextView(app), game(SWORD));
		ViewUtil.fillServerListActivityDownStateButton(new ImageView(app), listed, new TextView(app), game(SWORD));
		// Neither kind of button may be clickable while the game waits.
		assertFalse(waiting.isClickable() || listed.isClickable());

		// with auto-install off, the end of one still starts the next and shows the finished notice
		assertTrue(reaches(DRAGON, DOWNED));
		assertTrue(reaches(SWORD, DOWNED));
		assertArrayEquals(apk("sword"), Files.readAllBytes(file(SWORD).toPath()));
		// The finished notice uses the package name's hashCode as its id.
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(DRAGON.hashCode()));
		// Waiting 500 ms with no install request shows auto-install stayed off.
		assertNull(started(INSTALL, 500));
	}

	@Test
	public void aFailedDownloadPausesOffWifiAndResumesWhereItStopped() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		DownState dragon = DownStateData.createDownStateByGameServer(game(DRAGON));
		String url = dragon.getDownUrl();
		// Pointing the URL at a file the server lacks makes the download fail.
		dragon.setDownUrl(url.replace("dragon", "gone"));
		DownHandler.startDown(dragon);
		assertTrue(reaches(DRAGON, DOWNING));
		// the failure waits 30 s, then off wifi the download is paused, not left as running
		assertTrue(Host.runUntil(() -> state(DRAGON) == PAUSE, 40000));
		// updateState must write the count set on the object to the table; getDomain reads the row
		// back.
		dragon.setCount(2);
		DownStateData.updateState(dragon);
		assertEquals(2, ((DownState) AnnotionSQLiteSvc.getDomain(dragon)).getCount());

		// resumed from 1000 bytes on a server that ignores Range and sends the whole file
		Files.write(file(DRAGON).toPath(), Arrays.copyOf(apk("dragon"), 1000));
		dragon.setDownLength(1000);
		dragon.setDownUrl(url + "?whole");
		DownHandler.startDown(dragon);
		assertTrue(reaches(DRAGON, DOWNED));
		assertArrayEquals(apk("dragon"), Files.readAllBytes(file(DRAGON).toPath()));
	}

	@Test
	public void requestsSentInTheSameMillisecondEachKeepTheirOwn() throws Exception {
		// Both requests are queued, then dropped by endProcess, leaving their states with no
		// request running them.
		DownHandler.startDown(game(DRAGON));
		DownHandler.startDown(game(SWORD));
		endProcess();
		// started again back to back, as the resume loops do
		for (int i = 0; i < 10; i++) {
			DownHandler.startDown(DownStateData.getDownState(DRAGON));
			DownHandler.startDown(DownStateData.getDownState(SWORD));
		}
		List<Intent> requests = new ArrayList<Intent>();
		for (Intent request; (request = shadowOf(app).getNextStartedService()) != null;) {
			requests.add(request);
			Robolectric.buildService(SingleThreadDownService.class, request).create().startCommand(0, 1);
		}
		// Twenty requests, two per pass over ten passes, must carry twenty distinct current_time
		// extras even when sent within the same millisecond.
		assertEquals(20, requests.stream().mapToLong(r -> r.getLongExtra("current_time", 0)).distinct().count());
		assertTrue(reaches(DRAGON, DOWNED));
		assertTrue(reaches(SWORD, DOWNED));
	}

	@Test
	public void noticesOpenTheDownloadsTabAndTheGamesDetail() throws Exception {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		DownHandler.startDown(game(DRAGON));
		// Id 0 is the running-downloads notice.
		Notification running = shadowOf(nm).getNotification(0);
		assertEquals("正在下载1个游戏", running.tickerText.toString());
		// The custom view is applied into a FrameLayout parent to read its two lines.
		View shown = running.contentView.apply(app, new FrameLayout(app));
		assertEquals("龙城霸业", text(shown, R.id.noti_layout_text1));
		assertEquals("1个正在下载,0个等待安装", text(shown, R.id.noti_layout_text2));
		running.contentIntent.send();
		// The tap opens the game manager on page 2, the downloads, and removes notice 0.
		assertEquals(2, started(GameManagerActivityGroup.class).getIntExtra("viewIndex", 0));
		assertNull(shadowOf(nm).getNotification(0));

		assertTrue(reaches(DRAGON, DOWNED));
		// The finished notice, id DRAGON.hashCode(), opens the dragon's detail and is removed by
		// the tap.
		assertTrue(Host.runUntil(() -> shadowOf(nm).getNotification(DRAGON.hashCode()) != null, 5000));
		shadowOf(nm).getNotification(DRAGON.hashCode()).contentIntent.send();
		assertNotNull(started(GameServerDetailActivity.class));
		assertEquals(DRAGON, GameServerDetailActivity.currentGameServer.getPackageName());
		assertNull(shadowOf(nm).getNotification(DRAGON.hashCode()));

		// Started and stopped at once, the sword's download changes notice 0 to the paused text.
		DownHandler.startDown(game(SWORD));
		DownHandler.stopDown(DownStateData.getDownState(SWORD));
		assertEquals("1个游戏已暂停下载", shadowOf(nm).getNotification(0).tickerText.toString());
	}

	@Test
	public void downloadManagerGroupsAndRowMenu() throws Exception {
		// One finished download and one running, so the list shows a running group and a finished
		// group.
		DownHandler.startDown(game(DRAGON));
		assertTrue(reaches(DRAGON, DOWNED));
		DownHandler.startDown(game(SWORD));
		// a screen seen and left before this one: this one's rows are built in its own context
		ActivityController<GameManagerDownloadActivity> left = Robolectric.buildActivity(GameManagerDownloadActivity.class).setup();
		assertNotNull(row(left.get().findViewById(R.id.lvDownStateList), R.id.tvGroupTitle, "正在下载(1)"));
		left.pause().stop().destroy();
		Activity screen = Robolectric.buildActivity(GameManagerDownloadActivity.class).setup().get();
		View list = screen.findViewById(R.id.lvDownStateList);
		assertNotNull(row(list, R.id.tvGroupTitle, "正在下载(1)"));
		View reused = row(list, R.id.tvDownStateName, "龙城霸业");
		// The reused row belongs to the second screen's context, not to the destroyed one.
		assertSame(screen, reused.getContext());
		// the row reused for a download whose game the feed lacks shows the default icon, not the dragon's
		ImageView icon = (ImageView) ((ViewGroup) reused.findViewById(R.id.aivIcon)).getChildAt(0);
		// First waits for the dragon's own icon to replace the default.
		assertTrue(Host.runUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher, 5000));
		DownState gone = new DownState(game(DRAGON));
		gone.setPackageName("com.kfgame.gone");
		GameManagerDownloadAdapter adapter = new GameManagerDownloadAdapter(Arrays.asList((DownStateInterface) gone));
		// Rebinding the same row to a package the feed lacks must reset the icon to ic_launcher
		// instead of keeping the dragon's picture.
		adapter.getView(0, reused, (ViewGroup) list);
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Tapping a group title collapses it; tapping again, matched by prefix since the count may
		// differ, expands it.
		row(list, R.id.tvGroupTitle, "下载完成(1)").performClick();
		assertNull(row(list, R.id.tvDownStateName, "龙城霸业"));
		row(list, R.id.tvGroupTitle, "下载完成").performClick();

		// Selecting the sword row and then its operate button opens the row menu and pauses the
		// running download.
		row(list, R.id.tvDownStateName, "仙剑奇缘").performClick();
		assertTrue(click(row(list, R.id.tvDownStateName, "仙剑奇缘"), R.id.btnOperate).findViewById(R.id.llMenu).isShown());
		assertEquals(PAUSE, state(SWORD));
		tick();
		// A second operate click resumes the download to running.
		assertEquals("继续", text(click(row(list, R.id.tvDownStateName, "仙剑奇缘"), R.id.btnOperate), R.id.btnOperate));
		assertEquals(DOWNING, state(SWORD));

		// For a finished download, the operate button asks to install the file.
		click(row(list, R.id.tvDownStateName, "龙城霸业"), R.id.btnOperate);
		assertEquals("file://" + file(DRAGON).getPath(), started(INSTALL).getDataString());
		click(row(list, R.id.tvDownStateName, "龙城霸业"), R.id.btnGotoDetail);
		assertEquals(DRAGON, GameServerDetailActivity.currentGameServer.getPackageName());
		assertNotNull(started(GameServerDetailActivity.class));
		File apk = file(DRAGON);
		// Delete removes the file, returns the state to not downloaded and drops the row.
		click(row(list, R.id.tvDownStateName, "龙城霸业"), R.id.btnDeleteOrCancel);
		assertFalse(apk.exists());
		assertEquals(UNDOWN, state(DRAGON));
		assertNull(row(list, R.id.tvDownStateName, "龙城霸业"));
		// deleting a download leaves the game's updates shown
		assertTrue(AppPackageInfoUtil.isUpdate(DRAGON));
	}

	@Test
	public void gameManagerPagesTabsBadgesBackAndRadios() throws Exception {
		DownHandler.startDown(game(SWORD));
		// viewIndex 2 opens the group on its downloads page.
		Intent open = new Intent(app, GameManagerActivityGroup.class).putExtra("viewIndex", 2);
		Activity group = Robolectric.buildActivity(GameManagerActivityGroup.class, open).setup().get();
		ViewPager pager = group.findViewById(R.id.vaBase_games_manager_group);
		assertEquals(2, pager.getCurrentItem() % 3);
		// The badge counts the one running download.
		assertEquals("1", text(group.getWindow().getDecorView(), R.id.tvNumber));
		int[] tabs = { R.id.btnMyGame, R.id.btnUpdateManager, R.id.btnDownloadManager };
		for (int tab = 0; tab < 3; tab++) {
			group.findViewById(tabs[tab]).performClick();
			// Compared modulo 3, since the pager index can run past the three pages.
			assertEquals(tab, pager.getCurrentItem() % 3);
		}
		group.findViewById(R.id.games_manager_radio_button1).performClick();
		// Radio button 1 asks home for group index 1. Button 0 and the back button also return
		// home, and back finishes the group.
		assertEquals(1, started(HomeActivityGroup.class).getIntExtra("home_group_index", 0));
		group.findViewById(R.id.games_manager_radio_button0).performClick();
		assertNotNull(started(HomeActivityGroup.class));
		group.findViewById(R.id.games_manager_group_btn_back).performClick();
		assertTrue(group.isFinishing());
		assertNotNull(started(HomeActivityGroup.class));

		// With no network, a group opened without viewIndex makes its back button invisible and
		// hides the download manager area.
		network(-1);
		group = Robolectric.buildActivity(GameManagerActivityGroup.class).setup().get();
		assertEquals(View.INVISIBLE, group.findViewById(R.id.games_manager_group_btn_back).getVisibility());
		assertEquals(View.GONE, group.findViewById(R.id.rlDownloadManager).getVisibility());
	}

	@Test
	public void installedGamesListedWithUninstallAndDetail() throws Exception {
		Activity installed = Robolectric.buildActivity(GamesInstalledListPlazaActivity.class).setup().get();
		// With nothing installed the waiting view shows, and tapping it opens home at games group
		// index 0; -1 is the default, so a missing extra fails.
		assertTrue(installed.findViewById(R.id.rlWaiting_server).isShown());
		installed.findViewById(R.id.rlWaiting_server).performClick();
		assertEquals(0, started(HomeActivityGroup.class).getIntExtra("gamesGroupViewIndex", -1));

		// install registers the package and sends the broadcast; the row is looked up only after
		// one installed game has been read.
		install(DRAGON, "1.0.2");
		assertTrue(installedRead(1));
		View dragon = row(installed.findViewById(R.id.lvGamesServerList), R.id.installed_item_time_id, "龙城霸业");
		assertEquals("大小:12.5M  位置:手机", text(dragon, R.id.installed_item_name_id));
		click(dragon, R.id.installed_item_btn_id);
		// The uninstall button requests ACTION_DELETE with the package URI.
		assertEquals("package:" + DRAGON, started(i -> Intent.ACTION_DELETE.equals(i.getAction())).getDataString());
		dragon.performClick();
		// The detail opened from this list shows its own version text while the feed's entry keeps
		// its own, so the detail's game is not the feed's object changed in place.
		assertEquals(DRAGON, GameServerDetailActivity.currentGameServer.getPackageName());
		assertEquals("普通版(12.5M)", GameServerDetailActivity.currentGameServer.getVersion());
		assertEquals("1.0.2(12.5M)", GameServerData.getGameServerListByPackageName(DRAGON).getVersion());
		assertNotNull(started(GameServerDetailActivity.class));
	}

	@Test
	public void updatesListedThenUpdatedOrIgnoredOneByOne() throws Exception {
		Activity group = Robolectric.buildActivity(GameManagerActivityGroup.class).setup().get();
		// Four games are installed at versions the screens compare with the feed; the badge then
		// counts three updates.
		install(DRAGON, "1.0.1");
		install(SWORD, "2.0.9");
		install(TANK, "1.3.4");
		install(FARM, "3.0.1");
		assertTrue(installedRead(4));
		assertEquals("3", text(group.getWindow().getDecorView(), R.id.tvNumber_update));
		// A static reference to the updates page the group created.
		Activity updates = GamesUpdateListPlazaActivity.gamesUpdateListPlazaActivity;
		View list = updates.findViewById(R.id.lvGamesServerList);
		// Ignoring the dragon removes its row; updating the sword starts its download and opens
		// the downloads page.
		click(row(list, R.id.update_item_time_id, "龙城霸业"), R.id.update_item_btn_no_id);
		assertNull(row(list, R.id.update_item_time_id, "龙城霸业"));
		click(row(list, R.id.update_item_time_id, "仙剑奇缘"), R.id.update_item_btn_id);
		assertEquals(DOWNING, state(SWORD));
		assertEquals(2, started(GameManagerActivityGroup.class).getIntExtra("viewIndex", 0));
		// Update-all starts the rest, but the ignored dragon gets no download state; with nothing
		// left, the badge hides after a tick.
		updates.findViewById(R.id.update_all_btn_id).performClick();
		assertEquals(DOWNING, state(TANK));
		tick();
		assertFalse(group.findViewById(R.id.tvNumber_update).isShown());
		assertNull(DownStateData.getDownState(DRAGON));
	}

	@Test
	public void ignoreAllHidesEveryUpdate() throws Exception {
		// an ignored game whose name holds the dragon's
		AppPackageInfoUtil.addUnUpdate(DRAGON + "hd");
		// Gives installedRead an open screen that reads the installed games.
		Robolectric.buildActivity(GamesInstalledListPlazaActivity.class).setup();
		install(DRAGON, "1.0.1");
		install(SWORD, "2.0.9");
		assertTrue(installedRead(2));
		Activity updates = Robolectric.buildActivity(GamesUpdateListPlazaActivity.class).setup().get();
		tick();
		// Both games are listed, so an ignored name that merely contains the dragon's package does
		// not hide the dragon.
		assertEquals(2, ((ListView) updates.findViewById(R.id.lvGamesServerList)).getAdapter().getCount());
		// Ignore-all empties the list, shows the no-updates text and starts no download.
		updates.findViewById(R.id.update_none_btn_id).performClick();
		tick();
		assertEquals(0, ((ListView) updates.findViewById(R.id.lvGamesServerList)).getAdapter().getCount());
		assertTrue(updates.findViewById(R.id.game_update_text).isShown());
		assertNull(DownStateData.getDownState(DRAGON));
		// Removal is by exact name too: the dragon is an update again, while the hd name and the
		// sword stay ignored.
		AppPackageInfoUtil.removeUnUpdate(DRAGON);
		assertTrue(AppPackageInfoUtil.isUpdate(DRAGON));
		assertFalse(AppPackageInfoUtil.isUpdate(DRAGON + "hd") || AppPackageInfoUtil.isUpdate(SWORD));
	}

	@Test
	public void installedGameMarkedItsFileDeletedAndListed() throws Exception {
		// Auto-delete is on, so installing the downloaded game removes its file.
		DownSettingData.setAutoDeleteFileWhenInstanlled(true);
		DownHandler.startDown(game(DRAGON));
		assertTrue(reaches(DRAGON, DOWNED));
		File apk = file(DRAGON);
		Activity installed = Robolectric.buildActivity(GamesInstalledListPlazaActivity.class).setup().get();

		install(DRAGON, "1.0.2");
		// The package-added notice marks the state installed, deletes the file and flags the game
		// as newly installed.
		assertEquals(INTALLED, state(DRAGON));
		assertFalse(apk.exists());
		assertTrue(AppPackageInfoUtil.getNewInstalled(DRAGON));
		assertTrue(installedRead(1));
		assertNotNull(row(installed.findViewById(R.id.lvGamesServerList), R.id.installed_item_time_id, "龙城霸业"));
		// With one game listed, the empty-list waiting view is hidden.
		assertFalse(installed.findViewById(R.id.rlWaiting_server).isShown());
	}

	@Test
	public void downloadsLeftRunningResumeAtNextStartAskingFirstOnMobileData() throws Exception {
		// declined: they pause, and the last run's notice of a running download goes
		DownHandler.startDown(game(TANK));
		// Ending the process leaves the tank's download recorded as running with no request behind
		// it.
		endProcess();
		network(ConnectivityManager.TYPE_MOBILE);
		// a phone without WiFi
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Declining the mobile-data prompt at start pauses the leftover download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(started(HomeActivityGroup.class));
		assertEquals(PAUSE, state(TANK));
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));

		DownHandler.startDown(game(DRAGON));
		// Second start on mobile data: the prompt counts one download, the dragon, since the tank
		// paused above is not counted; accepting runs it to the end.
		endProcess();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(app.getString(R.string.download_setting_not_wifi_alert), 1), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(reaches(DRAGON, DOWNED));

		// Third start, on Wi-Fi, resumes without a prompt: the latest dialog is still the one from
		// the second start.
		DownHandler.startDown(game(SWORD));
		endProcess();
		network(ConnectivityManager.TYPE_WIFI);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(reaches(SWORD, DOWNED));
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());

		// The single-game prompt puts the given version text into
		// download_setting_notwifi_is_down.
		ViewUtil.showDownAlertView("2.1.0(30.2M)");
		assertEquals(String.format(app.getString(R.string.download_setting_notwifi_is_down), "2.1.0(30.2M)"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
