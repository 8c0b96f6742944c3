/*
 * Robolectric tests of the game detail screen and of reminders. They check the detail page's
 * texts, screenshots, tab pager and bottom download bar. They then set and cancel reminders and
 * follow them through the watch table, the AlarmManager, the AlarmReceiver's notification and the
 * tap that reopens the game. The helpers form one path: openDetail asks the app for the screen,
 * startNext holds the PullThread handler until Host has started it, and shown waits for the page
 * to be visible. Static fields in GameServerData, GameServerDetailActivity and BaseActivity carry
 * state between steps, so tests clear them to act out a fresh process.
 */
package com.kf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kf.main.alarm.AlarmReceiver;
import com.kf.main.datamanager.ClockManagerDataHandler;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameActivityData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.net.GameServerAndActivityService;
import com.kf.main.thread.PullThread;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.ui.GamesPlazaActivityGroup;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.ui.MyWatchActivity;
import com.kf.main.ui.UserManagerActivity;
import com.kf.main.ui.WelcomeActivity;
import com.kf.main.ui.adapter.GameServerDetailActivityListPlazaAdapter;
import com.kf.main.utils.DateUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;
import com.kf.main.utils.component.asynimageview.ImageSvc;
import com.kf.main.utils.component.cosqlite.AnnotionSQLiteSvc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class DetailReminderTest {
	private static final String SWORD = "com.kfgame.sword";
	/**
	 * Robolectric's application for the current test; the alarm and notification services are read
	 * from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loadFeedWithNoReminders() throws Exception {
		Host.backend();
		Robolectric.buildActivity(WelcomeActivity.class).create();
		// Reloads the feed into local storage, then removes every reminder so each test starts
		// with an empty watch list.
		GameServerAndActivityService.singleInstance().doGetAllGameServerAndActivityListToLocal();
		// Iterates a copy, so removing entries from the live list cannot disturb the loop.
		for (GameServer left : new ArrayList<GameServer>(GameServerData.getMyWatchGameServerList())) {
			GameServerData.unWatchGameServer(left);
		}
		// A static flag, reset here instead of keeping whatever an earlier test left.
		GamesPlazaActivityGroup.isActivity = false;
	}

	/**
	 * Starts the screen the app asked for. A device runs onCreate to the first layout in one go, so
	 * the app's request thread holds the reply until the screen is up.
	 */
	private static Activity startNext() {
		CountDownLatch up = new CountDownLatch(1);
		// The post is queued before the screen is started, so anything the app posts to this
		// handler afterwards runs only once the latch opens.
		PullThread.CurrentInstance.getPullHandler().post(() -> {
			try {
				up.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			return Host.startNext(5000);
		} finally {
			// Runs even when the start times out, so the request thread is never left blocked on
			// the latch.
			up.countDown();
		}
	}

	private static Activity shown(Activity detail) {
		// Waits up to 10 s for the detail view to be shown, then hands the activity back to the
		// caller.
		assertTrue(Host.runUntil(() -> detail.findViewById(R.id.kf_detailedpage_view_id).isShown(), 10000));
		return detail;
	}

	private static Activity openDetail(String packageName) {
		ViewUtil.goToGamerServerDetailActivity(GameServerData.getGameServerListByPackageName(packageName));
		return shown(startNext());
	}

	private static Button ringButton(Activity detail) {
		// Scoped to the time row, so a view with the same id elsewhere in the page is not picked.
		return (Button) detail.findViewById(R.id.viewGamesTimeRow).findViewById(R.id.kf_setring_btn_id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification posted(int key) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 5 s for a notification with this id; if none arrives, the assertion fails
		// the test.
		assertTrue(Host.runUntil(() -> shadowOf(manager).getNotification(key) != null, 5000));
		return shadowOf(manager).getNotification(key);
	}

	private static boolean stored(GameServer reminder) {
		// A row matches only on watch key, package name and watch type together, so a reminder of
		// another type for the same game does not count.
		for (GameServer row : AnnotionSQLiteSvc.loadAll(GameServer.class)) {
			if (row.getWatchKey() == reminder.getWatchKey() && row.getPackageName().equals(reminder.getPackageName())
					&& row.getWatchType() == reminder.getWatchType()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void detailPageShowsTheGameFromTheStandIn() {
		View page = openDetail(SWORD).findViewById(R.id.kf_detailedpage_view_id);
		assertEquals("仙剑奇缘   类型:仙侠", text(page, R.id.kf_item_name_id_s));
		assertEquals("运营商:青云互动", text(page, R.id.kf_item_type_id_s));
		assertEquals("御剑飞行的仙侠手游，结伴修仙，共赴仙途。", text(page, R.id.kf_gmapp_intro_id));
		assertEquals("客服电话：400-000-0002\n玩家群：20002", text(page, R.id.tvContent));
		assertEquals(2, ((Gallery) page.findViewById(R.id.fx_appgm_sreenshot_gallery_id)).getAdapter().getCount());
		String kfTime = GameServerDetailActivity.currentGameServer.getKfTime();
		// Only the shape is checked, month 月 day 日 then HH:mm, e.g. "3月12日 20:00", since the value
		// comes from the feed.
		assertTrue(kfTime.matches("\\d+月\\d+日 \\d\\d:\\d\\d"));
		assertEquals("开服时间:" + kfTime, text(page, R.id.kf_time_title_id));
		assertEquals("新服名称:电信3服", text(page, R.id.kf_server_info_id));
		assertEquals("提醒我", text(page, R.id.kf_setring_btn_id));
	}

	@Test
	public void aLoneScreenshotShowsOnEveryOpen() throws Exception {
		// as on a device, a file that holds no picture decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Opened twice, so the second open, which may find the picture already fetched, is checked
		// too.
		for (int open = 1; open <= 2; open++) {
			// a phone's network is slower than the layout: downloads start once the screen is laid out
			Semaphore network = new Semaphore(0);
			// AsyncTask.execute runs on the serial executor. This task blocks on a semaphore with
			// no permits, so later serial AsyncTask work waits behind it until the release below.
			AsyncTask.execute(network::acquireUninterruptibly);
			Activity detail = openDetail("com.kfgame.farm");
			// Taken while the network is held, so the page is laid out before any picture arrives.
			Host.screenshot(detail, new File("target/detail-farm.png"));
			network.release();
			Gallery gallery = (Gallery) detail.findViewById(R.id.fx_appgm_sreenshot_gallery_id);
			// the stand-in's screenshots are 160x240, the placeholder 72x72
			assertTrue("open " + open + ": the screenshot stays on the placeholder", Host.runUntil(() -> ((ImageView)
					((ViewGroup) gallery.getSelectedView().findViewById(R.id.aivImage)).getChildAt(0)).getDrawable().getIntrinsicWidth() == 160, 5000));
		}
	}

	@Test
	public void aReusedImageViewShowsItsLastPictureAndCachedOnesStayDrawable() throws Exception {
		String base = app.getString(R.string.base_http);
		AsynImageView row = new AsynImageView(app, null);
		// a list row given another game before its first picture came
		row.setImageUrl(base + "icons/tank.png?row");
		// The second URL replaces the first before either has loaded. The drawable checked below
		// must come from this last request.
		row.setImageUrl(base + "imgs/tank2.png?row");
		ImageView image = (ImageView) row.getChildAt(0);
		assertTrue(Host.runUntil(() -> image.getDrawable() != null, 5000));
		assertEquals(160, image.getDrawable().getIntrinsicWidth());

		// past 200 pictures the cache lets one go, which a screen may still draw
		byte[] png = Files.readAllBytes(new File("stubs/backend/data/icons/tank.png").toPath());
		List<Bitmap> shown = new ArrayList<Bitmap>();
		for (int i = 0; i < 300; i++) {
			// Mode 0 is Context.MODE_PRIVATE.
			try (OutputStream out = app.openFileOutput("shown" + i, 0)) {
				out.write(png);
			}
			shown.add(ImageSvc.getLocalImage("/shown" + i));
		}
		assertTrue(shown.stream().noneMatch(Bitmap::isRecycled));
	}

	@Test
	public void tabsAndSwipesMoveBetweenDetailGiftAndDailyPages() {
		Activity detail = openDetail(SWORD);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.guidePages);
		Button[] tabs = {(Button) detail.findViewById(R.id.menuBtn_1), (Button) detail.findViewById(R.id.menuBtn_2),
				(Button) detail.findViewById(R.id.menuBtn_3)};
		int black = detail.getResources().getColor(R.color.black);
		// Clicked in the order 1, 2, 0, so each tab is reached from a different one and the loop
		// ends on the first page before the swipe.
		for (int tab : new int[]{1, 2, 0}) {
			tabs[tab].performClick();
			// The condition is never true, so this just runs the looper for the full 500 ms and
			// lets the page change settle.
			Host.runUntil(() -> false, 500);
			// The pager index is taken modulo 3 because the index itself can run past the three
			// pages; only its remainder names the page.
			assertEquals(tab, pager.getCurrentItem() % 3);
			assertEquals(black, tabs[tab].getCurrentTextColor());
		}
		// From page 0, a left swipe must land on page 1 and move the black highlight from the
		// first tab to the second.
		Host.swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem() % 3);
		assertEquals(black, tabs[1].getCurrentTextColor());
		assertNotEquals(black, tabs[0].getCurrentTextColor());

		List<String> pages = new ArrayList<String>();
		// Only the WebView children hold the gift and daily pages; their last loaded URLs show
		// which pages were loaded for this game.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof WebView) {
				pages.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
			}
		}
		assertTrue(pages.contains("http://gamesite.example/client/gift_1002.html"));
		assertTrue(pages.contains("http://jy.portal.example/business/index.jx?cid=711120"));
	}

	@Test
	public void bottomBarDownloadsInstallsOrRunsByState() {
		// Removes any saved download of tank, so the bar starts with its download label.
		DownStateData.deleteDownState("com.kfgame.tank");
		Activity detail = openDetail("com.kfgame.tank");
		View bar = detail.findViewById(R.id.llBottomBar);
		assertEquals("下载", text(bar, R.id.tvBottomBarTitle));
		bar.performClick();
		// off Wi-Fi the download waits for the user's yes
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The state row appears once the request is handled; right after that its state is 3.
		assertTrue(Host.runUntil(() -> DownStateData.getDownState("com.kfgame.tank") != null, 3000));
		DownState down = DownStateData.getDownState("com.kfgame.tank");
		assertEquals(3, down.getState());

		// the download is done

		down.setState(1);
		DownStateData.updateState(down);
		DownHandler.sendBrocadcastReceive();
		// The wait result is not asserted; if the label never changes, the click check below fails
		// instead.
		Host.runUntil(() -> text(bar, R.id.tvBottomBarTitle).equals("安装游戏"), 3000);
		// Clears queued activity starts, so the next one read comes from this click.
		shadowOf(app).clearNextStartedActivities();
		bar.performClick();
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

		// the game is installed
		ComponentName main = Host.installGame("com.kfgame.tank", "坦克风暴", "1.3.5");
		DownHandler.sendBrocadcastReceive();
		Host.runUntil(() -> text(bar, R.id.tvBottomBarTitle).equals("启动游戏"), 3000);
		// Clicking the launch label must start the main activity that installGame registered.
		bar.performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void backInTheTitleBarLeavesForHome() {
		// The title bar's first child acts as back: it finishes the detail and starts
		// HomeActivityGroup.
		Activity detail = openDetail(SWORD);
		((ViewGroup) detail.findViewById(R.id.kf_detialed_title_bar_id)).getChildAt(0).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(HomeActivityGroup.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backLeavesADetailOpenedWithNoGame() {
		// With no current game the screen has nothing to show; a full back press, down then up,
		// must still finish it.
		GameServerDetailActivity.currentGameServer = null;
		Activity detail = Robolectric.buildActivity(GameServerDetailActivity.class).setup().get();
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void reminderSetsAnAlarmAheadByTheSettingAndCancels() {
		// Index 2 puts the alarm 15 minutes before the open time: for an open time of T ms, the
		// check below expects a trigger at T - 900000.
		ClockManagerDataHandler.setClockWakeTimeIndex(2);
		Activity detail = openDetail(SWORD);
		ringButton(detail).performClick();

		assertEquals(1, GameServerData.getMyWatchGameServerList().size());
		GameServer reminder = GameServerData.getMyWatchGameServerList().get(0);
		assertEquals(101, reminder.getWatchType());
		assertTrue(stored(reminder));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(DateUtil.getTimeByDateString(reminder.getKfTime()) - 15 * 60000L, alarm.getTriggerAtMs());
		// The alarm's PendingIntent targets AlarmReceiver and carries the reminder's watch key
		// under "watchkey", which ties the firing alarm to its row.
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fires.getComponent().getClassName());
		assertEquals(reminder.getWatchKey(), fires.getIntExtra("watchkey", 0));
		assertEquals("取消提醒", ringButton(detail).getText().toString());

		// A second click on the same button undoes all three: the list entry, the stored row and
		// the alarm.
		ringButton(detail).performClick();
		assertTrue(GameServerData.getMyWatchGameServerList().isEmpty());
		assertFalse(stored(reminder));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals("提醒我", ringButton(detail).getText().toString());
	}

	@Test
	public void remindersAreReadBackAfterARestart() throws Exception {
		ringButton(openDetail(SWORD)).performClick();
		GameServer before = GameServerData.getMyWatchGameServerList().get(0);

		// a new process: the class reads its list from the table
		Method load = GameServerData.class.getDeclaredMethod("getLocalMyWatchGameServerList");
		load.setAccessible(true);
		Field list = GameServerData.class.getDeclaredField("myWatchGameServerList");
		list.setAccessible(true);
		list.set(null, load.invoke(null));
		GameServerAndActivityService.singleInstance().doGetAllGameServerAndActivityListToLocal();

		List<GameServer> after = GameServerData.getMyWatchGameServerList();
		assertEquals(1, after.size());
		// Key and time must survive the reload, so the cancel below reaches the alarm set before
		// it.
		assertEquals(before.getWatchKey(), after.get(0).getWatchKey());
		assertEquals(before.getKfTime(), after.get(0).getKfTime());
		Activity detail = openDetail(SWORD);
		assertEquals("取消提醒", ringButton(detail).getText().toString());
		ringButton(detail).performClick();
		// The alarm scheduled before the reload is cancelled through the reloaded entry, leaving
		// none.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void watchListShowsRemindersAndCancelsThem() {
		ringButton(openDetail(SWORD)).performClick();
		GameServer reminder = GameServerData.getMyWatchGameServerList().get(0);

		// The user screen's my-game row must open MyWatchActivity, which Host.startNext returns.
		Robolectric.buildActivity(UserManagerActivity.class).setup().get().findViewById(R.id.ring_rlMyGame).performClick();
		MyWatchActivity watch = (MyWatchActivity) Host.startNext(5000);
		ListView list = (ListView) watch.findViewById(R.id.lvMyWatchGameServerList);
		assertEquals(1, list.getAdapter().getCount());
		// getView with no row to reuse builds a fresh one for the adapter's first entry.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("仙剑奇缘", text(row, R.id.kf_name_title_id));
		assertEquals("开服时间 : " + reminder.getKfTime(), text(row, R.id.kf_time_title_id));
		assertEquals("电信3服", text(row, R.id.kf_actname_info_id));
		assertEquals("下载", text(row, R.id.kf_down_btn_id));

		// The row's own ring button cancels the reminder: the adapter empties, and the list entry,
		// stored row and alarm all go.
		row.findViewById(R.id.kf_setring_btn_id).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(GameServerData.getMyWatchGameServerList().isEmpty());
		assertFalse(stored(reminder));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void watchListKeepsUpAfterAPauseAndACancelledTouch() {
		ActivityController<MyWatchActivity> controller = Robolectric.buildActivity(MyWatchActivity.class).setup();
		MyWatchActivity watch = controller.get();
		ListView list = (ListView) watch.findViewById(R.id.lvMyWatchGameServerList);
		// With no reminders the list is hidden.
		assertEquals(View.GONE, list.getVisibility());
		// its receiver is registered once, so a broadcast is handled once
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent("com.kf.main.handler.downhandler"));
		// A set of the receivers must be as large as the list; a duplicate would mean the same
		// receiver object was registered twice.
		assertEquals(receivers.size(), new HashSet<BroadcastReceiver>(receivers).size());

		// a reminder set while the screen is away shows when it comes back
		controller.pause();
		// Added directly while the screen is paused; the resume alone must make it show.
		GameServer sword = GameServerData.getGameServerListByPackageName(SWORD);
		sword.setWatchType(101);
		GameServerData.addMyWatchGameServer(sword);
		controller.resume();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());

		// the system cancels a touch: the next broadcast still refreshes the list
		long t = SystemClock.uptimeMillis();
		watch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		watch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		GameServerData.unWatchGameServer(GameServerData.getMyWatchGameServerList().get(0));
		// Host.tick lets the broadcast from unWatchGameServer be handled; with no reminders left,
		// the list must be hidden again.
		Host.tick();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void alarmPostsTheNotificationAndItsTapOpensTheRemindedGame() throws Exception {
		// Sound on and vibration off, so the notification must carry the raw ring sound and no
		// vibrate pattern.
		ClockManagerDataHandler.setSound(true);
		ClockManagerDataHandler.setVibrate(false);
		ringButton(openDetail(SWORD)).performClick();
		int key = GameServerData.getMyWatchGameServerList().get(0).getWatchKey();

		// the app was closed: the alarm starts it afresh, with no screen, no game shown and no feed
		BaseActivity.currentActivity = null;
		GameServerDetailActivity.currentGameServer = null;
		GameServerData.getGameServerList().clear();
		// Sends the scheduled PendingIntent, as the alarm manager would when the time comes.
		alarms().peekNextScheduledAlarm().operation.send();
		Notification posted = posted(key);
		// The custom view is inflated to read the texts the notification shows.
		View shown = posted.contentView.apply(app, null);
		assertEquals("仙剑奇缘", text(shown, R.id.n_top_tv));
		assertEquals("即将开服:电信3服", text(shown, R.id.n_bottom_tv));
		assertEquals(Uri.parse("android.resource://com.kf.main/" + R.raw.ring_sound), posted.sound);
		assertNull(posted.vibrate);
		// A one-off reminder of type 101 is removed once its alarm fires.
		assertTrue(GameServerData.getMyWatchGameServerList().isEmpty());

		// The game list was cleared above, yet the tap must still bring up the sword's detail with
		// its name and intro.
		posted.contentIntent.send();
		shown(startNext());
		assertEquals(SWORD, GameServerDetailActivity.currentGameServer.getPackageName());
		String texts = Host.texts(BaseActivity.currentActivity);
		assertTrue(texts, texts.contains("仙剑奇缘") && texts.contains("御剑飞行的仙侠手游，结伴修仙，共赴仙途。"));
	}

	@Test
	public void weeklyEventReminderComesBackAWeekOnWhenNoScreenIsOpen() throws Exception {
		// Opening the dragon's detail fills GameActivityData with its events.
		openDetail("com.kfgame.dragon");
		GameActivity siege = null;
		// Picks the event with actid 3; if several match, the loop keeps the last.
		for (GameActivity act : GameActivityData.getGameActivityList()) {
			if (act.getActid() == 3) {
				siege = act;
			}
		}
		// Builds the reminder for that event and adds it as a watched entry, which schedules the
		// alarm fired below.
		GameServerData.addMyWatchGameServer(GameServerDetailActivityListPlazaAdapter.getGameServerToAddAlarm(siege));
		int key = GameServerData.getMyWatchGameServerList().get(0).getWatchKey();

		// the alarm starts the app afresh: no screen
		BaseActivity.currentActivity = null;
		// getNextScheduledAlarm also removes that alarm from the shadow's list, so the peek below
		// sees only the one set for next week.
		alarms().getNextScheduledAlarm().operation.send();
		assertEquals("活动即将开始:攻城战", text(posted(key).contentView.apply(app, null), R.id.n_bottom_tv));

		// A weekly event is not dropped after firing. It is replaced by an entry of type 105 with
		// a new key and a time one week on at 20:00. For example, fired on 3月5日, the next act time
		// must read "3月12日 20:00"; the + 1 is there because Calendar.MONTH counts from 0.
		GameServer next = GameServerData.getMyWatchGameServerList().get(0);
		Calendar week = Calendar.getInstance();
		week.add(Calendar.DATE, 7);
		week.set(Calendar.HOUR_OF_DAY, 20);
		week.set(Calendar.MINUTE, 0);
		week.set(Calendar.SECOND, 0);
		week.set(Calendar.MILLISECOND, 0);
		assertEquals(105, next.getWatchType());
		assertNotEquals(key, next.getWatchKey());
		assertEquals((week.get(Calendar.MONTH) + 1) + "月" + week.get(Calendar.DATE) + "日 20:00", next.getActTime());
		assertTrue(stored(next));
		assertEquals(week.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());

		// a time given without its day sets the same hour
		siege.setContTime("20:00");
		// Only the ending is checked, since the day chosen depends on today.
		assertTrue(GameServerDetailActivityListPlazaAdapter.getGameServerToAddAlarm(siege).getActTime().endsWith("日 20:00"));
	}
}
