/*
 * Receives the per-watch-key alarm broadcasts and passes the intent's watchkey extra to
 * NotificationUtil.sendNoti; a missing extra reads as 0.
 */
package com.kf.main.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kf.main.utils.component.log.COLog;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "AlarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		COLog.d(TAG,"我收到消息了watchkey=" + intent.getIntExtra("watchkey", 0));
		NotificationUtil.sendNoti(context,intent.getIntExtra("watchkey", 0));
		
	}
	
}
