/*
 * Reuses the broadcast intent to open GameManagerActivityGroup on view index 2, then cancels
 * notification 0.
 */
package com.kf.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kf.main.alarm.NotificationUtil;
import com.kf.main.ui.GameManagerActivityGroup;

public class DownloadStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, GameManagerActivityGroup.class);
		// A receiver's context is not an activity, so starting one from it needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(GameManagerActivityGroup.VIEW_INDEX_TAG, 2);
		context.startActivity(intent);
		NotificationUtil.cancelNotification(context, 0);
	}

}
