/*
 * Small null-tolerant helpers for lists, strings, resource text and identifiers.
 */
package com.kf.main.utils;

import com.kf.main.ui.BaseActivity;

import java.util.List;
import java.util.UUID;

public class ValueUtil {
	
	public static boolean isListNotEmpty(List<?> noteList) {
		return noteList != null && noteList.size() > 0;
	}
	
	public static boolean isListEmpty(List<?> noteList){
		return noteList == null || noteList.size() == 0;
	}

	/**
	 * Returns "" when no activity is current, which ConfigUtil and FileUtil then treat as a
	 * missing value.
	 */
	public static String getString(int resId) {
		if (BaseActivity.currentActivity != null) {
			return BaseActivity.currentActivity.getString(resId);
		}
		return "";
	}
	
	
	public static boolean isStrEmpty(String value) {
        // Null, empty and whitespace-only strings all count as empty.
        if (value == null || "".equals(value.trim())) {
            return true;
        }
        value = value.replaceAll(" ", "").trim();
        if (value == null || "".equals(value.trim())) {
            return true;
        }
        return false;
    }
	
	public static boolean isNotEmpty(Object object) {

		return object != null;
	}
	
	public static boolean isStrNotEmpty(String value){
		return !isStrEmpty(value);
	}
	
	

	/**
	 * 生成UUID
	 * @return
	 */
	public static String newUUID(){
		// Gives 32 hex characters with the dashes removed.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	public static CharSequence cutFileNameWithOutAPK(String s){
		if(s!=null &&  s.contains(".apk")){
			// Cuts at the last ".apk", so "game.apk" gives "game" and "a.apk.bak" gives "a".
			return s.subSequence(0, s.lastIndexOf(".apk"));
		}
		return s;
	}
	


}
