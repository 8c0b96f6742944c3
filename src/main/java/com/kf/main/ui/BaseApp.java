/*
 * Application startup: it keeps the application context in a static field, initializes the SQLite
 * layer and the thread manager, and adds launcher shortcuts when the saved shortcut info allows
 * it. It then loads the DownHandler class so its static initialization runs at launch.
 */
package com.kf.main.ui;

import android.app.Application;
import android.content.Context;

import com.kf.main.R;
import com.kf.main.thread.ThreadManager;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.CreateIocUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.component.cosqlite.AnnotionSQLiteSvc;

public class BaseApp extends Application {
	public static Context AppContext;
	@Override
	public void onCreate() {
		super.onCreate();
		// 获取系统的上下文，供后台使用
		AppContext = getApplicationContext();
	
		//初始化数据库
		AnnotionSQLiteSvc.initSQLite(AppContext);
		ThreadManager.init();
		if (AppPackageInfoUtil.getVersionShortCutInfo()) {
			PhoneUtil.createShortCut();
			CreateIocUtil.addAction(getString(R.string.game_lite_icon_name), "ui.GameLiteActivity", this, R.drawable.ic_launcher_2);
			AppPackageInfoUtil.saveShortCutInfo();
		}
		
		try {
			Class.forName("com.kf.main.handler.DownHandler");// JVM将会找到并装载信息类
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
