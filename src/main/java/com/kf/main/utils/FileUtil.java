/*
 * Locates and checks files in a download folder under external storage, or under the app cache
 * directory when external storage is not mounted.
 */
package com.kf.main.utils;

import android.os.Environment;

import com.kf.main.R;
import com.kf.main.ui.BaseApp;

import java.io.File;

public class FileUtil {

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 */
	public static void deleteFile(String fileName) {
		// Null, empty or space-only names are ignored rather than deleting the folder path itself.
		if (!ValueUtil.isStrEmpty(fileName)) {
			File file = new File(getFilePath(), fileName);
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * 校验文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		if (!ValueUtil.isStrEmpty(fileName)) {
			File file = new File(getFilePath(), fileName);
			// A directory with the given name counts as absent.
			if (file != null && file.exists() && file.isFile()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 获取文件保存路径
	 * 
	 * @return
	 */
	public static String getFilePath() {
		// The folder name comes from a string resource; with no current activity it is empty,
		// leaving the base path plus a separator.
		return getBasePath()
				+ File.separator
				+ ValueUtil
						.getString(R.string.config_down_path);
	}

	/**
	 * 获取基础路径
	 * 
	 * @return
	 */
	public static String getBasePath() {
		String cacheDir = "";
		// Only the mounted state selects external storage; read-only or missing media fall back to
		// the cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory() + "";
		} else {
			cacheDir = BaseApp.AppContext.getCacheDir().getPath();
		}

		return cacheDir;
	}

	/**
	 * 获取临时文件目录
	 * 
	 * @return
	 */
	public String getTempFolderPath() {
		return "";
	}

	/**
	 * 虚拟机回收主动调用
	 * 
	 */
	@Override
	public void finalize() throws Throwable {

	}

}
