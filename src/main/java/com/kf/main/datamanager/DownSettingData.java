/*
 * Stores download preferences: two booleans for auto-install after download and auto-delete after
 * install, plus the index of the chosen concurrent-download limit. The settings screen saves a
 * position in the choices, and getMaxDowningNumber maps that position through the
 * user_setting_down_setting_numbers array to get the actual limit.
 */
package com.kf.main.datamanager;

import com.kf.main.R;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.BaseApp;
import com.kf.main.utils.SharedPreferencesUtil;

/**
 * 下载游戏文件设置的数据接口
 *
 */
public class DownSettingData {
	
	private static final String ISAUTO_DELETE_FILE_WHEN_INSTANLLED = "isAutoDeleteFileWhenInstanlled";
	
	private static final String MAX_DOWNING_NUMBER = "MaxDowningNumber";
	private static final String ISAUTO_INSTANLL_WHEN_DOWNED = "isAutoInstanllWhenDowned";
	
	/**
	 * 是否安装后自动删除文件
	 * @return
	 */
	public static boolean isAutoDeleteFileWhenInstanlled(){
		return SharedPreferencesUtil.getBoolean(BaseApp.AppContext,ISAUTO_DELETE_FILE_WHEN_INSTANLLED);
	}

	/**
	 * 设置安装后是否自动删除文件.
	 * @param isAuto
	 */
	public static void setAutoDeleteFileWhenInstanlled(boolean isAuto){
		SharedPreferencesUtil.setBoolean(BaseApp.AppContext, ISAUTO_DELETE_FILE_WHEN_INSTANLLED, isAuto);
	}

	/**
	 * 当下载完成后是否自动安装.
	 * @return
	 */
	public static boolean isAutoInstanllWhenDowned(){
		return SharedPreferencesUtil.getBoolean(BaseApp.AppContext, ISAUTO_INSTANLL_WHEN_DOWNED);
	}
	
	/**
	 * 设置下载完成后是否自动安装.
	 * @param isAuto
	 */
	public static void setAutoInstanllWhenDowned(boolean isAuto){
		SharedPreferencesUtil.setBoolean(BaseApp.AppContext, ISAUTO_INSTANLL_WHEN_DOWNED, isAuto);
	}
	
	/**
	 * 获取最大下载数量.
	 * @return
	 */
	public static int getMaxDowningNumber(){
		int result = 0;
		String[] numbers = getMaxDowningNumbers();
		try
		{
			// Looks up the stored index in the numbers array; e.g. with entries "1","2","3" and
			// index 2 the limit is 3. A non-numeric entry leaves the result at 0.
			result = Integer.parseInt(numbers[getMaxDowingNumberIndex()]);
		} catch (NumberFormatException e)
		{
		}
		return result;
	}
	
	/**
	 * 保存最大同时下载个数的索引.
	 * @param index
	 */
	public static void setMaxDowningNumberByIndex(int index) {
		SharedPreferencesUtil.setInt(BaseApp.AppContext, MAX_DOWNING_NUMBER, index);
	}
	
	/**
	 * 获取最大同时下载个数的索引.
	 * @return
	 */
	public static int getMaxDowingNumberIndex(){
		// 2 is passed as the fallback, so without a saved choice the third entry of the arrays is
		// selected.
		return SharedPreferencesUtil.getInt(BaseApp.AppContext, MAX_DOWNING_NUMBER, 2);
	}
	
	/**
	 * 获取最大同时下载个数的文本.
	 * @return
	 */
	public static String[] getMaxDowningContents(){
		return BaseActivity.currentActivity.getResources().getStringArray(R.array.user_setting_down_setting_contents);
	}
	
	/**
	 * Read with the same index as getMaxDowningContents, so one stored position picks both the
	 * shown label and the numeric limit.
	 */
	public static String[] getMaxDowningNumbers(){
		return BaseActivity.currentActivity.getResources().getStringArray(R.array.user_setting_down_setting_numbers);
	}
}
