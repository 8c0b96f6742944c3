/*
 * Keeps the package-info list in PackageInfoData. When the list is empty, it first seeds it from
 * package names kept in SharedPreferences, with a string resource as the default. It then replaces
 * the list with one parsed from the server's XML, so a failed download leaves the seeded list in
 * place.
 */
package com.kf.main.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kf.main.R;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.PackageInfo;
import com.kf.main.parse.PackageInfoDOMXmlParse;
import com.kf.main.ui.BaseApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PackageInfoService{
	private static PackageInfoService instance;

	public static PackageInfoService singleInstance(){
		if(instance == null){
			synchronized(PackageInfoService.class){
				if(instance == null){
					instance = new PackageInfoService();
				}
			}
		}
		return instance;
	}

	/**
	 * doGet Method
	 * 请求所有的包信息列表
	 * 	列表为空时先加载本地保存的包名
	 */
	public void doGetAllPackageInfoList() throws Exception{
		if(PackageInfoData.getPackageInfoList().size() == 0){
			localGetAllPackageInfoList();
		}
		InputStream resultInputStream = HTTPService.singleInstance().doGet(R.string.url_game_mamanger_my_game_package_info_list);
		List<PackageInfo> packageInfoList = PackageInfoDOMXmlParse.pare(resultInputStream);
		PackageInfoData.setPackageInfoList(packageInfoList);
	}

	public void localGetAllPackageInfoList() throws Exception{
		SharedPreferences sp = BaseApp.AppContext.getSharedPreferences("allPackageNamesToLocal", Context.MODE_PRIVATE);
		String localPackageNames = sp.getString("localPackageNames", "");
		// With nothing stored yet, the default resource has its spaces removed and is written
		// back, so later calls read the stored copy.
		if(localPackageNames.equals("")){
			localPackageNames = BaseApp.AppContext.getString(R.string.def_packagename).replaceAll(" ", "");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("localPackageNames", localPackageNames);
			editor.commit();
		}
		List<PackageInfo> resultList = new ArrayList<PackageInfo>();
		String[] packageNames = localPackageNames.split(",");
		for(String eachPackageName : packageNames){
			// Names are separated by commas; empty pieces, as in "a,,b" or after a trailing comma,
			// are skipped, and so is com.kf.main.
			if(!TextUtils.isEmpty(eachPackageName) && !eachPackageName.equals("com.kf.main") ){
				resultList.add(new PackageInfo(eachPackageName));
			}
		}
		PackageInfoData.setPackageInfoList(resultList);
	}


}
