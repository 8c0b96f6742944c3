/*
 * Checks the user settings screen, the user manager's rows, the options menu, and how the app's
 * downloads react to network changes, under Robolectric. Settings tests click toggles and pick
 * items from list dialogs through choose(), then read the stored values back through
 * ClockManagerDataHandler and DownSettingData and through a freshly built settings screen. Network
 * tests set Wi-Fi and mobile NetworkInfo on the shadow ConnectivityManager and broadcast
 * CONNECTIVITY_ACTION through net(), then compare every DownState with the expected state.
 * startDownloads() loads the feed with the app's own service and starts games that have no
 * download yet; noDownloads() runs after each test and clears all download states and the plaza's
 * isActivity flag.
 */
package com.kf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kf.main.datamanager.ClockManagerDataHandler;
import com.kf.main.datamanager.DownSettingData;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.handler.NetStateService;
import com.kf.main.net.GameServerAndActivityService;
import com.kf.main.receiver.ConnectionChangeReceiver;
import com.kf.main.ui.AboutAPP;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameManagerActivityGroup;
import com.kf.main.ui.GamesPlazaActivityGroup;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.ui.MyWatchActivity;
import com.kf.main.ui.RefreshInterface;
import com.kf.main.ui.UserManagerActivity;
import com.kf.main.ui.UserSettingActivity;
import com.kf.main.ui.WelcomeActivity;
import com.kf.main.utils.ConfigUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsNetworkTest {

	@Test
	public void settingsAreKeptAndShownAgainOnReopen() throws Exception {
		// The settings screen is built before the downloads start, so the later choice of one
		// simultaneous download acts on three that are already running.
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		List<DownState> downs = startDownloads(3);
		assertEquals(3, DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNING).size());
		// Each toggle starts with the off drawable and must show the on drawable after a single
		// click.
		int[] toggles = { R.id.launch_sound_btn_id, R.id.launch_vibrate_btn_id, R.id.btnAutoInstallWhenDowned, R.id.btnDeleteWhenInstalled };
		for (int toggle : toggles) {
			assertEquals(R.drawable.clock_button_off, background(settings, toggle));
			settings.findViewById(toggle).performClick();
			assertEquals(R.drawable.clock_button_on, background(settings, toggle));
		}
		// Item 3 of the reminder-time dialog is the thirty-minute lead, stored as 30 * 60000 =
		// 1,800,000 ms.
		choose(settings.findViewById(R.id.ring_time_notifaction_control_id), 3);
		// The download-count row is the parent of tvSynDownNumber; item 0 sets the maximum to 1.
		choose((View) settings.findViewById(R.id.tvSynDownNumber).getParent(), 0);

		assertTrue(ClockManagerDataHandler.canSound() && ClockManagerDataHandler.canVibrate());
		assertTrue(DownSettingData.isAutoInstanllWhenDowned() && DownSettingData.isAutoDeleteFileWhenInstanlled());
		assertEquals(30 * 60000L, ClockManagerDataHandler.getClockWakeTimeByIndex(ClockManagerDataHandler.getClockWakeTimeIndex()));
		assertEquals(1, DownSettingData.getMaxDowningNumber());
		// Lowering the maximum to one keeps one of the three downloads running and moves the other
		// two to the waiting state.
		assertEquals(1, DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNING).size());
		assertEquals(2, DownStateData.getDownStateListByOrderAndState(DownStateData.WAIT).size());

		// A second screen built from scratch must read every stored choice back.
		UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		for (int toggle : toggles) {
			assertEquals(R.drawable.clock_button_on, background(again, toggle));
		}
		assertEquals("提前30分钟", text(again, R.id.ring_time_notifaction_curtime_id));
		assertEquals("1", text(again, R.id.tvSynDownNumber));
	}

	@Test
	public void userManagerRowsOpenTheirScreensAndTheDownloadRowCounts() throws Exception {
		UserManagerActivity manager = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		startDownloads(2);
		tick();
		// Two started downloads show as "2" on the download row once a tick has run.
		assertEquals("2", text(manager, R.id.tvDownloadMsg));

		// Host.start builds the screen from the intent the row started, so its pager can be read:
		// page 2 for downloads.
		Activity downloads = Host.start(click(manager, R.id.rlDownload, GameManagerActivityGroup.class));
		assertEquals(2, page(downloads, R.id.vaBase_games_manager_group));
		HomeActivityGroup home = (HomeActivityGroup) Host.start(click(manager, R.id.rlMyGame, HomeActivityGroup.class));
		// My games opens Home, whose plaza (activity "0") starts on page 1.
		assertEquals(1, page(home.getLocalActivityManager().getActivity("0"), R.id.vaBase_games_group));
		// click() only checks the started class; these three screens are not built.
		click(manager, R.id.ring_rlMyGame, MyWatchActivity.class);
		click(manager, R.id.rlSetting, UserSettingActivity.class);
		click(manager, R.id.rlAbout, AboutAPP.class);
	}

	@Test
	public void connectionChangesPauseTheDownloadsAndOfferMobileData() throws Exception {
		Robolectric.buildActivity(UserManagerActivity.class).setup();
		List<DownState> downs = startDownloads(2);
		// Wi-Fi alone keeps the downloads running.
		net(true, false);
		assertStates(downs, DownStateData.DOWNING);

		net(false, true); // Wi-Fi gone, mobile data left
		assertStates(downs, DownStateData.PAUSE);
		// Losing Wi-Fi with mobile data still up pauses every download and shows a dialog, whose
		// positive button resumes them over mobile data.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStates(downs, DownStateData.DOWNING);

		// With neither network all downloads are paused again, and no dialog button is clicked.
		net(false, false);
		assertStates(downs, DownStateData.PAUSE);
	}

	@Test
	public void noNetworkAtTheStartOffersTheNetworkSettingsOrOfflineMode() throws Exception {
		net(false, false);
		Host.backend().stop(); // the list request can't reach it
		try {
			ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
			// The positive button opens the system settings, seen as a start into the settings
			// package.
			netErrorDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("com.android.settings", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

			welcome.pause().resume(); // back from the settings, still no network
			// The negative button is the offline path: the app starts GameManagerActivityGroup on
			// page 0 and finishes the welcome screen.
			netErrorDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Activity offline = Host.startNext(5000);
			assertEquals(GameManagerActivityGroup.class, offline.getClass());
			assertEquals(0, page(offline, R.id.vaBase_games_manager_group));
			assertTrue(welcome.get().isFinishing());
		} finally {
			// The backend is restarted in finally, so the next test finds it running even when an
			// assertion above failed.
			Host.backend();
		}
	}

	@Test
	public void aboutOpensFromTheRowAndFromTheMenuEachTimeAsked() throws Exception {
		ActivityController<HomeActivityGroup> home = startHome();
		((RadioButton) home.get().findViewById(R.id.radio_button1)).setChecked(true);
		BaseActivity.currentActivity.findViewById(R.id.rlAbout).performClick(); // the user-manager tab's row
		closeAbout(home);
		// About is asked for twice through the menu, each time after the last one was closed, so a
		// second request must open it again.
		for (int i = 0; i < 2; i++) {
			menu(home.get(), BaseActivity.MENU_ABOUT);
			closeAbout(home);
		}
	}

	@Test
	public void menuRefreshesTheScreenAndQuitsToTheHomeScreen() throws Exception {
		HomeActivityGroup home = startHome().get();
		// The first listed game is kept by reference; the refresh counts as done when position 0
		// holds a different object, not merely an equal one.
		GameServer shown = GameServerData.getGameServerList().get(0);
		menu(home, BaseActivity.MENU_FLUSH);
		assertTrue(Host.runUntil(() -> GameServerData.getGameServerList().get(0) != shown, 15000));

		// Quit is tried from Home and from a plain settings screen; both must send the launcher
		// intent and reset the static showViewNumber from 5 to 0.
		for (Activity activity : new Activity[] { home, Robolectric.buildActivity(UserSettingActivity.class).setup().get() }) {
			HomeActivityGroup.showViewNumber = 5;
			menu(activity, BaseActivity.MENU_QUIT);
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
			assertEquals(0, HomeActivityGroup.showViewNumber);
		}
	}

	@Test
	public void netStateServiceResumesTheDownloadsAndRefreshesTheScreenWhenTheNetworkReturns() throws Exception {
		startHome();
		Intent init;
		// Takes started services off the queue until it reaches NetStateService, skipping any
		// other service started during startup.
		while (!(init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(NetStateService.class.getName())) {
		}
		// The service is built from the very intent that started it and given one start command
		// with start id 1.
		Robolectric.buildService(NetStateService.class, init).create().startCommand(0, 1);
		List<DownState> downs = startDownloads(2);
		net(false, false);
		tick();
		// The service acts on a tick: no network pauses the downloads, and the network coming back
		// resumes them and, with a RefreshInterface screen current, reloads the feed.
		assertStates(downs, DownStateData.PAUSE);

		GameServer shown = GameServerData.getGameServerList().get(0);
		net(true, false);
		tick();
		assertStates(downs, DownStateData.DOWNING);
		assertTrue(BaseActivity.currentActivity instanceof RefreshInterface);
		assertTrue(Host.runUntil(() -> GameServerData.getGameServerList().get(0) != shown, 15000));
	}

	/** The app reads the switch from the current screen's resources: one that says "true" hides the downloads. */
	@Test
	public void hideDownFunctionHidesTheDownloadsRow() {
		assertFalse(ConfigUtil.isHideDownFunction());
		// HidingDownloads makes the config string read "TRUE", so ConfigUtil's answer turns from
		// false to true once this screen is built, and both download views hide.
		UserManagerActivity manager = Robolectric.buildActivity(HidingDownloads.class).setup().get();
		assertTrue(ConfigUtil.isHideDownFunction());
		assertEquals(View.GONE, manager.findViewById(R.id.rlDownload).getVisibility());
		assertEquals(View.GONE, manager.findViewById(R.id.tvGameManagerBottomLine).getVisibility());
	}

	public static class HidingDownloads extends UserManagerActivity {
		/**
		 * Built on the first getResources call and then reused, so every lookup goes through the
		 * same overriding Resources.
		 */
		private Resources hiding;

		@Override
		public Resources getResources() {
			if (hiding == null) {
				Resources res = super.getResources();
				// The copy shares the base assets, display metrics and configuration, so only
				// getText for config_is_hide_down_function answers differently.
				hiding = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public CharSequence getText(int id) {
						return id == R.string.config_is_hide_down_function ? "TRUE" : super.getText(id);
					}
				};
			}
			return hiding;
		}
	}

	/** A device without a Wi-Fi radio has no Wi-Fi network info; mobile data off stops the downloads. */
	@Test
	public void noWifiRadioAndMobileOffPausesTheDownloads() throws Exception {
		List<DownState> downs = startDownloads(1);
		ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver first hears of Wi-Fi being up, so the download runs before the change under
		// test.
		net(true, false);
		receiver.onReceive(RuntimeEnvironment.getApplication(), change);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network infos become null, as on a device that has none for either radio, and the
		// receiver must treat that as no connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		receiver.onReceive(RuntimeEnvironment.getApplication(), change);
		assertStates(downs, DownStateData.PAUSE);
	}

	/** The app started as from the launcher, on to Home, its start load done. */
	private ActivityController<HomeActivityGroup> startHome() throws Exception {
		Host.backend();
		// Clears downloads left by a prior test before the welcome screen starts its load.
		noDownloads();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A one-element array lets the lambda hand the started intent out to this method.
		Intent[] next = new Intent[1];
		assertTrue(Host.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000));
		// Home is built from the welcome screen's own intent so its extras match a real start;
		// isFrist reaching 0 marks the start load as done.
		ActivityController<HomeActivityGroup> home = Robolectric.buildActivity(HomeActivityGroup.class, next[0]).setup();
		assertTrue(Host.runUntil(() -> BaseActivity.isFrist == 0, 15000));
		return home;
	}

	/** A tick of the download loop. */
	private static void tick() {
		Host.tick();
	}

	/** No downloads left over from another test, nor downloads or an open plaza left to the next. */
	@After
	public void noDownloads() {
		GamesPlazaActivityGroup.isActivity = false;
		for (int state = 1; state <= 6; state++) {
			for (DownState down : DownStateData.getDownStateListByOrderAndState(state)) {
				DownStateData.deleteDownState(down);
			}
		}
	}

	/** Games of the stand-in's feed, loaded by the app's own service, each downloading as the user asks; none other. */
	private List<DownState> startDownloads(int count) throws Exception {
		Host.backend();
		// The feed is loaded through the app's service so GameServerData is filled before the loop
		// reads it.
		GameServerAndActivityService.singleInstance().doGetAllGameServerAndActivityList();
		noDownloads();
		DownStateData.initDownStateGroupList();
		List<DownState> downs = new ArrayList<DownState>();
		for (GameServer game : GameServerData.getGameServerList()) {
			// Games that already have a download state are skipped; e.g. a count of 2 takes the
			// first two games in list order.
			if (downs.size() < count && DownStateData.getDownState(game.getPackageName()) == null) {
				DownHandler.startDown(game);
				downs.add(DownStateData.getDownState(game.getPackageName()));
			}
		}
		return downs;
	}

	private static void assertStates(List<DownState> downs, int state) {
		for (DownState down : downs) {
			assertEquals(state, down.getState());
		}
	}

	/** The device's networks change and the system tells the app. */
	private static void net(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// The active network prefers Wi-Fi, then mobile, then null for none; e.g. net(false, true)
		// makes the mobile info active.
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		// The broadcast reaches the registered receivers, and idling the main looper lets them run
		// before the caller checks the states.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the started intent so callers can build that screen with Host.start.
	 */
	private static Intent click(Activity activity, int id, Class<? extends Activity> opens) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(opens.getName(), next.getComponent().getClassName());
		return next;
	}

	/** About was asked for: the system starts it, the user closes it, and the screen below comes back. */
	private static void closeAbout(ActivityController<? extends Activity> below) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AboutAPP.class.getName(), next.getComponent().getClassName());
		// The screen below is paused before About is built and resumed after About is destroyed,
		// the order the system uses when one activity covers another.
		below.pause();
		ActivityController<AboutAPP> about = Robolectric.buildActivity(AboutAPP.class, next).setup();
		about.pause().stop().destroy();
		below.resume();
	}

	/** Opens the options menu as the system does and picks the item. */
	private static void menu(Activity activity, int itemId) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The item id doubles as an index into the about, flush and quit strings, so MENU_ABOUT,
		// MENU_FLUSH and MENU_QUIT must be 0, 1 and 2.
		assertEquals(activity.getString(new int[] { R.string.about, R.string.flush, R.string.quit }[itemId]), menu.findItem(itemId).getTitle());
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	private static void choose(View row, int index) {
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem picks the list entry and the positive button then confirms it; idling lets
		// the confirmation's work run.
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog netErrorDialog() {
		AlertDialog[] dialog = new AlertDialog[1];
		// Polls for up to 15 seconds until the latest dialog exists and is showing, then checks
		// its message is the network-settings prompt.
		assertTrue(Host.runUntil(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing(), 15000));
		assertEquals(dialog[0].getContext().getString(R.string.download_setting_set_net_ui), shadowOf(dialog[0]).getMessage().toString());
		return dialog[0];
	}

	private static int page(Activity group, int pager) {
		// Pager items are compared modulo 3, as the groups have three pages; e.g. item 4 gives
		// page 1.
		return ((ViewPager) group.findViewById(pager)).getCurrentItem() % 3;
	}

	private static int background(Activity activity, int id) {
		// getCreatedFromResId gives the drawable resource the background was loaded from, which
		// tells the on drawable from the off one.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
