/*
 * One-shot thread that reloads local package info only if PullHandler has set isRunning to 1,
 * clearing it first.
 */
package com.kf.main.thread;

import com.kf.main.datamanager.PackageInfoData;

public class LocalPackInfoThread extends Thread {
	public void updatePackInfo(){
		super.start();
	}

	@Override
	public void run() {
			if(PackageInfoData.isRunning == 1){
				PackageInfoData.isRunning = 0;
				PackageInfoData.getAllLocalPackageInfoList();
			}
	}
}
