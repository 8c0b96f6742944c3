/*
 * Fills the shared BaseActivity.appUser from a server JSON object and derives its state.
 */
package com.kf.main.utils;

import com.kf.main.domain.AppUser;
import com.kf.main.ui.BaseActivity;

import org.json.JSONObject;

public class DataUtil {
	/**
	 * 处理返回的JSON数据
	 * 
	 * @param dataObj
	 * @return
	 * @throws Exception
	 */
	public static AppUser getAppUserByJson(JSONObject dataObj) throws Exception {
		// Mutates and returns the one shared instance, so every holder of BaseActivity.appUser
		// sees the update; a missing key throws after earlier fields were already set.
		AppUser appUser=BaseActivity.appUser;
		appUser.setUser_coin(dataObj.getInt("user_coin"));
		appUser.setUser_email(dataObj.getString("user_email"));
		appUser.setUser_headimage(dataObj.getString("user_headimage"));
		appUser.setUser_imei(dataObj.getString("user_imei"));
		appUser.setUser_name(dataObj.getString("user_loginname"));
		appUser.setUser_point(dataObj.getInt("user_point"));
		appUser.setUser_res1(dataObj.getString("user_res1"));
		appUser.setUser_res2(dataObj.getString("user_res2"));
		appUser.setUser_res3(dataObj.getString("user_res3"));
		
		// Names under 5 characters give state 1, for example "abc"; otherwise an empty email gives
		// 2 and any email gives 3.
		if(appUser.getUser_name().length()<5){
			appUser.setState(1);
		}else{
			if(appUser.getUser_email()==null || appUser.getUser_email().equals("")){
				appUser.setState(2);
			}else
				appUser.setState(3);
		}
		return appUser;
	}
}
