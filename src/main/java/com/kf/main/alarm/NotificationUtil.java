/*
 * Posts and clears the app's notifications. sendNoti runs when a watch-key alarm fires: it shows
 * the watched server's reminder with the watch key as id, adding sound and vibration only as the
 * clock settings allow. It then drops the watch and, for watch types above 104, re-adds it a week
 * later. downloadStatusNoti renders the download Intents built elsewhere into a custom layout
 * keyed by their down_noti_id, and the two cancel methods clear one id or all of them.
 */
package com.kf.main.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.kf.main.R;
import com.kf.main.datamanager.ClockManagerDataHandler;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameServer;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.utils.component.log.COLog;

import java.util.Calendar;

public class NotificationUtil {
	public static void sendNoti(Context mContext, int watchKey) {
		// 初始化一个RemoteViews对象
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_item_view);
		GameServer gsDomain = GameServerData
				.getWatchGameServerByWatchKey(watchKey);
		// When no watched server exists for the key, the layout's text views are left unset.
		if (gsDomain != null) {
			String bottomContent = "";
			if (gsDomain.getWatchType() == GameServer.WATCH_TYPE_SERVER) {
				bottomContent = mContext.getString(R.string.kf_ready_tag)
						+ ":" + gsDomain.getKfServer();
			} else {
				bottomContent = mContext.getString(R.string.act_ready_tag)
						+ ":" + gsDomain.getActName();
			}
			remoteView.setTextViewText(R.id.n_top_tv, gsDomain.getContName());
			remoteView.setTextViewText(R.id.n_bottom_tv, bottomContent);
		}
		// 当前通知的图标
		@SuppressWarnings("deprecation")
		Notification n = new Notification(R.drawable.ic_launcher,
				mContext.getString(R.string.app_name),
				System.currentTimeMillis());
		// 设置通知的标志，FLAG_AUTO_CANCEL表示用户点击后状态栏通知自行消失
		n.flags = Notification.FLAG_AUTO_CANCEL;
		if (ClockManagerDataHandler.canSound()) {
			// 使用自定义铃声
			// 通知声音的Uri地址
			Uri ringURI = Uri.parse("android.resource://"
					+ mContext.getPackageName() + "/" + R.raw.ring_sound);
			n.sound = ringURI;
		}
		if (ClockManagerDataHandler.canVibrate()) {
			// 使用自定义震动
			long[] vibrate = { 100, 250, 100, 500 };
			n.vibrate = vibrate;
		}
		// 设置通知界面加载的view
		n.contentView = remoteView;

		Intent pi = new Intent(mContext, GameServerDetailActivity.class);
		pi.putExtra("watchkey", watchKey);
		pi.putExtra("gameserver", gsDomain);
		pi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// All these PendingIntents share one request code, so a fresh action is needed to make
		// each Intent differ. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of
		// earlier reminders' tap intents.
		pi.setAction(System.currentTimeMillis() + "");
		COLog.d("发送通知watchKey:" + watchKey);
		// 当前通知的启动Intent
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				R.string.app_name, pi, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the watch key as id gives each watched server its own notification, and a repeat
		// for the same key replaces it.
		mNotificationManager.notify(watchKey, n);
		// 取消关注，类型大于104的提醒顺延7天后重新关注
		GameServerData.unWatchGameServer(gsDomain);
		if (gsDomain != null
				&& gsDomain.getWatchType() > 104) {
			Calendar c = Calendar.getInstance();
			// A lenient Calendar rolls past month end, so the 28th of a 30-day month plus 7
			// becomes the 5th of the next month.
			c.set(Calendar.DATE, c.get(Calendar.DATE) + 7);
			// The new activity time is this month and day in the 月/日 form, followed by the text
			// after the first space of the old activity time. It counts from today, not from the
			// old date.
			String alarmTime = (c.get(Calendar.MONTH) + 1) + "月"
					+ c.get(Calendar.DATE) + "日 "
					+ gsDomain.getActTime().split(" ")[1];
			gsDomain.setActTime(alarmTime);
			GameServerData.addMyWatchGameServer(gsDomain);
		}
	}

	
	/**
	 * 取消通知
	 * @param mContext
	 * @param wacthKey
	 */
	public static void cancelNotification( Context mContext,int wacthKey){
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotificationManager.cancel(wacthKey); 
	}
	/**
	 * 取消所有通知
	 * @param mContext
	 */
	public static void cancelNotification( Context mContext){
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotificationManager.cancelAll(); 
	}
	
	/**
	 * 下载状态通知显示方法
	 * @param mContext
	 * @param intent
	 */
	public static void downloadStatusNoti(Context mContext, Intent intent) {
		if (mContext == null||intent==null) {
			return;
		}
			
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// down_noti_id doubles as the request code, so each id keeps its own broadcast
		// PendingIntent, whose extras are refreshed on every call.
		PendingIntent pi = PendingIntent.getBroadcast(mContext,
				intent.getIntExtra("down_noti_id", 0), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nt = new Notification();
		nt.flags = Notification.FLAG_INSISTENT;
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
				R.layout.noti_layout);
		remoteView.setImageViewResource(R.id.noti_layout_image,
				R.drawable.ic_launcher);
		remoteView.setTextViewText(R.id.noti_layout_text1,
				intent.getStringExtra("noti_game_name"));
		remoteView.setTextViewText(R.id.noti_layout_text2,
				intent.getStringExtra("noti_game_cont"));
		nt.contentView = remoteView;
		nt.contentIntent = pi;

		nt.when = Long.MAX_VALUE;
		nt.tickerText = intent.getStringExtra("noti_title");
		// Clearing the id first makes the notify below post the notification anew rather than
		// update it in place.
		mNotificationManager.cancel(intent.getIntExtra("down_noti_id", 0));

		// Ids below 1, including the shared summary id 0, are posted twice under the same id:
		// first with noti_icon, then with ic_launcher, so the second replaces the first. These
		// keep FLAG_INSISTENT.
		if (intent.getIntExtra("down_noti_id", 0) < 1) {
			nt.icon = R.drawable.noti_icon;
			mNotificationManager.notify(intent.getIntExtra("down_noti_id", 0),
					nt);
			nt.icon = R.drawable.ic_launcher;
			mNotificationManager.notify(intent.getIntExtra("down_noti_id", 0),
					nt);
		} else {
			// This assignment replaces FLAG_INSISTENT, so per-game notices are marked ongoing
			// only.
			nt.flags = Notification.FLAG_ONGOING_EVENT;
			nt.icon = R.drawable.noti_icon;
			mNotificationManager.notify(intent.getIntExtra("down_noti_id", 0),
					nt);
		}
	}
}
