/*
 * Fetches the game server and activity lists and the user's account data over HTTP, then stores
 * the results in shared static holders. The list methods parse XML into GameServerData and
 * GameActivityData. The local-saving variant first stores the index and homepage replies through
 * AppPackageInfoUtil, then parses the stored homepage text. The account methods (register, login,
 * password reset, fast login, point download and set info) build a signed URL from
 * BaseActivity.appUser and the device ID. They read the JSON reply into the shared
 * BaseActivity.serverResult and refresh the user from its data field. Every method needs
 * BaseActivity.currentActivity to be set before the call.
 */
package com.kf.main.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.kf.main.R;
import com.kf.main.datamanager.GameActivityData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.ServerResult;
import com.kf.main.parse.GameServerAndActivityDOMXmlParse;
import com.kf.main.ui.BaseActivity;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.DataUtil;
import com.kf.main.utils.SignUtil;
import com.kf.main.utils.ValueUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameServerAndActivityService{
	private static GameServerAndActivityService instance;
	
	/**
	 * Creates the single shared instance on first use; the null test is repeated inside the class
	 * lock so that two threads that both pass the first test still build only one object.
	 */
	public static GameServerAndActivityService singleInstance(){
		if(instance == null){
			synchronized(GameServerAndActivityService.class){
				if(instance == null){
					instance = new GameServerAndActivityService();
				}
			}
		}
		return instance;
	}
	
	/**
	 * doGet Method
	 * 请求所有的游戏以及游戏活动列表
	 */
	public void doGetAllGameServerAndActivityList() throws Exception{
		Context context=BaseActivity.currentActivity;
		InputStream resultInputStream = HTTPService.singleInstance().doGet(R.string.url_game_server_and_activity_list);
		// 优先使用本地保存的 index,没有则读取 assets 中的默认文件
		String indexxml=AppPackageInfoUtil.getLocalIndexXmlInfo("index");
		if(indexxml!=null&&!indexxml.equals("")){
			// getBytes uses the platform default charset, which is the same one copyToMemory
			// decodes with, so both sources reach the parser encoded the same way.
			resultInputStream= new ByteArrayInputStream(indexxml.getBytes());
		}else{
			resultInputStream=context.getAssets().open("index.xml");
			// The asset stream is read fully and closed inside copyToMemory, so the close at the
			// end of this method acts on the in-memory copy.
			resultInputStream=copyToMemory(resultInputStream);
		}
		List<GameServer> gameServerList = new ArrayList<GameServer>();
		List<GameActivity> gameActivityList = new ArrayList<GameActivity>();
		// The parser fills both new lists in place; each list then replaces the previous list in
		// its holder as a whole.
		GameServerAndActivityDOMXmlParse.parse(resultInputStream, gameServerList, gameActivityList);
		GameServerData.setGameServerList(gameServerList);
		GameActivityData.setGameActivityList(gameActivityList);
		resultInputStream.close();
	}
	/**
	 * Downloads both the index list and the full list and saves each under its own name, so a
	 * later doGetAllGameServerAndActivityList call can read the saved "index" copy instead of the
	 * network.
	 */
	public void doGetAllGameServerAndActivityListToLocal() throws Exception{
		InputStream resultInputStream = HTTPService.singleInstance().doGet(R.string.url_game_server_and_activity_list);
		saveXmlInfoToLocal(resultInputStream,"index");
		InputStream homepageInputStream = HTTPService.singleInstance().doGet(R.string.url_game_server_and_activity_list_all);
		saveXmlInfoToLocal(homepageInputStream,"homepage");
		String homepageXml=AppPackageInfoUtil.getLocalIndexXmlInfo("homepage");
		// The homepage data is parsed from the text just saved rather than from the live stream,
		// so the lists shown match the stored copy.
		resultInputStream= new ByteArrayInputStream(homepageXml.getBytes());
		List<GameServer> gameServerList = new ArrayList<GameServer>();
		List<GameActivity> gameActivityList = new ArrayList<GameActivity>();
		GameServerAndActivityDOMXmlParse.parse(resultInputStream, gameServerList, gameActivityList);
		GameServerData.setGameServerList(gameServerList);
		GameActivityData.setGameActivityList(gameActivityList);
	}
	
	/**
	 * Reads the whole stream line by line and ends each line with "\n", so "a\r\nb" becomes
	 * "a\nb\n". It closes the input and returns the text as a new in-memory stream in the platform
	 * default charset.
	 */
	public InputStream copyToMemory(InputStream is) throws Exception{
		StringBuffer out = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = reader.readLine()) != null) {
			line=line+"\n";
			out.append(line);
		}
		reader.close();
		return new ByteArrayInputStream(out.toString().getBytes());
	}
	
	/**
	 * Same line handling as copyToMemory, then the text is stored under name for
	 * getLocalIndexXmlInfo to return.
	 */
	public void saveXmlInfoToLocal(InputStream is,String name) throws Exception{
		StringBuffer out = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = reader.readLine()) != null) {
			line=line+"\n";
			out.append(line);
		}
		reader.close();
		is.close();
		AppPackageInfoUtil.saveLocalIndexXmlInfo(out.toString(),name);
	}
	/**
	 * Reports the device model, OS release and device ID once per first launch, guarded by
	 * BaseActivity.isFrist; any failure is printed and swallowed, so callers never see an error.
	 */
	public void sendMsgToServer(){
		String model = android.os.Build.MODEL;    // 手机型号
		String phoneVersion =  android.os.Build.VERSION.RELEASE;    // 手机版本
		TelephonyManager tm = (TelephonyManager) BaseActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId =  tm.getDeviceId();    // 手机IMEI
		String urlstart=ValueUtil.getString(R.string.url_game_server_and_activity_start);
		urlstart=urlstart+"?model="+encode(model)+"&phoneVersion="+encode(phoneVersion)+
				"&deviceId="+encode(deviceId)+"&sign="+SignUtil.getSign(deviceId, urlstart);
		try {
			// 仅首次启动时上报
			if(BaseActivity.isFrist==1)
			{
				InputStream reply = HTTPService.singleInstance().doGet(urlstart);
				reply.close();
				// The flag is cleared only after the request returns, so a failed attempt leaves
				// it at 1 and the next call tries again.
				BaseActivity.isFrist=0;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Registers the user with three format arguments: the encoded login name, a sign over
	 * "loginname=password" and a sign over "deviceId=<id>". There is no return value; the outcome
	 * is written into the shared BaseActivity.serverResult, which the caller reads afterwards.
	 */
	public void doGetAllregister() throws Exception{
		TelephonyManager tm = (TelephonyManager) BaseActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei =  tm.getDeviceId();
		// The order of the arguments must match the placeholders in the url_game_register string
		// resource.
		String url=String.format(BaseActivity.currentActivity.getString(R.string.url_game_register)
				,encode(BaseActivity.appUser.getUser_loginname()),SignUtil.getSign("YOUR_SIGN_KEY",
						BaseActivity.appUser.getUser_loginname()+"="+BaseActivity.appUser.getUser_password())
						,SignUtil.getSign("YOUR_SIGN_KEY","deviceId="+imei));
		InputStream is =  HTTPService.singleInstance().doGet(url);
		StringBuffer sb=new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line=null;
		while((line = reader.readLine()) != null){
			line+="\n";
			sb.append(line);
		}
		reader.close();
		is.close();
		// The reply must carry resultId, msg, point and data; JSONObject getInt and getString
		// throw JSONException when a key is missing, and that exception reaches the caller.
		JSONObject dataJson = new JSONObject(sb.toString());
		ServerResult result = BaseActivity.serverResult;
		result.setResultId(dataJson.getInt("resultId"));;
		result.setMsg(dataJson.getString("msg"));
		result.setPoint(dataJson.getInt("point"));
		result.setData(dataJson.getString("data"));
		// The user is refreshed only for resultId exactly 1000 with a non-empty data string; a
		// reply of 1000 with "" data leaves appUser unchanged.
		if(result.getResultId() == 1000 && !result.getData().equals("")){
			JSONObject userData = new JSONObject(result.getData());
			DataUtil.getAppUserByJson(userData);
		}
	}
	
	/**
	 * Logs in with the same three URL arguments as registration, but uses a different rule for
	 * refreshing the user from the reply.
	 */
	public void doGetAlllogin() throws Exception{
		TelephonyManager tm = (TelephonyManager) BaseActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei =  tm.getDeviceId();
		String url=String.format(BaseActivity.currentActivity.getString(R.string.url_game_login)
				,encode(BaseActivity.appUser.getUser_loginname()),SignUtil.getSign("YOUR_SIGN_KEY",
						BaseActivity.appUser.getUser_loginname()+"="+BaseActivity.appUser.getUser_password())
						,SignUtil.getSign("YOUR_SIGN_KEY","deviceId="+imei));
		InputStream is =  HTTPService.singleInstance().doGet(url);
		StringBuffer sb=new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line=null;
		while((line = reader.readLine()) != null){
			line+="\n";
			sb.append(line);
		}
		reader.close();
		is.close();
		JSONObject dataJson = new JSONObject(sb.toString());
		ServerResult result = BaseActivity.serverResult;
		result.setResultId(dataJson.getInt("resultId"));;
		result.setMsg(dataJson.getString("msg"));
		result.setPoint(dataJson.getInt("point"));
		result.setData(dataJson.getString("data"));
		// Any resultId below 2002 with non-empty data refreshes the user; for example 2001 does
		// and 2002 does not.
		if(result.getResultId() < 2002 && !result.getData().equals("")){
			JSONObject userData = new JSONObject(result.getData());
			DataUtil.getAppUserByJson(userData);
		}
	}
	
	/**
	 * Sends the password-reset request; the format arguments here are the name, the device sign,
	 * the encoded email and a sign over "loginname=res2", in that order.
	 */
	public void doGetRePwd() throws Exception{
		TelephonyManager tm = (TelephonyManager) BaseActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei =  tm.getDeviceId();
		String url=String.format(BaseActivity.currentActivity.getString(R.string.url_game_repwd)
				,encode(BaseActivity.appUser.getUser_loginname()),SignUtil.getSign("YOUR_SIGN_KEY","deviceId="+imei),encode(BaseActivity.appUser.getUser_email())
						,SignUtil.getSign("YOUR_SIGN_KEY",BaseActivity.appUser.getUser_loginname()+"="+BaseActivity.appUser.getUser_res2()));
		InputStream is =  HTTPService.singleInstance().doGet(url);
		StringBuffer sb=new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line=null;
		while((line = reader.readLine()) != null){
			line+="\n";
			sb.append(line);
		}
		reader.close();
		is.close();
		JSONObject dataJson = new JSONObject(sb.toString());
		ServerResult result = BaseActivity.serverResult;
		result.setResultId(dataJson.getInt("resultId"));;
		result.setMsg(dataJson.getString("msg"));
		result.setPoint(dataJson.getInt("point"));
		result.setData(dataJson.getString("data"));
		if(result.getResultId() < 2002 && !result.getData().equals("")){
			JSONObject userData = new JSONObject(result.getData());
			DataUtil.getAppUserByJson(userData);
		}
	}
	
	
	/**
	 * Fast login identifies the caller only by a sign over the device ID; no login name or
	 * password goes into the URL.
	 */
	public void doGetFastLogin() throws Exception{
		TelephonyManager tm = (TelephonyManager) BaseActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei =  tm.getDeviceId();
		String url=String.format(BaseActivity.currentActivity.getString(R.string.url_game_fastlogin)
				,SignUtil.getSign("YOUR_SIGN_KEY","deviceId="+imei));
		InputStream is =  HTTPService.singleInstance().doGet(url);
		StringBuffer sb=new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line=null;
		while((line = reader.readLine()) != null){
			line+="\n";
			sb.append(line);
		}
		reader.close();
		is.close();
		JSONObject dataJson = new JSONObject(sb.toString());
		ServerResult result = BaseActivity.serverResult;
		result.setResultId(dataJson.getInt("resultId"));;
		result.setMsg(dataJson.getString("msg"));
		result.setPoint(dataJson.getInt("point"));
		result.setData(dataJson.getString("data"));
		if(result.getResultId() < 2002 && !result.getData().equals("")){
			JSONObject userData = new JSONObject(result.getData());
			DataUtil.getAppUserByJson(userData);
		}
	}
	
	/**
	 * Fetches the user's points. The device value in the URL comes from appUser.getUser_imei, not
	 * from TelephonyManager.
	 */
	public void doGetDownGamePoint() throws Exception{
		TelephonyManager tm = (TelephonyManager) BaseActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		tm.getDeviceId();
		String url="";
		if(BaseActivity.appUser.getUser_loginname()!=null){
			url=String.format(BaseActivity.currentActivity.getString(R.string.url_game_downgamepoint)
					,encode(BaseActivity.appUser.getUser_loginname()),SignUtil.getSign("YOUR_SIGN_KEY",
							BaseActivity.appUser.getUser_loginname()+"="+BaseActivity.appUser.getUser_password())
							,encode(BaseActivity.appUser.getUser_imei()),
							encode(BaseActivity.appUser.getUser_res3()));
		}else{
			// With no login name, the name and sign slots get empty strings, so one format string
			// serves both signed-in and anonymous users.
			url=String.format(BaseActivity.currentActivity.getString(R.string.url_game_downgamepoint)
					,"","",encode(BaseActivity.appUser.getUser_imei()),
					encode(BaseActivity.appUser.getUser_res3()));
		}
		InputStream is =  HTTPService.singleInstance().doGet(url);
		StringBuffer sb=new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line=null;
		while((line = reader.readLine()) != null){
			line+="\n";
			sb.append(line);
		}
		reader.close();
		is.close();
		JSONObject dataJson = new JSONObject(sb.toString());
		ServerResult result = BaseActivity.serverResult;
		result.setResultId(dataJson.getInt("resultId"));;
		result.setMsg(dataJson.getString("msg"));
		result.setPoint(dataJson.getInt("point"));
		result.setData(dataJson.getString("data"));
		// Unlike login, any non-empty data refreshes the user whatever the resultId is.
		if(!result.getData().equals("")){
			JSONObject userData = new JSONObject(result.getData());
			DataUtil.getAppUserByJson(userData);
		}
	}
	
	
	/**
	 * Sends the account settings: the name, a sign over "loginname=res2", the device sign and the
	 * encoded email, in that order.
	 */
	public void doGetAllSetInfo() throws Exception{
		TelephonyManager tm = (TelephonyManager) BaseActivity.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei =  tm.getDeviceId();
		String url=String.format(BaseActivity.currentActivity.getString(R.string.url_game_setinfo)
				,encode(BaseActivity.appUser.getUser_loginname()),SignUtil.getSign("YOUR_SIGN_KEY",
						BaseActivity.appUser.getUser_loginname()+"="+BaseActivity.appUser.getUser_res2())
						,SignUtil.getSign("YOUR_SIGN_KEY","deviceId="+imei),encode(BaseActivity.appUser.getUser_email()));
		InputStream is =  HTTPService.singleInstance().doGet(url);
		StringBuffer sb=new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line=null;
		while((line = reader.readLine()) != null){
			line+="\n";
			sb.append(line);
		}
		reader.close();
		is.close();
		JSONObject dataJson = new JSONObject(sb.toString());
		ServerResult result = BaseActivity.serverResult;
		result.setResultId(dataJson.getInt("resultId"));;
		result.setMsg(dataJson.getString("msg"));
		result.setPoint(dataJson.getInt("point"));
		result.setData(dataJson.getString("data"));
		// As with the points request, the user is refreshed whenever data is non-empty, whatever
		// the resultId.
		if(!result.getData().equals("")){
			JSONObject userData = new JSONObject(result.getData());
			DataUtil.getAppUserByJson(userData);
		}
	}
	
	/**
	 * A raw value (model, name, email) made safe for a URL query, in UTF-8: "a&b c" becomes
	 * "a%26b+c". A null value gives "null", as the plain concatenation did.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run; it rethrows as an unchecked exception so callers need no handler.
			throw new IllegalStateException(e);
		}
	}
}
