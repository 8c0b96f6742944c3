/*
 * Handles a download-complete tap: it looks up a game server using the intent's "gameServerId"
 * extra, opens that server's detail screen through ViewUtil, and cancels the notification whose id
 * is in "down_noti_id" (0 when absent).
 */
package com.kf.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kf.main.alarm.NotificationUtil;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameServer;
import com.kf.main.ui.GameManagerActivityGroup;
import com.kf.main.utils.ViewUtil;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, GameManagerActivityGroup.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(GameManagerActivityGroup.VIEW_INDEX_TAG, 2);
		GameServer gameServer = GameServerData.getGameServerListByPackageName(intent.getStringExtra("gameServerId"));
		ViewUtil.goToGamerServerDetailActivity(gameServer);
		NotificationUtil.cancelNotification(context, intent.getIntExtra("down_noti_id", 0));
	}

}
