/*
 * A startup screen that decides how to resume pending downloads before it loads data. onResume
 * counts downloads in the DOWNING and WAIT states. With none pending, no network or Wi-Fi, it
 * posts a 300 ms delayed message, and on Wi-Fi it resumes downloads first. On a mobile connection
 * it asks the user through showAlertView. Each message the handler receives initialises network
 * state and starts the server, activity and package loads through ThreadManager.
 */
package com.kf.main.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kf.main.R;
import com.kf.main.alarm.NoticeUtil;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.DownState;
import com.kf.main.handler.DownHandler;
import com.kf.main.handler.NetStateHandler;
import com.kf.main.thread.ThreadManager;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.ViewUtil;

import java.util.List;

//欢迎界面

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.setLiteIsRuning(0);
		setContentView(R.layout.welcome);
		BaseActivity.isFrist = 1;

		// The handler ignores the message's what value. Every path here sends 0 after 300 ms, so
		// the loads start on the main thread after onResume or the dialog returns.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
                // 1 init network state
				NetStateHandler.init();

				// 2 获取游戏服务器及活动列表
				ThreadManager.getAllGameServerAndActivityList();

				// 3 load all packageinfo
				ThreadManager.getAllPackageInfoList();
			}
		};

		// net_connection_id is set to 1 only when no connection is found; otherwise it keeps the
		// value BaseActivity holds.
		if (!PhoneUtil.isConnectionNet()) {
			net_connection_id = 1;
		}

		PackageInfoData.isRunning = 1;

	}

	// 服务器及活动列表加载完成
	public void getAllGameServerAndActivityListFinished() {
		startCOActivity(HomeActivityGroup.class);
		WelcomeActivity.this.finish();

		NoticeUtil.downloadStartNotice();
	}

	// 离线模式
	public void offlineModel() {
		startCOActivity(GameManagerActivityGroup.class);
		WelcomeActivity.this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 1 检测下载和网络
		List<DownState> downStateDowingList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.DOWNING);
		List<DownState> waitStateDowingList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.WAIT);

		if (downStateDowingList.size() <= 0 && waitStateDowingList.size() <= 0) {
			mHandler.sendEmptyMessageDelayed(0, 300);
		} else { // 1.1 在下载
			boolean isNetConnection = PhoneUtil.isConnectionNet();
			if (isNetConnection) {
				boolean isWifiConnected = PhoneUtil.isWifiConnected();
				if (isWifiConnected) {
					DownHandler.resumeAllDownAndState();
					mHandler.sendEmptyMessageDelayed(0, 300);
				} else {
					// 1.2 下载且不是wifi
					// 弹出对话框

					final int downingCrossWifiArrSize = downStateDowingList
							.size() + waitStateDowingList.size();
					this.showAlertView(downingCrossWifiArrSize);

				}
			} else { // 2 无网络连接,无所谓下载与否
				mHandler.sendEmptyMessageDelayed(0, 300);

			}
		}

	}

	

	/**
	 * Fills the count into the download_setting_not_wifi_alert format string. OK resumes downloads
	 * and Cancel stops and pauses them. Either way the same delayed message is sent, so startup
	 * continues whatever the user picks.
	 */
	protected void showAlertView(int downingCrossWifiArrSize) {
		String titleString = String.format(
				this.getString(R.string.download_setting_not_wifi_alert),
				downingCrossWifiArrSize);

		ViewUtil.alert(titleString, R.string.ok, R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownHandler.resumeAllDownAndState();// 开始下载
						dialog.dismiss();
						DownHandler.resumeAllDownAndState();

						mHandler.sendEmptyMessageDelayed(0, 300);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DownHandler.stopAllDownAndPauseState();// 停止所有下载
						mHandler.sendEmptyMessageDelayed(0, 300);
					}
				});

	}

	
}
