/*
 * Drives the app from the welcome screen into Home under Robolectric and checks the plaza's three
 * pages, its tabs, badge, gold banner and login button, the server list's groups, paging and rows,
 * the recommend and my-games grids, and the hall's event list. Nearly every test first calls
 * home(), which builds WelcomeActivity, waits until BaseActivity.isFrist drops to 0, takes the
 * activity the welcome screen started as Home and sends one download tick. Before each test the
 * backend is restarted and every download left in DownStateData's static lists for states 1 to 6
 * is deleted, so badge counts and button texts start from nothing.
 */
package com.kf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.ui.*;
import com.kf.main.utils.AppPackageInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Home, the games plaza with its three pages, and the hall with its activity list, on the stand-in's feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlazaTest {

	/**
	 * Runs before every test: the loop walks states 1 to 6 and deletes each entry, so downloads
	 * started by an earlier test do not reach badge counts, button labels or grid overlays here.
	 */
	@Before
	public void backendAndNoDownloads() throws Exception {
		Host.backend();
		// downloads that earlier tests left in the app's static lists
		for (int state = 1; state <= 6; state++) {
			for (DownState left : DownStateData.getDownStateListByOrderAndState(state)) {
				DownStateData.deleteDownState(left);
			}
		}
	}

	/** The app's start: the welcome screen loads the feed and opens Home; a download tick then redraws the plaza. */
	private static HomeActivityGroup home() {
		// setup() runs create, start and resume, so the welcome screen begins its load at once and
		// the wait below can see it finish.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// the load is over (its last step is the device report) before Home is drawn
		assertTrue(Host.runUntil(() -> BaseActivity.isFrist == 0, 15000));
		// Host.startNext(15000) is expected to yield the activity the welcome screen launched; the
		// cast fails if that activity is not Home.
		HomeActivityGroup home = (HomeActivityGroup) Host.startNext(15000);
		// One tick is sent before returning, so the badge, row buttons and grid overlays already
		// show download state when a test first reads them.
		tick();
		return home;
	}

	private static void tick() {
		Host.tick();
	}

	/**
	 * Runs every task queued on the paused main looper; clicks that post their work, such as page
	 * switches and list changes, take effect only after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GamesPlazaActivityGroup plaza(HomeActivityGroup home) {
		// Home's first tab is registered in its LocalActivityManager under the id "0", and the
		// cast assumes that tab holds the plaza.
		return (GamesPlazaActivityGroup) home.getLocalActivityManager().getActivity("0");
	}

	private static Intent nextStarted() {
		// Each call takes the intent off the shadow application's queue, so two calls in a row
		// return two different starts, and the result is null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String nextStartedClass() {
		return nextStarted().getComponent().getClassName();
	}

	/** Download ticks, as DownHandler sends them each second, until the condition holds. */
	private static void tickUntil(BooleanSupplier condition) {
		// Each poll sends one tick first and only then reads the condition, so the condition
		// always sees the views as that tick redrew them; the budget is 5000 milliseconds.
		assertTrue(Host.runUntil(() -> {
			tick();
			return condition.getAsBoolean();
		}, 5000));
	}

	private static void assertDetailOpenedFor(String packageName) {
		// Checks both the started class and the static GameServerDetailActivity.currentGameServer,
		// which must already hold the game when the start is seen; the second check catches the
		// right screen opened for the wrong game.
		assertEquals(GameServerDetailActivity.class.getName(), nextStartedClass());
		assertEquals(packageName, GameServerDetailActivity.currentGameServer.getPackageName());
	}

	/** The server list's row of the game, scrolled into view. */
	private static View row(ListView list, String packageName) {
		// Walks the adapter rather than the visible children; items that are not GameServer, such
		// as group headers, are passed over by the instanceof test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof GameServer && ((GameServer) item).getPackageName().equals(packageName)) {
				// setSelection scrolls the row into view and idle() lets the layout pass run; the
				// child index is then the adapter position minus the first visible one, e.g.
				// position 12 with first visible 9 gives child 3.
				list.setSelection(i);
				idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// Null when no GameServer item in the adapter has that package.
		return null;
	}

	@Test
	public void homeTabsBackMenuAndManagerIcon() {
		HomeActivityGroup home = home();
		// radio_button1 switches Home to the user manager tab; the first back key returns to the
		// plaza tab, and only the second one, already on the plaza, raises the quit dialog.
		home.findViewById(R.id.radio_button1).performClick();
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof UserManagerActivity);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof GamesPlazaActivityGroup);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.quit_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// RoboMenu lets the test build the options menu without a window; the three titles are
		// joined in item order, and item 2 must send the user to the launcher through a
		// CATEGORY_HOME intent.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("关于 刷新 退出", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " " + menu.getItem(2).getTitle());
		home.onOptionsItemSelected(menu.getItem(2));
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

		// With a download running, the bottom manager icon opens GameManagerActivityGroup on page
		// 2, the same page index the user manager's download row opens.
		DownHandler.startDown(GameServerData.getGameServerListByPackageName("com.kfgame.farm"));
		home.findViewById(R.id.home_group_bottom_icon).performClick();
		Intent manager = nextStarted();
		assertEquals(GameManagerActivityGroup.class.getName(), manager.getComponent().getClassName());
		assertEquals(2, manager.getIntExtra("viewIndex", -1));
	}

	@Test
	public void plazaOpensOnTheServerListAndTabsAndSwipesSwitchPages() {
		GamesPlazaActivityGroup plaza = plaza(home());
		ViewPager pager = (ViewPager) plaza.findViewById(R.id.vaBase_games_group);
		Button recommend = (Button) plaza.findViewById(R.id.ring_tap_ring_id);
		Button myGames = (Button) plaza.findViewById(R.id.ring_tap_attention_id);
		Button servers = (Button) plaza.findViewById(R.id.ring_tap_hall_id);
		// Tab buttons show the chosen page by text color: black for the selected tab, gray for the
		// others.
		int black = plaza.getResources().getColor(R.color.black);
		assertEquals(3, pager.getChildCount());
		// The pager's current item is taken modulo 3, so the check holds whatever multiple of
		// three the pager sits on; e.g. item 5 gives 5 % 3 = 2, the server list, while 0 is
		// recommend and 1 my games.
		assertEquals(2, pager.getCurrentItem() % 3);
		assertEquals(black, servers.getCurrentTextColor());

		recommend.performClick();
		idle();
		assertEquals(0, pager.getCurrentItem() % 3);
		assertEquals(black, recommend.getCurrentTextColor());
		myGames.performClick();
		idle();
		assertEquals(1, pager.getCurrentItem() % 3);
		assertEquals(black, myGames.getCurrentTextColor());
		assertEquals(plaza.getResources().getColor(R.color.gray), recommend.getCurrentTextColor());

		// a swipe to the left brings the next page, the server list
		Host.swipeLeft(pager);
		idle();
		assertEquals(2, pager.getCurrentItem() % 3);
		assertEquals(black, servers.getCurrentTextColor());
	}

	@Test
	public void badgeCountsUpdatesAndDownloadsAndGameManagerOpensTheirTab() throws Exception {
		// The installed copy of the game counts as one update, which is why the badge reads "1"
		// before any download has started.
		Host.installGame("com.kfgame.dragon", "龙城霸业", "1.0.0");
		HomeActivityGroup home = home();
		GamesPlazaActivityGroup plaza = plaza(home);
		TextView badge = (TextView) plaza.findViewById(R.id.tvNumber);
		tickUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		// With only an update pending, the manager button opens GameManagerActivityGroup on page
		// 1, not on the downloads page.
		plaza.findViewById(R.id.btnGameManager).performClick();
		Intent manager = nextStarted();
		assertEquals(GameManagerActivityGroup.class.getName(), manager.getComponent().getClassName());
		assertEquals(1, manager.getIntExtra("viewIndex", -1));

		// A started download adds to the same badge: one update plus one download gives "2" after
		// a single tick.
		DownHandler.startDown(GameServerData.getGameServerListByPackageName("com.kfgame.kingdom"));
		tick();
		assertEquals("2", badge.getText().toString());
		// the badge shows over the manager button: its left edge is drawn in its own red
		Bitmap screen = Host.screenshot(home, new File("target/plaza-badge.png"));
		// getLocationInWindow gives the badge's top-left corner in window pixels; the sample is
		// taken one pixel right of its left edge, halfway down its height.
		int[] at = new int[2];
		badge.getLocationInWindow(at);
		assertEquals(0xFFE53935, screen.getPixel(at[0] + 1, at[1] + badge.getHeight() / 2));
	}

	@Test
	public void goldBannerShowsAfterARewardThenHides() throws Exception {
		// home() runs first so the welcome load is done; a second Home is then started directly
		// with gamesGroupViewIndex 0, which opens the recommend page.
		home();
		// The static isgold flag is set before the plaza is created; the new plaza shows the
		// banner and sets the flag back to 0, as the assert below checks.
		GamesPlazaActivityGroup.isgold = 1;
		HomeActivityGroup home = (HomeActivityGroup) Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivityGroup.class)
				.putExtra("gamesGroupViewIndex", 0));
		GamesPlazaActivityGroup plaza = plaza(home);
		assertEquals(0, ((ViewPager) plaza.findViewById(R.id.vaBase_games_group)).getCurrentItem() % 3);
		View gold = plaza.findViewById(R.id.games_plaza_group_gold);
		assertEquals(View.VISIBLE, gold.getVisibility());
		assertEquals(0, GamesPlazaActivityGroup.isgold);
		// Advancing the main looper's clock by 2100 milliseconds runs the delayed hide of the
		// banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(View.GONE, gold.getVisibility());
	}

	@Test
	public void loginButtonOpensLoginOrTheUserCentre() {
		GamesPlazaActivityGroup plaza = plaza(home());
		// The user's state is static on BaseActivity, so it is saved here and restored in finally,
		// keeping the changed login state from other tests.
		int state = BaseActivity.appUser.getState();
		try {
			// State 0 makes the login button open LoginActivity, state 1 makes it open
			// UserCenterActivity.
			BaseActivity.appUser.setState(0);
			plaza.findViewById(R.id.tvTopUserLogin).performClick();
			assertEquals(LoginActivity.class.getName(), nextStartedClass());
			BaseActivity.appUser.setState(1);
			plaza.findViewById(R.id.tvTopUserLogin).performClick();
			assertEquals(UserCenterActivity.class.getName(), nextStartedClass());
		} finally {
			BaseActivity.appUser.setState(state);
		}
	}

	@Test
	public void serverListGroupsCollapseAndExpandOnATap() {
		home();
		ListView list = GamesServerListPlazaActivity.getLvGamesServerList();
		String hot = list.getContext().getString(R.string.game_server_list_plaza_group_hot_title);
		// The count covers group headers and game rows together.
		int rows = list.getAdapter().getCount();
		assertEquals(hot, ((TextView) list.getChildAt(0).findViewById(R.id.tvGroupTitle)).getText().toString());
		assertTrue(Host.texts((Activity) list.getContext()).contains("三国霸主"));

		// Tapping the hot group's header collapses it: the adapter loses 3 rows, the hot group's
		// games, and the named game leaves the screen; a second tap brings the full count back.
		list.getChildAt(0).performClick();
		idle();
		assertEquals(rows - 3, list.getAdapter().getCount());
		assertFalse(Host.texts((Activity) list.getContext()).contains("三国霸主"));
		list.getChildAt(0).performClick();
		idle();
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void scrollingToTheBottomRaisesTheSoonRows() {
		home();
		ListView list = GamesServerListPlazaActivity.getLvGamesServerList();
		// The first load holds 10 servers; dragging to the end of the list makes the app ask for
		// more, and the count becomes 30.
		assertEquals(10, GameServerData.serverCount);
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, h = list.getHeight();
		// A drag from 10 pixels above the bottom upward in ten steps of a tenth of the height, 500
		// ms apart, then released at the top; e.g. with a height of 800 the moves reach y = 710,
		// 630 and so on down to -10.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h - 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, h - 10 - i * h / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, 0, 0));
		idle();
		// The last visible position equal to the count minus one shows the drag reached the end of
		// the list.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(30, GameServerData.serverCount);
	}

	@Test
	public void serverRowOpensTheGamesDetail() {
		home();
		row(GamesServerListPlazaActivity.getLvGamesServerList(), "com.kfgame.kingdom").performClick();
		assertDetailOpenedFor("com.kfgame.kingdom");
	}

	@Test
	public void serverRowButtonStartsTheDownload() {
		home();
		ListView list = GamesServerListPlazaActivity.getLvGamesServerList();
		Button button = (Button) row(list, "com.kfgame.tank").findViewById(R.id.kf_item_btn_id_s);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// off Wi-Fi the app asks first
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The numeric state 3 is read right after the dialog is confirmed, while the button label
		// only changes once the next tick redraws the row.
		assertEquals(3, DownStateData.getDownState("com.kfgame.tank").getState());
		tick();
		// The row is fetched anew after the tick instead of reusing the button found before it,
		// since the tick redraws the list.
		button = (Button) row(list, "com.kfgame.tank").findViewById(R.id.kf_item_btn_id_s);
		assertEquals("暂停", button.getText().toString());
	}

	@Test
	public void recommendGridStartsAndPausesDownloadsAndShowsTheirState() {
		GamesPlazaActivityGroup plaza = plaza(home());
		// idle() runs the page switch and one tick fills the recommend grid before it is read.
		plaza.findViewById(R.id.ring_tap_ring_id).performClick();
		idle();
		tick();
		GridView grid = GameRecomSubActivity.getLvRecomGameList();
		assertEquals(GameServerData.getGameServerRecomList().size(), grid.getAdapter().getCount());
		// The grid position expected to hold com.kfgame.sword; the asserts fail if the recommend
		// order changes.
		int sword = 1;
		assertEquals("com.kfgame.sword", ((GameServer) grid.getAdapter().getItem(sword)).getPackageName());
		// A tap on the icon toggles the download: the first tap puts it in state 3, a second tap
		// in state 4, and the overlay follows each change only after a tick.
		grid.getChildAt(sword).findViewById(R.id.ivUrlRow).performClick();
		assertEquals(3, DownStateData.getDownState("com.kfgame.sword").getState());
		tick();
		assertEquals(View.VISIBLE, grid.getChildAt(sword).findViewById(R.id.down_state).getVisibility());
		// A download with nothing received yet shows a space and "0%".
		assertEquals(" 0%", ((TextView) grid.getChildAt(sword).findViewById(R.id.down_state_text)).getText().toString());

		grid.getChildAt(sword).findViewById(R.id.ivUrlRow).performClick();
		assertEquals(4, DownStateData.getDownState("com.kfgame.sword").getState());
		tick();
		assertEquals(View.GONE, grid.getChildAt(sword).findViewById(R.id.down_state_text).getVisibility());
	}

	@Test
	public void myGamesShowsInstalledGamesAndLaunchesThem() {
		// a game of the package list that the app has from its first start on
		ComponentName main = Host.installGame("com.kfgame.tank", "坦克风暴", "1.3.5");
		GamesPlazaActivityGroup plaza = plaza(home());
		// The broadcast tells the app the package was added; the my-games grid lists it only once
		// ticks have redrawn the page, hence tickUntil.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.kfgame.tank")));
		plaza.findViewById(R.id.ring_tap_attention_id).performClick();
		// The my-games page is registered as "2" in the plaza's activity manager even though it is
		// pager item 1.
		Activity myGames = plaza.getLocalActivityManager().getActivity("2");
		GridView grid = (GridView) myGames.findViewById(R.id.gvMyGameList);
		tickUntil(() -> grid.getChildCount() == 1);
		View cell = grid.getChildAt(0);
		assertEquals("坦克风暴", ((TextView) cell.findViewById(R.id.tvRow)).getText().toString());
		// recom_mygame_icon marks the game as newly installed; launching it clears that mark, as
		// getNewInstalled returning false shows.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.recom_mygame_icon).getVisibility());
		cell.findViewById(R.id.ivUrlRow).performClick();
		// The launch must target the exact launcher component that installGame returned.
		assertEquals(main, nextStarted().getComponent());
		assertFalse(AppPackageInfoUtil.getNewInstalled("com.kfgame.tank"));

		// The package leaves the package manager before the removal broadcast, so the app finds it
		// gone; with no games left the waiting view shows, and tapping it opens Home on recommend
		// through gamesGroupViewIndex 0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.kfgame.tank");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.kfgame.tank")));
		View waiting = myGames.findViewById(R.id.rlWaiting_mygame);
		tickUntil(() -> waiting.getVisibility() == View.VISIBLE);
		waiting.performClick();
		Intent next = nextStarted();
		assertEquals(HomeActivityGroup.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("gamesGroupViewIndex", -1));
	}

	@Test
	public void hallShowsTheServerListAndTheEventsWhichOpenTheirGamesDetail() {
		home();
		// The hall is built as its own activity after home(), so the feed is already loaded when
		// its pages are created.
		GameHallGroupActivity hall = Robolectric.buildActivity(GameHallGroupActivity.class).setup().get();
		assertTrue(hall.getLocalActivityManager().getCurrentActivity() instanceof GamesServerListPlazaActivity);
		// ring_tap_ring_id switches the hall from the server list page to the events page.
		hall.findViewById(R.id.ring_tap_ring_id).performClick();
		idle();
		assertTrue(hall.getLocalActivityManager().getCurrentActivity() instanceof GamesActivityListPlazaActivity);
		String texts = Host.texts(hall);
		assertTrue(texts, texts.contains("限时活动") && texts.contains("近期活动") && texts.contains("攻城战 PVP"));
		assertFalse(texts, texts.contains("hall"));

		ListView events = (ListView) hall.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lvGamesActivityList);
		// The event at adapter position 1 and its game's group type are read before the tap, so
		// the group can be compared after the detail has opened.
		String game = ((GameActivity) events.getAdapter().getItem(1)).getPackageName();
		int group = GameServerData.getGameServerListByPackageName(game).getType();
		events.getChildAt(1).performClick();
		assertDetailOpenedFor(game);
		// the detail gets the event's type, which opens its events page; the lists keep the game in its group
		assertEquals(((GameActivity) events.getAdapter().getItem(1)).getType(), GameServerDetailActivity.currentGameServer.getType());
		assertEquals(group, GameServerData.getGameServerListByPackageName(game).getType());
		// Besides the row itself, a row's kf_item_btn_id button also opens the detail, here for
		// the event at position 2.
		events.getChildAt(2).findViewById(R.id.kf_item_btn_id).performClick();
		assertDetailOpenedFor(((GameActivity) events.getAdapter().getItem(2)).getPackageName());

		// the hall tab again, after the events and while shown, shows its new server list alone
		ViewAnimator pages = (ViewAnimator) hall.findViewById(R.id.vaBase_games_hall_group);
		// Two taps: the first replaces the events page, the second comes while the server list is
		// already shown; both times the animator must hold one child, the decor view of activity
		// "0".
		for (int tap = 0; tap < 2; tap++) {
			hall.findViewById(R.id.ring_tap_hall_id).performClick();
			assertEquals(1, pages.getChildCount());
			assertEquals(hall.getLocalActivityManager().getActivity("0").getWindow().getDecorView(), pages.getCurrentView());
		}
	}

	@Test
	public void homeOpenedOnTheUserTabShowsItOnce() {
		home();
		// home_group_index 1 opens Home straight on the user tab; a child count of 1 shows that
		// the tab's view was added once, not twice.
		HomeActivityGroup home = (HomeActivityGroup) Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivityGroup.class)
				.putExtra("home_group_index", 1));
		assertEquals(1, ((ViewAnimator) home.findViewById(R.id.vaBase_home_group)).getChildCount());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof UserManagerActivity);
	}

	@Test
	public void downloadTicksRedrawThePageShownWithoutACastFailure() {
		// before the mend the first tick (in home()) threw ClassCastException from a DecorContext
		GamesPlazaActivityGroup plaza = plaza(home());
		plaza.findViewById(R.id.ring_tap_attention_id).performClick();
		idle();
		View waiting = plaza.getLocalActivityManager().getActivity("2").findViewById(R.id.rlWaiting_mygame);
		// The my-games page has no installed games here, so ticks must bring up its waiting view;
		// a tick that throws ends the test with that exception.
		tickUntil(() -> waiting.getVisibility() == View.VISIBLE);
	}

	@Test
	public void plazaPagesComeBackLiveAfterTabOneAndBackAndInANewHome() {
		HomeActivityGroup home = home();
		// Leaving the plaza tab and coming back must show the same live pages, which
		// assertPlazaLive checks.
		home.findViewById(R.id.radio_button1).performClick();
		home.findViewById(R.id.radio_button0).performClick();
		idle();
		assertPlazaLive(home);

		// My games in the user-manager tab opens a new Home on that page
		home.findViewById(R.id.radio_button1).performClick();
		home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.rlMyGame).performClick();
		// The my-games row starts a new Home, whose plaza opens on pager item 1, the my-games
		// page.
		HomeActivityGroup second = (HomeActivityGroup) Host.startNext(5000);
		idle();
		assertEquals(1, ((ViewPager) plaza(second).findViewById(R.id.vaBase_games_group)).getCurrentItem() % 3);
		assertPlazaLive(second);
	}

	/** The plaza shows its pages, and they are its own live ones: the menu's refresh reaches its server list. */
	private static void assertPlazaLive(HomeActivityGroup home) {
		// The named game belongs to the server list's feed, so finding its text shows the server
		// list page is drawn.
		assertTrue(Host.texts(home).contains("三国霸主"));
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Item 1 is the refresh; the list that the static getter returns turning GONE shows the
		// refresh reached that same list, the plaza's own page.
		home.onOptionsItemSelected(menu.getItem(1));
		assertEquals(View.GONE, GamesServerListPlazaActivity.getLvGamesServerList().getVisibility());
	}
}
