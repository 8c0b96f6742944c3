/*
 * Records analytics events through MobclickAgent, named by a string resource; ids of zero or below
 * are ignored.
 */
package com.kf.main.utils;

import com.kf.main.ui.BaseApp;
import com.kf.main.utils.component.log.COLog;
import com.umeng.analytics.MobclickAgent;

public class UMengUtils {

	public static void onEvent(int resId){
		if (resId > 0) {
			COLog.d("增加了一个事件 id=" + BaseApp.AppContext.getString(resId));
			MobclickAgent.onEvent(BaseApp.AppContext, BaseApp.AppContext.getString(resId));
		}
	}

}
