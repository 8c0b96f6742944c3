/*
 * Turns the download queue into status notifications. Each method builds a broadcast Intent whose
 * extras (title, game-name line, content line, notification id, icon) are read by
 * NotificationUtil.downloadStatusNoti. Summaries for downloading, downloaded and paused games
 * share id 0, so each call replaces whatever summary is shown. Completion notices use the hash
 * code of the download id, so each game gets its own. downloadCompleteNotice calls
 * downloadStartNotice first, so the summary reflects the finished download before the per-game
 * notice is posted.
 */
package com.kf.main.alarm;

import android.content.Intent;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.BaseApp;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.component.cosinglethreadapi.DownInterface;

import java.util.List;

public class NoticeUtil {

	// 通知下载接收广播名称
	public static String receiver_start = "com.kf.main.handler.downloadStart";
	// 通知安装接收广播名称
	public static String receiver_complete = "com.kf.main.handler.downloadcomplete";
	
	/**
	 * 发送通知 开启下载
	 */
	public static void downloadStartNotice() {
		// 判断网络状况
		if (!PhoneUtil.isConnectionNet()) {
			// When offline, the current notification is left as it is.
			return;
		}
		Intent intent = new Intent(receiver_start);
		String downingNames = "";
		// DOWNING lists games being downloaded, DOWNED ones waiting to be installed, PAUSE paused ones.
		List<DownState> downingList = DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNING);
		for (DownState downState : downingList) {
			GameServer gsDomain = GameServerData.getGameServerListByPackageName(downState.getPackageName());
			if (gsDomain != null) {
				// Names of games that have a server record are joined by commas, so A then B gives
				// "A,B". Entries without a record are skipped here but are still counted in the
				// title below.
				if (!downingNames.equals("")) {
					downingNames = downingNames + "," + gsDomain.getContName();
				} else {
					downingNames = downingNames + gsDomain.getContName();
				}
			}
		}
		// 如果没有正在下载的游戏
		if (downingNames.equals("")) {
			// 如果有等待下载的游戏
			if (DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNED).size() > 0) {
				intent.putExtra("noti_title", BaseActivity.currentActivity
						.getString(R.string.download_noti_uninstall_title));
				intent.putExtra("noti_game_name", BaseActivity.currentActivity
						.getString(R.string.download_noti_uninstall_title)+":");
				intent.putExtra("noti_game_all",1);
				// Id 0 puts this notice in the shared summary slot.
				intent.putExtra("down_noti_id", 0);
				intent.putExtra("noti_icon_id", R.drawable.download_noti_icon);
				intent.putExtra("noti_game_cont", BaseApp.AppContext.getString(
						R.string.download_noti_uninstall_cont,
						DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNED)
								.size()));
				NotificationUtil.downloadStatusNoti(BaseApp.AppContext, intent);
			} else {
				// Nothing downloading or downloaded: the shared summary slot 0 is cleared.
				NotificationUtil.cancelNotification(BaseApp.AppContext, 0);
			}
			return;
		}
		// No down_noti_id is set on this path, so downloadStatusNoti reads the default 0 and this
		// replaces the summary slot. With 2 downloading and 1 waiting to install, the content
		// string is formatted with 2 and 1.
		intent.putExtra("noti_title", BaseApp.AppContext.getString(
				R.string.download_noti_start_title, DownStateData
						.getDownStateListByOrderAndState(DownStateData.DOWNING).size()));
		intent.putExtra("noti_game_name", downingNames);
		intent.putExtra("noti_icon_id", R.drawable.download_noti_icon);
		intent.putExtra("noti_game_cont", BaseApp.AppContext.getString(
				R.string.download_noti_start_cont, DownStateData
						.getDownStateListByOrderAndState(DownStateData.DOWNING).size(),
				DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNED).size()));
		NotificationUtil.downloadStatusNoti(BaseApp.AppContext, intent);
		return;
	}

	/**
	 * 发送通知 下载完成
	 * 
	 * @param downInterface
	 */
	public static void downloadCompleteNotice(DownInterface downInterface) {
		Intent intent = new Intent(receiver_complete);
		if (downInterface != null) {
			GameServer gsDomain = GameServerData.getGameServerListByPackageName(downInterface.getDownId());
			if (gsDomain != null) {
				intent.putExtra("noti_title", gsDomain.getContName()
						+  BaseApp.AppContext.getString(R.string.download_noti_complete_title));
				intent.putExtra("noti_game_name", gsDomain.getContName());
				intent.putExtra("gameServerId", downInterface.getDownId());
				// String hash codes can be zero or negative. Such ids take the id-below-1 branch
				// in downloadStatusNoti and are not marked ongoing.
				intent.putExtra("down_noti_id",
						downInterface.getDownId().hashCode());
				intent.putExtra("noti_icon_id",
						R.drawable.download_noti_complete);
				intent.putExtra("noti_game_cont", BaseApp.AppContext
						.getString(R.string.download_noti_complete_cont));
				// 下载完成后刷新正在下载的通知
				downloadStartNotice();
				NotificationUtil.downloadStatusNoti(BaseApp.AppContext, intent);
			}
		}
		return;
	}

	/**
	 * 发送通知 下载暂停
	 */
	public static void downloadPauseNotice() {
		// 判断网络状况
		if (!PhoneUtil.isConnectionNet()) {
			return;
		}
		Intent intent = new Intent(receiver_start);
		String downingNames = "";
		// Same comma join as in downloadStartNotice, but over paused games.
		List<DownState> downingList = DownStateData.getDownStateListByOrderAndState(DownStateData.PAUSE);		
		for (DownState downState : downingList) {
			GameServer gsDomain = GameServerData.getGameServerListByPackageName(downState.getPackageName());
			if (gsDomain != null) {
				if (!downingNames.equals("")) {
					downingNames = downingNames + "," + gsDomain.getContName();
				} else {
					downingNames = downingNames + gsDomain.getContName();
				}
			}
		}
		// 没有下载任务时消除
		if(downingNames.equals("")){
			NotificationUtil.cancelNotification(BaseApp.AppContext, 0);
			return;
		}
		intent.putExtra("noti_title", BaseApp.AppContext.getString(
				R.string.download_noti_pause_title,
				DownStateData.getDownStateListByOrderAndState(DownStateData.PAUSE).size()));
		// The name line is a fixed loading label rather than the paused names, which only decide
		// whether the notice is shown at all.
		intent.putExtra("noti_game_name", BaseActivity.currentActivity
				.getString(R.string.download_noti_loading));
		intent.putExtra("down_noti_id", 0);
		intent.putExtra("noti_icon_id", R.drawable.download_noti_icon);
		// The content string is formatted with the paused count first, then the downloading count.
		intent.putExtra("noti_game_cont", BaseApp.AppContext.getString(
				R.string.download_noti_pause_cont,
				DownStateData.getDownStateListByOrderAndState(DownStateData.PAUSE).size(),
				DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNING).size()));
		NotificationUtil.downloadStatusNoti(BaseApp.AppContext, intent);
		return;
	}
}
