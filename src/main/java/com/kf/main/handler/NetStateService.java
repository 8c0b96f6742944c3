/*
 * Pauses or resumes downloads to follow the network state. The receiver hears only
 * DownHandler.DOWN_ACTION, which DownHandler broadcasts on a timer, so the network is checked once
 * per tick. The static isUnConnectionBefore flag links ticks: a tick without network sets it and
 * pauses downloads, and the next connected tick clears it, restarts downloads and refreshes the
 * current screen.
 */
package com.kf.main.handler;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.domain.DownState;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.ui.RefreshInterface;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.log.COLog;

import java.util.List;

public class NetStateService extends Service {

	public static boolean isUnConnectionBefore = false;

	private IntentFilter intentFilter;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isNetConnection = PhoneUtil.isConnectionNet();

			if (isNetConnection) {
				boolean isWifiConnected = PhoneUtil.isWifiConnected();
				COLog.d("网络有连接");
				if (isWifiConnected) {
					COLog.d("wifi开启");
					// The resume runs only on the first connected tick after a tick without
					// network; later ticks find the flag false and do nothing.
					if (isUnConnectionBefore) {
						isUnConnectionBefore = false;

						DownHandler.resumeAllDownAndStateAndPause();

						if (BaseActivity.currentActivity instanceof RefreshInterface) {
							RefreshInterface refreshInterface = (RefreshInterface) BaseActivity.currentActivity;
							refreshInterface.refresh();
						} else if (BaseActivity.currentActivity instanceof GameServerDetailActivity) {
							GameServerDetailActivity detailActivity = (GameServerDetailActivity) BaseActivity.currentActivity;
							detailActivity.refresh();
						}

					}
				} else {
					COLog.d("wifi没开启，可能移动网络或3G");
					if (isUnConnectionBefore) {
						isUnConnectionBefore = false;

						DownHandler.resumeAllDownAndStateAndPause();

						if (BaseActivity.currentActivity instanceof RefreshInterface) {
							RefreshInterface refreshInterface = (RefreshInterface) BaseActivity.currentActivity;
							refreshInterface.refresh();
						}
					}
				}
			} else {
				COLog.d("没有网络");
				isUnConnectionBefore = true;

				List<DownState> downStateDowingList = DownStateData
						.getDownStateListByOrderAndState(DownStateData.DOWNING);
				List<DownState> waitStateDowingList = DownStateData
						.getDownStateListByOrderAndState(DownStateData.WAIT);
				// Pausing and the alert happen only when something is downloading or waiting; once
				// stopAllDownAndPauseState has paused those, later ticks without network skip this
				// block.
				if (downStateDowingList.size() > 0 || waitStateDowingList.size() > 0) {
					DownHandler.stopAllDownAndPauseState();

					alertNetErrorView();
				}
			}

		}
	};

	/**
	 * Time of the last alert in milliseconds; 0 means none shown yet, so the first call passes the
	 * check.
	 */
	private static long lastNetErrorViewShowTime = 0;

	/**
	 * for setting up 5分钟弹一次
	 */
	protected void alertNetErrorView() {
		long currentTime = System.currentTimeMillis();
		// 1000 * 60 * 5 is 300000 ms; an alert at time t blocks further alerts until t + 300000.
		if (lastNetErrorViewShowTime == 0
				|| (currentTime - lastNetErrorViewShowTime) >= (1000 * 60 * 5)) {
			lastNetErrorViewShowTime = currentTime;

			ViewUtil.alert(R.string.download_setting_set_net_ui, R.string.download_setting_set_net_gotosetting,
					R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The settings screen is first opened by explicit component; if that
							// throws, the generic wireless settings action is tried, and a failure
							// there is ignored.
							try {
								Intent mIntent = new Intent("/");
								ComponentName comp = new ComponentName("com.android.settings",
										"com.android.settings.WirelessSettings");
								mIntent.setComponent(comp);
								mIntent.setAction("android.intent.action.VIEW");
								BaseActivity.currentActivity.startActivityForResult(mIntent, 0);
							} catch (Exception e) {
								try {
									BaseActivity.currentActivity
											.startActivityForResult(new Intent(
													Settings.ACTION_WIRELESS_SETTINGS), 0);
								} catch (Exception e1) {
								}
							}
						}
					}, null);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; NetStateHandler starts the service with startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		intentFilter = new IntentFilter();
		intentFilter.addAction(DownHandler.DOWN_ACTION);

		if (intentFilter != null && broadcastReceiver != null) {
			registerReceiver(broadcastReceiver, intentFilter);
		}

	}

	@Override
	public void onDestroy() {

		if (intentFilter != null && broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

		super.onDestroy();
	}
}
