/*
 * Persists app bookkeeping in several private SharedPreferences files through the application-wide
 * AppContext: a comma-separated list of package names excluded from updates, a string of all
 * package names, per-package open times, the versionCode at which shortcut creation was recorded,
 * per-package new-install flags, cached XML text by name, and login and state strings. Every write
 * goes through an Editor and commit(), so it is stored synchronously before the method returns.
 * The exclusion-list methods share one string and rely on isUpdate to keep it free of duplicates.
 */
package com.kf.main.utils;

import static com.kf.main.ui.BaseApp.AppContext;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.Date;

/**
 * 保存安装包信息
 * 
 */
public class AppPackageInfoUtil {

	/**
	 * 添加非更新包
	 * 
	 * @param packageName
	 */
	public static void addUnUpdate(String packageName) {
		String data = AppContext.getSharedPreferences("unUpdatePackageNames",
				Context.MODE_PRIVATE).getString("packNames", null);
		Editor user = AppContext.getSharedPreferences("unUpdatePackageNames",
				Context.MODE_PRIVATE).edit();
		// The first stored name needs no separator; afterwards isUpdate returning true means the
		// name is not listed yet, so a listed name is never appended twice.
		if (data == null) {
			user.putString("packNames", packageName);
			user.commit();
		} else {
			if (isUpdate(packageName)) {
				user.putString("packNames", data + "," + packageName);
				user.commit();
			}
		}
	}

	/**
	 * 移除非更新包
	 * 
	 * @param packageName
	 */
	public static void removeUnUpdate(String packageName) {
		String data = AppContext.getSharedPreferences("unUpdatePackageNames",
				Context.MODE_PRIVATE).getString("packNames", null);
		Editor user = AppContext.getSharedPreferences("unUpdatePackageNames",
				Context.MODE_PRIVATE).edit();
		// with nothing ignored yet there is nothing to remove
		if (data != null) {
			// Only a listed name is removed. Wrapping in commas lets one replace handle first,
			// middle and last entries alike: removing y from x,y,z gives ,x,y,z, then ,x,z, then
			// x,z once the edge commas are stripped; removing the only entry leaves an empty
			// string, not null.
			if (!isUpdate(packageName)) {
				data = ("," + data + ",").replace("," + packageName + ",", ",")
						.replaceAll("^,|,$", "");

				user.putString("packNames", data);
				user.commit();
			}
		}
	}

	/**
	 * 是否允许更新
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean isUpdate(String packageName) {
		String data = AppContext.getSharedPreferences("unUpdatePackageNames",
				Context.MODE_PRIVATE).getString("packNames", null);

		if (data == null) {
			return true;
		} else {
			// Commas on both sides make only whole entries match: with data a.b,c, searching ,a,
			// in ,a.b,c, fails, so a may still update.
			if (("," + data + ",").indexOf("," + packageName + ",") > -1) {
				return false;
			}
			return true;
		}
	}

	public static void addAllPackageNamesToLocal(String packageNames) {
		Editor user = AppContext.getSharedPreferences(
				"allPackageNamesToLocal", Context.MODE_PRIVATE).edit();
		// Overwrites the whole stored string; getAllPackageNamesToLocal returns null until this
		// has run once.
		user.putString("localPackageNames", packageNames);
		user.commit();
	}

	public static String getAllPackageNamesToLocal() {
		return AppContext.getSharedPreferences("allPackageNamesToLocal",
				Context.MODE_PRIVATE).getString("localPackageNames", null);
	}

	public static void savePackageInfoToLocal(String packageName) {
		// Keys are package names and values are epoch milliseconds, so a later call for the same
		// package replaces the earlier time.
		Editor user = AppContext.getSharedPreferences("packageInfoSort",
				Context.MODE_PRIVATE).edit();
		/** 打开时间 **/
		user.putLong(packageName, new Date().getTime());
		user.commit();
	}

	/**
	 * 获取已经创建快捷方式数据
	 * 
	 * @return
	 */
	public static String getShortCutInfo() {
		SharedPreferences sharedata = AppContext.getSharedPreferences(
				"ShortCutInfo", Context.MODE_PRIVATE);
		return sharedata.getString("isShortCutInfo", null);
	}

	/**
	 * 是否需要创建快捷方式
	 * 
	 * @return
	 */
	public static boolean getVersionShortCutInfo() {
		SharedPreferences sharedata = AppContext.getSharedPreferences(
				"ShortCutInfo", Context.MODE_PRIVATE);
		// A missing stored version reads as 0 and a failed lookup leaves the current one at 1, so
		// before saveShortCutInfo has run this returns true; with 3 stored and versionCode 4
		// installed it is true, with 4 stored it is false.
		int sVersion = sharedata.getInt("version", 0);
		PackageInfo packageInfo;
		int cVersion = 1;
		try {
			packageInfo = AppContext.getPackageManager().getPackageInfo(
					AppContext.getPackageName(), 0);
			cVersion = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return cVersion > sVersion ? true : false;
	}

	public static void saveShortCutInfo() {
		PackageInfo packageInfo;
		int version = 0;
		try {
			packageInfo = AppContext.getPackageManager().getPackageInfo(
					AppContext.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Editor user = AppContext.getSharedPreferences("ShortCutInfo",
				Context.MODE_PRIVATE).edit();

		// Storing the running versionCode makes getVersionShortCutInfo return false until a higher
		// versionCode is installed; a failed lookup stores 0.
		user.putInt("version", version);
		user.commit();
	}

	/**
	 * 对某个游戏安装成功后留下标记
	 * 
	 * @param packageName
	 */
	public static void saveNewInstalled(String packageName) {
		Editor user = AppContext.getSharedPreferences(
				"newInstalledPackageName", Context.MODE_PRIVATE).edit();
		user.putInt(packageName, 1);
		user.commit();
	}

	/**
	 * 根据packageName查询是否第一次启动
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean getNewInstalled(String packageName) {
		SharedPreferences sharedata = AppContext.getSharedPreferences(
				"newInstalledPackageName", Context.MODE_PRIVATE);
		// A missing key and a cleared flag both read as 0, so only saveNewInstalled makes this
		// true.
		int newFlag = sharedata.getInt(packageName, 0);
		return newFlag == 1 ? true : false;
	}

	/**
	 * 删除标记
	 * 
	 * @param packageName
	 */
	public static void delNewInstalled(String packageName) {
		Editor user = AppContext.getSharedPreferences(
				"newInstalledPackageName", Context.MODE_PRIVATE).edit();
		// Writes 0 instead of removing the key; getNewInstalled treats both the same.
		user.putInt(packageName, 0);
		user.commit();
	}
	
	/**
	 * 获取本地保存的index.xml的内容
	 * @return
	 */
	public static String getLocalIndexXmlInfo(String name) {
		SharedPreferences sharedata = AppContext.getSharedPreferences(
				"localinfoxml", Context.MODE_PRIVATE);
		// Each name is its own key, and an unknown name yields an empty string rather than null.
		return sharedata.getString(name, "");
	}
	
	public static void saveLocalIndexXmlInfo(String info, String name) {
		Editor user = AppContext.getSharedPreferences("localinfoxml",
				Context.MODE_PRIVATE).edit();
		user.putString(name, info);
		user.commit();
	}
	
	/**
	 * 保存上次登录用户信息
	 */
	public static void saveLogin(String loginName,String pwd) {
		Editor user = AppContext.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE).edit();
		user.putString("loginName", loginName);
		user.putString("pwd", pwd);
		user.commit();
	}
	
	/**
	 * 取上次登录用户信息
	 */
	public static String getLogin() {
		SharedPreferences sharedata = AppContext.getSharedPreferences(
				"loginInfo", Context.MODE_PRIVATE);
		// Missing values become empty strings, so nothing saved yields a lone comma; a comma
		// inside the name would make splitting the result ambiguous.
		return sharedata.getString("loginName", "")+","+sharedata.getString("pwd", "");
	}
	

	/**
	 * 保存状态用户信息
	 */
	public static void saveState(String state) {
		Editor user = AppContext.getSharedPreferences("loginState",
				Context.MODE_PRIVATE).edit();
		user.putString("state", state);
		user.commit();
	}
	
	/**
	 * 取状态
	 */
	public static String getState() {
		SharedPreferences sharedata = AppContext.getSharedPreferences(
				"loginState", Context.MODE_PRIVATE);
		// Returns an empty string until saveState has stored a value.
		return sharedata.getString("state", "");
	}
}
