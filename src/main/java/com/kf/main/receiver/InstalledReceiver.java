/*
 * On a package broadcast, marks the matching download record installed and persists it, then
 * deletes its downloaded file when the auto-delete setting is on. Empty data, an empty package
 * name or no matching record ends handling quietly.
 */
package com.kf.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kf.main.datamanager.DownSettingData;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.domain.DownState;
import com.kf.main.utils.FileUtil;
import com.kf.main.utils.component.log.COLog;

/**
 * 监听是否有软件刚安装完
 */
public class InstalledReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageNameData = intent.getDataString();
		COLog.d("我接收到数据了:"+packageNameData);
		
		if(TextUtils.isEmpty(packageNameData)){
			return;
		}
		
		String[] strings = packageNameData.split(":");
		if(strings == null || strings.length == 0){
			return;
		}
		
		// The data string carries a scheme prefix, so "package:com.example.game" splits into two
		// parts and the last, "com.example.game", is the package name.
		String packageName = strings[strings.length-1];
		if(TextUtils.isEmpty(packageName)){
			return;
		}
		
		DownState downState = DownStateData.getDownState(packageName);
		if(downState == null){
			return;
		}
		
		downState.setState(DownStateData.INTALLED);
		DownStateData.updateState(downState);
		if(DownSettingData.isAutoDeleteFileWhenInstanlled()){
			String fileName = downState.getFileName();
			FileUtil.deleteFile(fileName);
		}
	}

}
