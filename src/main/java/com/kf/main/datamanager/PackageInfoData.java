/*
 * Builds the list of installed non-system apps and orders it by launch counts kept in the
 * "packageInfoSort" shared preferences. Each app is filled from the package manager and, when
 * GameServerData knows its package, with the server's version and size. getAllLocalPackageInfoList
 * turns dataList into dataLists, which getLocalPackageInfoList and the update check then read.
 * Running apps and three random hot-game recommendations are built from the same lookup and the
 * game server data.
 */
package com.kf.main.datamanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import com.kf.main.R;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.GameServerInterface;
import com.kf.main.domain.PackageInfo;
import com.kf.main.thread.LocalPackInfoThread;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.BaseApp;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.ValueUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 安装包信息录入管理
 * 这里主要是为了统计启动下面的使用频率来进行相应的排序
 * 
 *
 */
public class PackageInfoData {

	/**
	 * Raw package entries set from outside, possibly with duplicate names.
	 */
	private static List<PackageInfo> dataList = new ArrayList<PackageInfo>();
	/**
	 * Deduplicated, locally filled entries built by getAllLocalPackageInfoList.
	 */
	private static List<PackageInfo> dataLists = new ArrayList<PackageInfo>();
	private static List<PackageInfo> recomDataList = new ArrayList<PackageInfo>();
	
	public static int isRunning=1;

	/**
	 * Null or empty input is ignored. Otherwise the caller's list object itself is stored.
	 */
	public static void setPackageInfoList(List<PackageInfo> packageInfoList) {
		if(packageInfoList != null && packageInfoList.size() > 0) {
			dataList = packageInfoList;
		}
	}

	public static List<PackageInfo> getPackageInfoList() {
		return dataList;
	}
	
	
	public static List<PackageInfo> getPackageInfoLists() {
		return dataLists;
	}
	
	public static List<PackageInfo> getRecomDataList() {
		return recomDataList;
	}
	
	/**
	 * 获取本地的包信息列表, 按使用次数排序
	 */
	public static List<PackageInfo> getLocalPackageInfoList() {
		LocalPackInfoThread localPackInfoThread =  new LocalPackInfoThread();
		localPackInfoThread.updatePackInfo();
		
		SharedPreferences sharedata = BaseActivity.currentActivity.getSharedPreferences("packageInfoSort", Context.MODE_PRIVATE);		
		List<PackageInfo> sortedList = new ArrayList<PackageInfo>();
		List<PackageInfo> resultList;
		if(dataLists != null)
			resultList= dataLists;
		else 	
			resultList = getAllLocalPackageInfoList();
		
		// Each row holds the package name, its launch count (0 when never stored) and the info
		// object. selectSort orders the rows by count, highest first. Example: counts 3, 7, 0 give
		// the order 7, 3, 0.
		Object[][] obj = new Object[resultList.size()][];
		int index = 0;
		for (PackageInfo pi : resultList) {
			Object[] row = { pi.getPackageName(), sharedata.getLong(pi.getPackageName(), 0), pi };
			obj[index] = row;
			index++;
		}
		obj = selectSort(obj);
		
		for (int i = 0; i < obj.length; i++)
			sortedList.add(((PackageInfo) obj[i][2]));
		
		return sortedList;
	}
	
	/***
	 * 获取本地正在运行的应用程序列表
	 */
	public static List<PackageInfo> getLocalRunPackageInfoList(ActivityManager am) {
		List<PackageInfo> resultList = new ArrayList<PackageInfo>();
		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo	ra : run) {
			// The phone process and this app's own process are excluded. Other processes whose
			// names are not installed user packages get null from the lookup and are dropped.
			if(ra.processName.equals("com.android.phone") || ra.processName.equals("com.kf.main")) {
				
			} else {
				PackageInfo tempInfo = fillPackageInfoByLocal(ra.processName);
				if(tempInfo != null) {
					resultList.add(tempInfo);
				}
			}
		}
		
		return resultList;
	}
	
	
	/**
	 * 获取本地需要更新的应用信息
	 */
	public static List<PackageInfo> getLocalUpdatePackageInfoList() {
		List<PackageInfo> resultList = new ArrayList<PackageInfo>();
		// When the download function is hidden, no update candidates are returned.
		if (!ConfigUtil.isHideDownFunction()) {
			for (PackageInfo eachInfo : getLocalPackageInfoList()) {
				if(eachInfo != null && eachInfo.getLocalVersion()!=null && eachInfo.getVersion() != null
						&&!eachInfo.getLocalVersion().equals("")&& !eachInfo.getVersion().equals("")){
				
				try {
					// The versions are compared part by part, as numbers, so "1.2.3" is older than
					// "1.10" and a missing part counts as 0. A non-numeric part throws and that entry
					// is skipped by the empty catch.
					String[] localParts = eachInfo.getLocalVersion().split("\\.");
					String[] serverParts = eachInfo.getVersion().split("\\.");
					long localVersion = 0, serverVersion = 0;
					for (int i = 0; localVersion == serverVersion && i < Math.max(localParts.length, serverParts.length); i++) {
						localVersion = i < localParts.length ? Long.valueOf(localParts[i]) : 0;
						serverVersion = i < serverParts.length ? Long.valueOf(serverParts[i]) : 0;
					}
				// An app is listed only if the server version is newer and
				// AppPackageInfoUtil.isUpdate also agrees for the package.
				if(( localVersion < serverVersion)&& AppPackageInfoUtil.isUpdate(eachInfo.getPackageName())) {
					resultList.add(eachInfo);
				}
				} catch (Exception e) {}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 获取所有的本地包信息列表, 重复的包名只取一次
	 */
	public static List<PackageInfo> getAllLocalPackageInfoList() {
		// Keeps the first entry for each package name by a linear search of the results so far.
		// Names the package manager cannot resolve, and system apps, are dropped. The result also
		// becomes dataLists.
		List<PackageInfo> resultList = new ArrayList<PackageInfo>();
		for (PackageInfo eachInfo : dataList) {
			String packageName = eachInfo.getPackageName();
			boolean isRepeat = false;
			for (PackageInfo eachResultInfo : resultList) {
				if(eachResultInfo.getPackageName().equals(packageName)) {
					isRepeat = true;
					break;
				}
			}
			if(!isRepeat) {
				PackageInfo tempInfo = fillPackageInfoByLocal(packageName);
				if(tempInfo != null) {
					resultList.add(tempInfo);
				}
			}
		}
		dataLists = resultList;
		
		return resultList;
	}

	@SuppressWarnings("deprecation")
	private static PackageInfo fillPackageInfoByLocal(String packageName) {
		PackageManager pm = BaseApp.AppContext.getPackageManager();
		android.content.pm.PackageInfo localPi = null;
		try {
			localPi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PackageInfo result = null;

		if(localPi != null && (localPi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
			result = new PackageInfo(packageName);
			result.setIconDrawable(localPi.applicationInfo.loadIcon(pm));
			result.setTitle(localPi.applicationInfo.loadLabel(pm).toString());
			result.setLocalVersion(localPi.versionName);
			File file = new File(localPi.applicationInfo.sourceDir);
			// The install site is set to SD card only when the APK path contains "/sdcard/"; any
			// other path counts as phone storage.
			if(localPi.applicationInfo.sourceDir.indexOf("/sdcard/") > -1) {
				result.setSite(ValueUtil.getString(R.string.local_installed_sd));
			} else {
				result.setSite(ValueUtil.getString(R.string.local_installed_phone));
			}

			GameServer gs = GameServerData.getGameServerListByPackageName(packageName);
			if(gs != null) {
				result.setVersion(gs.getServerversion());
				String str=gs.getVersion();
				// The size is the text between the first "(" and ")". For example, "1.0(12.5M)"
				// gives "12.5M". Without a size in brackets the whole version string is kept.
				if(str != null && str.split("[(]").length > 1 && str.split("[(]")[1].split("[)]").length > 0) {
					result.setSize(str.split("[(]")[1].split("[)]")[0]);
				} else {
					result.setSize(gs.getVersion());
				}
			} else {
				result.setSize(Formatter.formatFileSize(BaseActivity.currentActivity, file.length()));
			}
	        		
			// A missing size or a size of "0" falls back to the formatted length of the installed
			// APK file.
			if(result.getSize() == null || result.getSize().equals("0")) {
				result.setSize(Formatter.formatFileSize(BaseActivity.currentActivity, file.length()));
			}
		}

		return result;
	}

	
	/**
	 * Only hot servers inside expanded groups appear in the display list, so collapsed groups give
	 * no candidates.
	 */
	public static void relRecomList() {
		Random rm = new Random();
		
		List<PackageInfo> resultList = new ArrayList<PackageInfo>();
		
		List<PackageInfo> resultLists = new ArrayList<PackageInfo>();
		
		for (GameServerInterface gs : GameServerData.getGameServerInterfaceList()) {
			if (gs instanceof GameServer) {
				if (((GameServer)gs).getType()==GameServer.TYPE_HOT) {
					resultList.add(new PackageInfo(((GameServer)gs).getPackageName()));
				}
			}
		}
		
		// With more than 3 hot servers, 3 distinct ones are picked at random by removing each pick
		// from the pool. Example: 5 candidates give 3 random ones. With 3 or fewer, all are kept
		// in list order.
		if (resultList.size()>3) {
			for (int i = 0; i < 3; i++) {
				if (resultList.size()>0) {
					int index=rm.nextInt(resultList.size());
					resultLists.add(resultList.get(index));
					resultList.remove(index);
				}
			}
			recomDataList=resultLists;
		}else {
			recomDataList=resultList;
		}
	}
	
	
	/**
	 * Sorts the array in place, largest first, by the Long in column 1 of each row, and returns
	 * the same array. Each pass swaps the largest remaining row into position i.
	 */
	public static Object[][] selectSort(Object[][] args) {
		for (int i = 0; i < args.length - 1; ++i) {
			int max = i;
			for (int j = i + 1; j < args.length; ++j) {
				if ((Long) args[max][1] < (Long) args[j][1]) {
					max = j;
				}
			}
			if (max != i) {
				Object[] temps = args[i];
				args[i] = args[max];
				args[max] = temps;
			}
		}

		return args;
	}
	
}
