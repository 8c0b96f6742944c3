/*
 * Schedules and cancels one wake-up alarm per watched game server, keyed by its watch key. setAlam
 * looks the server up and picks its server-open time or its activity time by watch type. It
 * subtracts the lead time stored at the chosen clock index and registers a broadcast to
 * AlarmReceiver that carries the watch key. cancelAlarm rebuilds a matching PendingIntent to
 * remove that alarm.
 */
package com.kf.main.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.kf.main.datamanager.ClockManagerDataHandler;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameServer;
import com.kf.main.utils.DateUtil;
import com.kf.main.utils.component.log.COLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlamUtil {

	/**
	 * 为定时器设置
	 * 
	 * @param mContext
	 * @param watchKey
	 */
	public static void setAlam(Context mContext, int watchKey) {
		GameServer gsDomain = GameServerData.getWatchGameServerByWatchKey(watchKey);
		if (gsDomain != null) {
			AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.putExtra("watchkey", watchKey);
			// Using the watch key as the request code keeps one alarm per key, so setting it again
			// for the same key replaces the earlier alarm.
			PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, watchKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			String dateString = "";
			if (gsDomain.getWatchType() == GameServer.WATCH_TYPE_SERVER) {
				dateString = gsDomain.getKfTime();
			} else {
				dateString = gsDomain.getActTime();
			}
			long triggerAtTime = DateUtil.getTimeByDateString(dateString) - 
								 ClockManagerDataHandler.getClockWakeTimeByIndex(ClockManagerDataHandler.getClockWakeTimeIndex());
			COLog.d("设置的闹钟时间是" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(triggerAtTime)));
			// 设置的时间小于当前时间，年份改为当前年份的下一年
			if (triggerAtTime < System.currentTimeMillis()) {
				Date dt = new Date(triggerAtTime);
				// Date years count from 1900, so current year Y minus 1899 gives Y+1, while month,
				// day and time stay as they were.
				dt.setYear(Calendar.getInstance().get(Calendar.YEAR) - 1899);
				triggerAtTime = dt.getTime();
			}
			alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendIntent);
		}
	}
	
	/**
	 * 取消定时器
	 * @param mContext
	 * @param wacthKey
	 */
	public static void cancelAlarm(Context mContext, int wacthKey) {  
        Intent intent = new Intent(mContext, AlarmReceiver.class);  
        // Extras are not compared when PendingIntents are matched, so the same receiver class and
        // request code find the alarm that setAlam registered.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, wacthKey,  
                intent, PendingIntent.FLAG_UPDATE_CURRENT);  
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
        alarm.cancel(sender);  
    } 
}
