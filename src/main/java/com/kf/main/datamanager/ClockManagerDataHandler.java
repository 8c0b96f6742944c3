/*
 * Persists alarm-reminder preferences through SharedPreferencesUtil: a wake-time index that
 * getClockWakeTimeByIndex turns into milliseconds using the clock_mamanger_times string array,
 * vibrate and sound flags, and a counter that hands out increasing watch keys. All methods are
 * static and keep no state of their own, so every value lives in the stored preferences and
 * survives restarts. The time index and the minutes array are read with the application context,
 * while the vibrate, sound and watch-key calls go through BaseActivity.currentActivity.
 */
package com.kf.main.datamanager;

import com.kf.main.R;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.BaseApp;
import com.kf.main.utils.SharedPreferencesUtil;
import com.kf.main.utils.component.log.COLog;

/**
 * 数据准备类,无论数据从哪里拉取，都经过此类的对应方法保存.
 * 
 * 闹钟管理的数据保存.
 * 
 * @note 闹钟管理提醒时间列表
 * 
 */
public class ClockManagerDataHandler {

	private static final String CLOCK_WAKE_TIME_KEY = "CLOCK_WAKE_TIME_KEY";
	
	private static final String CLOCK_WAKE_VIBRATE_KEY = "CLOCK_WAKE_VIBRATE_KEY";
	private static final String CLOCK_WAKE_SOUND_KEY = "CLOCK_WAKE_SOUND_KEY";
	
	/**
	 * 获取唤醒时间的索引.
	 * @return 
	 */
	public static int getClockWakeTimeIndex()
	{
		return SharedPreferencesUtil.getInt(BaseApp.AppContext, CLOCK_WAKE_TIME_KEY);
	}
	
	/**
	 * 设置唤醒时间的索引
	 * @param index
	 */
	public static void setClockWakeTimeIndex(int index)
	{
		SharedPreferencesUtil.setInt(BaseApp.AppContext, CLOCK_WAKE_TIME_KEY, index);
	}
	
	/**
	 * 根据索引返回对应唤醒的毫秒时间,以毫秒为单位<br/>
	 * 默认返回索引为0的时间.
	 * @param index
	 * @return
	 */
	public static long getClockWakeTimeByIndex(int index)
	{
		String[] intervals = BaseApp.AppContext.getResources().getStringArray(R.array.clock_mamanger_times);
		if (intervals != null && intervals.length > 0)
		{
			String tempString = intervals[0];
			// An index past the end falls back to entry 0, so a stale stored index still yields
			// the first interval.
			if (index < intervals.length)
			{
				tempString = intervals[index];
			}
			try
			{
				long result = Long.parseLong(tempString);
				// Array entries are minutes; an entry of "15" becomes 15 * 60 * 1000 = 900000 ms.
				result = result * 60L * 1000L;
				COLog.d("取出来的时间为:" + result);
				return result;
			} catch (NumberFormatException e)
			{
				
			}
		}
		// Reached when the array is empty or the chosen entry is not a number.
		return 0L;
	}
	
	/**
	 * 返回引导唤醒时间选择内容文本.
	 * @return
	 */
	public static String[] getClockWakeContents(){
		return BaseActivity.currentActivity.getResources().getStringArray(R.array.clock_mamanger_time_contents);
	}
	
	/**
	 * 打开/关闭震动.
	 * @param canVibrate
	 */
	public static void setVibrate(boolean canVibrate){
		SharedPreferencesUtil.setBoolean(BaseActivity.currentActivity, CLOCK_WAKE_VIBRATE_KEY, canVibrate);
	}
	
	/**
	 * 是否可以震动.
	 * @return
	 */
	public static boolean canVibrate(){
		return SharedPreferencesUtil.getBoolean(BaseActivity.currentActivity, CLOCK_WAKE_VIBRATE_KEY);
	}
	
	/**
	 * 打开/关闭声音.
	 * @param canSound
	 */
	public static void setSound(boolean canSound){
		SharedPreferencesUtil.setBoolean(BaseActivity.currentActivity, CLOCK_WAKE_SOUND_KEY, canSound);
	}
	
	/**
	 * 是否可以声音提醒.
	 * @return
	 */
	public static boolean canSound(){
		return SharedPreferencesUtil.getBoolean(BaseActivity.currentActivity, CLOCK_WAKE_SOUND_KEY);
	}
	
	/**
	 * 获取一个新唯一的watchKey
	 * @return
	 */
	public static int getNewWatchKey(){
		int result = SharedPreferencesUtil.getInt(BaseActivity.currentActivity, "watchkey");
		// A stored value below zero restarts the sequence at 0; otherwise the last key is bumped,
		// e.g. 4 becomes 5, and saved back so the next call continues from it.
		if (result<0){
			result = 0;
		}else{
			result += 1;
		}
		SharedPreferencesUtil.setInt(BaseActivity.currentActivity, "watchkey", result);
		COLog.d("创建一个新的watchKey:"+result);
		return result;
	}
}
