/*
 * Declares font-filling entry points for view ids, an Activity with ids, or a single TextView; the
 * method bodies are empty, so calls change nothing.
 */
package com.kf.main.utils;

import android.app.Activity;
import android.widget.TextView;

public class FontUtil {
	/**
	 * 填充字体，暂未实现
	 * 
	 * @param ids
	 */
	public static void fillFontToView(int... ids) {

	}

	/**
	 * 填充字体，暂未实现
	 * 
	 * @param contextActivity
	 * @param ids
	 */
	public static void fillFontToView(Activity contextActivity, int... ids) {

	}

	/**
	 * 填充字体，暂未实现
	 * 
	 * @param pView
	 */
	public static void fillFontToView(TextView pView) {
	}

}
