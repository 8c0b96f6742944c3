/*
 * Reacts to connectivity broadcasts by sorting the device into mobile data, Wi-Fi or no network.
 * They are tested in that order, so mobile wins when both report connected, and work happens only
 * when that state changes. Switching to mobile halts downloading and paused entries through
 * DownHandler and asks whether to resume them. Switching to Wi-Fi closes that prompt, and losing
 * both halts downloads.
 */
package com.kf.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.domain.DownState;
import com.kf.main.handler.DownHandler;
import com.kf.main.handler.NetStateService;
import com.kf.main.utils.ViewUtil;

import java.util.List;

/**
 * 监听网络变化，配合NetStateService使用
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	/**
	 * 0 means none, 1 mobile and 2 Wi-Fi. It is static so it outlives each receiver instance, and
	 * since it starts at 0 a first no-network broadcast does nothing.
	 */
	private static int netState;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// 仅有WIFI的设备上没有移动网络信息
		if(mobNet != null && mobNet.isConnected()) {
			if(netState != 1) {
				netState = 1;
				NetStateService.isUnConnectionBefore = false;
				List<DownState> downStateDowingList = DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNING);
				List<DownState> pauseDownStateList = DownStateData.getDownStateListByOrderAndState(DownStateData.PAUSE);
				// With nothing downloading or paused the state still switches, but no prompt
				// appears.
				if(downStateDowingList.size() + pauseDownStateList.size() > 0){
					DownHandler.stopAllDownAndPauseState();				
					ViewUtil.alert("您已断开WIFI连接，将使用您的手机网络流量下载，是否继续下载?", R.string.ok, 
						R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								DownHandler.resumeAllDownAndStateAndPause();
							}
						}, null);
				}
			}
		}else if(wifiNet != null && wifiNet.isConnected()) {
			if(netState != 2) {
				netState = 2;
				NetStateService.isUnConnectionBefore = true;
				if(ViewUtil.alertDialog != null){
					ViewUtil.alertDialog.dismiss();
					ViewUtil.alertDialog = null;
				}
			}
		}else {
			if(netState != 0){
				netState = 0;
				DownHandler.stopAllDownAndPauseState();
			}
		}
	}

}
