/*
 * Reads feature switches from string resources through ValueUtil.getString, tolerating missing or
 * malformed values.
 */
package com.kf.main.utils;

import android.text.TextUtils;

import com.kf.main.R;

public class ConfigUtil {

	/**
	 * true 去掉下载和更新相关功能
	 * @return
	 */
	public static boolean isHideDownFunction(){
		String isHideString = ValueUtil.getString(R.string.config_is_hide_down_function);
		// Only a case-insensitive "true" hides the functions; empty or any other text means false.
		return TextUtils.isEmpty(isHideString)?false:"true".equalsIgnoreCase(isHideString);
	}
	
	public static int getShowUpadateIntervalTime(){
		String numberString = ValueUtil.getString(R.string.config_show_update_apk_interval_number);
		// Kept when parsing fails, for example on the empty string returned when no activity is
		// current.
		int number=25;
		try{
			number = Integer.parseInt(numberString);
		}catch(NumberFormatException e){
			
		}
		return number;
	}
}
