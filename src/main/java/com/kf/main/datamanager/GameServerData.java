/*
 * Holds the game server list shared by the screens, builds the grouped list for display, and keeps
 * the persisted list of servers the user watches. The static block runs first: it sets up the
 * default groups and loads the watched servers from the local database. Server lists are built by
 * filtering dataList by type, and each group header is followed by its servers when expanded.
 * Adding or removing a watched server updates the in-memory list, the database row and the alarm
 * keyed by the copy's watch key, in that order.
 */
package com.kf.main.datamanager;

import android.text.TextUtils;

import com.kf.main.R;
import com.kf.main.alarm.AlamUtil;
import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.GameServerGroup;
import com.kf.main.domain.GameServerInterface;
import com.kf.main.domain.SortGame;
import com.kf.main.net.HTTPService;
import com.kf.main.parse.GameServerAndActivityDOMXmlParse;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.BaseApp;
import com.kf.main.utils.ComparatorGameServer;
import com.kf.main.utils.DateUtil;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.component.cosqlite.AnnotionSQLiteSvc;
import com.kf.main.utils.component.log.COLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏服务器数据管理
 * 
 */
public class GameServerData {
	public static final String TAG = "GameServerData";
	
	/**
	 * 游戏服务器的数据信息
	 */
	// refilled by the request thread while screens read it
	private static List<GameServer> dataList = new CopyOnWriteArrayList<GameServer>();
	
	/**
	 * 临时游戏服务器数据变量
	 */
	private static GameServer tempGameServer;
	
	public static GameServer getTempGameServer() {
		return tempGameServer;
	}

	public static void setTempGameServer(GameServer tempGameServer) {
		GameServerData.tempGameServer = tempGameServer;
	}

	/**
	 * Empty or null input is ignored, so the previous servers stay. The list is refilled in place,
	 * so callers already holding getGameServerList's list see the new data.
	 */
	public static void setGameServerList(List<GameServer> outGameServerList) {
		if(!ValueUtil.isListEmpty(outGameServerList)) {
			dataList.clear();
			dataList.addAll(outGameServerList);
		}
	}

	/**
	 * Returns the live shared list itself, not a copy.
	 */
	public static List<GameServer> getGameServerList() {
		return dataList;
	}

	/**
	 * 游戏服务器组列表，用于生成显示列表
	 */
	private static List<GameServerGroup> gameServerGroupList = null;
	/**
	 * Maximum number of soon-type servers shown in that group before the rest are cut off.
	 */
	public static int serverCount=10;
	/**
	 * 获取托盘使用的列表信息
	 */
	public static List<GameServerInterface> getGameServerInterfaceList() {
		return getGameServerInterfaceListByGroup(gameServerGroupList);
	}
	
	public static List<GameServer> getGameServerRecomList() {
		List<GameServer> recomSubList = new ArrayList<GameServer>();
		for (GameServer gs : dataList) {
			if (gs.getType()==GameServer.TYPE_RECOM) {
				recomSubList.add(gs);
			}
		}
		return recomSubList;
	}
	
	
	/**
	 * 获取展开的各组里的游戏服务器列表
	 */
	public static List<GameServerInterface> getInstalledGameServerInterfaceList() {
		List<GameServerInterface> resultList = new ArrayList<GameServerInterface>();
		for (GameServerGroup eachGameServerGroup : gameServerGroupList) {
			if(eachGameServerGroup.isExpanding()) {
				List<GameServer> tempGameServerList = getGameServerListByType(eachGameServerGroup.getType());
				if(ValueUtil.isListNotEmpty(tempGameServerList)) {
					resultList.addAll(tempGameServerList);
				}
			}
		}
		return resultList;
	}

	/**
	 * 获取游戏服务器的组对象及各组对象里所包含的游戏服务器对象列表
	 */
	private static List<GameServerInterface> getGameServerInterfaceListByGroup(List<GameServerGroup> allGameServerGroupList) {
		List<GameServerInterface> resultList = new ArrayList<GameServerInterface>();
		for (GameServerGroup eachGameServerGroup : allGameServerGroupList) {
			resultList.add(eachGameServerGroup);
			if(eachGameServerGroup.isExpanding()) {
				List<GameServer> tempGameServerList = getGameServerListByTypeToUp(eachGameServerGroup.getType());
				if (tempGameServerList==null||tempGameServerList.size()<1) {
					resultList.remove(eachGameServerGroup);
				}
				if(ValueUtil.isListNotEmpty(tempGameServerList)) {
					resultList.addAll(tempGameServerList);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 设置游戏服务器组对象的打开状态
	 */
	public static void setGameServerGroupExpanding() {
		// Sets every group to expanded; groups already expanded are left as they are.
		for (GameServerGroup eachGameServerGroup : gameServerGroupList) {
			if(!eachGameServerGroup.isExpanding()) {
				eachGameServerGroup.setExpanding(!eachGameServerGroup.isExpanding());
			}
		}
	}
	
	private static List<GameServer> getGameServerListByType(int type) {
		List<GameServer> resultList = new ArrayList<GameServer>();
		for (GameServer eachGameServer : dataList) {
			if(eachGameServer != null && eachGameServer.getType() == type) {
				resultList.add(eachGameServer);
			}
		}
		return resultList;
	}
	
	/**
	 * Same filter as getGameServerListByType, but the soon-type group is cut down to serverCount
	 * entries.
	 */
	private static List<GameServer> getGameServerListByTypeToUp(int type) {
		List<GameServer> resultList = new ArrayList<GameServer>();
		for (GameServer eachGameServer : dataList) {
			if(eachGameServer != null && eachGameServer.getType() == type) {
				resultList.add(eachGameServer);
			}
		}
		// Example: serverCount 10 and 15 soon servers gives the first 10 plus a placeholder server
		// with package name "moregames", 11 entries. With serverCount 100 the cut list has no
		// placeholder.
		if (type==GameServer.TYPE_SOON&&resultList.size()>serverCount) {
			if(serverCount==100){
				resultList=resultList.subList(0, serverCount);
			}else {
				resultList=resultList.subList(0, serverCount);
				GameServer gs=new GameServer();
				gs.setPackageName("moregames");
				resultList.add(gs);
			}
		}
		return resultList;
	}

	
	
	/**
	 * 获取默认的游戏服务器组对象
	 */
	public static List<GameServerGroup> getDefaultGroupList() {
		// Builds three groups in a fixed order (hot, today, soon), all expanded. It also replaces
		// gameServerGroupList, so each call resets every group's expanded state.
		List<GameServerGroup> groupList = new ArrayList<GameServerGroup>();
		GameServerGroup temGameServerGroup1 = new GameServerGroup();
		temGameServerGroup1.setExpanding(true);
		temGameServerGroup1.setResCloseBg(R.drawable.kf_hlsy_close_bg);
		temGameServerGroup1.setResExpandBg(R.drawable.kf_hlsy_expand_bg);
		temGameServerGroup1.setTitleResId(R.string.game_server_list_plaza_group_hot_title);
		temGameServerGroup1.setType(GameServer.TYPE_HOT);
		groupList.add(temGameServerGroup1);
		GameServerGroup temGameServerGroup2 = new GameServerGroup();
		temGameServerGroup2.setExpanding(true);
		temGameServerGroup2.setResCloseBg(R.drawable.kf_today_close_bg);
		temGameServerGroup2.setResExpandBg(R.drawable.kf_today_expand_bg);
		temGameServerGroup2.setTitleResId(R.string.game_server_list_plaza_group_today_title);
		temGameServerGroup2.setType(GameServer.TYPE_TODAY);
		groupList.add(temGameServerGroup2);
		GameServerGroup temGameServerGroup3 = new GameServerGroup();
		temGameServerGroup3.setExpanding(true);
		temGameServerGroup3.setResCloseBg(R.drawable.kf_jqkf_close_bg);
		temGameServerGroup3.setResExpandBg(R.drawable.kf_jqkf_expand_bg);
		temGameServerGroup3.setTitleResId(R.string.game_server_list_plaza_group_soon_title);
		temGameServerGroup3.setType(GameServer.TYPE_SOON);
		groupList.add(temGameServerGroup3);
		gameServerGroupList = groupList;
		return groupList;
	}
	
	/**
	 * 将活动类转换成服务器类
	 * @param gameActivity
	 */
	public static GameServer changeActvityToServer(GameActivity gameActivity) {
		// A server already in dataList with the same package name is reused and its fields are
		// overwritten in place; otherwise a new server takes the activity's type.
		GameServer result = getGameServerListByPackageName(gameActivity.getPackageName());
		if(result == null) {
			result = new GameServer();
			result.setType(gameActivity.getType());
		} else {
			result.setType(result.getType());
		}
		result.setContIcon(gameActivity.getContIcon());
		result.setContUrl(gameActivity.getContUrl());
		result.setContName(gameActivity.getContName());
		result.setContTime(gameActivity.getContTime());
		result.setDownUrl(gameActivity.getDownUrl());
		result.setPackageName(gameActivity.getPackageName());
		return result;
	}
	
	
	/*********以下为 我的关注 使用数据 ************/
	
	private static List<GameServer> myWatchGameServerList = new ArrayList<GameServer>();
	
	static{
		// The group list must exist before getGameServerInterfaceList or the expand methods
		// iterate it. The watch list is loaded from the database once, when the class loads.
		getDefaultGroupList();
		myWatchGameServerList = getLocalMyWatchGameServerList();
	}
	
	/**
	 * 获取我的关注列表
	 */
	public static List<GameServer> getMyWatchGameServerList() {
		COLog.d("\u83b7\u53d6\u6211\u7684\u5173\u6ce8\u6570\u4e3a:" + myWatchGameServerList.size());
		return myWatchGameServerList;
	}
	
	/**
	 * 获取本地数据库里的我的关注列表
	 */
	private static List<GameServer> getLocalMyWatchGameServerList() {
		// A null result from the database becomes an empty list, so callers never get null.
		List<GameServer> result = AnnotionSQLiteSvc.loadAll(GameServer.class);
		if(result == null) {
			result = new ArrayList<GameServer>();
		}
		for (GameServer gameServer : result) {
			COLog.d(TAG, "\u73b0\u5728\u6570\u636e\u5e93\u91cc\u6709\u7684\u6570\u636e\u4e3a:" + gameServer);
		}
		return result;
	}
	
	/**
	 * Matches by equals, so what counts as the same server depends on GameServer.equals.
	 */
	public static boolean isMyWatchGameServer(GameServer gameServer) {
		boolean isWatch = false;
		for (GameServer eachGameServer : myWatchGameServerList) {
			if(eachGameServer.equals(gameServer)) {
				isWatch = true;
				break;
			}
		}
		return isWatch;
	}
	
	/**
	 * 添加一个关注对象
	 * @param gameServer
	 */
	public static void addMyWatchGameServer(GameServer gameServer) {
		// A server already watched (by equals) is not added again, and nothing is inserted or
		// scheduled.
		for (GameServer eachGameServer : myWatchGameServerList) {
			if(eachGameServer.equals(gameServer)) {
				return;
			}
		}
		// The id is set on the caller's object before cloning, so the caller and the stored copy
		// share the same id.
		if(TextUtils.isEmpty(gameServer.getGameServerId())) {
			gameServer.setGameServerId(ValueUtil.newUUID());
		}
		try {
			// The stored entry is a clone with its own watch key; that key is used for both the
			// database row and the alarm.
			GameServer newGameServer = (GameServer) gameServer.clone();
			newGameServer.setWatchKey(ClockManagerDataHandler.getNewWatchKey());
			COLog.d("\u514b\u9686\u540e\u7684\u6570\u636e\u4e3a" + newGameServer);
			myWatchGameServerList.add(newGameServer);
			AnnotionSQLiteSvc.insert(newGameServer);
			AlamUtil.setAlam(BaseApp.AppContext, newGameServer.getWatchKey());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Rebuilds the watch list sorted by ComparatorGameServer over the time parsed from each
		// server's act time, then replaces the field with the new list. This also runs when
		// cloning failed and nothing was added.
		if(myWatchGameServerList.size()>=1){
			List<SortGame> list=new ArrayList<SortGame>();
			for (GameServer gs : myWatchGameServerList) {
				list.add(new SortGame(DateUtil.getTimeByDateString(gs.getActTime()), gs));
			}
			ComparatorGameServer comparator=new ComparatorGameServer();
			Collections.sort(list, comparator);
			List<GameServer> listResult=new ArrayList<GameServer>();
			for (SortGame sg : list) {
				listResult.add((GameServer)sg.getObj());
			}
			myWatchGameServerList=listResult;
		}
	}
	
	/**
	 * 取消关注一个关注对象
	 * @param gameServer
	 */
	public static void unWatchGameServer(GameServer gameServer) {
		GameServer deleteGameServer = null;
		// Only the first equal entry is removed. Its alarm is cancelled by watch key and its
		// database row is deleted after the loop.
		Iterator<GameServer> iterator = myWatchGameServerList.iterator();
		while(iterator.hasNext()) {
			GameServer eachGameServer = iterator.next();
			if(eachGameServer.equals(gameServer)) {
				deleteGameServer = eachGameServer;
				AlamUtil.cancelAlarm(BaseApp.AppContext, deleteGameServer.getWatchKey());
				COLog.d("\u5220\u9664\u4e86\u4e00\u4e2aGameServer watchKey=" + eachGameServer.getWatchKey());
				iterator.remove();
				break;
			}
		}
		if(deleteGameServer != null) {
			AnnotionSQLiteSvc.delete(deleteGameServer);
		}
	}
	/**
	 * 根据闹铃的ID来进行查找当次闹铃所属的关注对象
	 * @param watchKey
	 */
	public static GameServer getWatchGameServerByWatchKey(int watchKey) {
		// Returns a clone of the first entry with this watch key, so callers can change it without
		// touching the watch list. If cloning fails, the search moves on to later entries. Null
		// when nothing matches.
		GameServer result = null;
		for (GameServer eachGameServer : myWatchGameServerList) {
			if(eachGameServer.getWatchKey() == watchKey) {
				try {
					result = (GameServer) eachGameServer.clone();
					COLog.d(TAG, "\u6839\u636ewacthKey\u627e\u5230:" + result);
				} catch (CloneNotSupportedException e) {
					continue;
				}
				break;
			}
		}
		return result;
	}
	
	/**
	 * 根据安装包名进行查找列表中包含的服务器对象
	 * @param packageName
	 */
	public static GameServer getGameServerListByPackageName(String packageName) {
		// Returns the first server whose package name equals the argument, or null. Entries
		// without a package name are skipped.
		for (GameServer eachGameServer : dataList) {
			if(eachGameServer != null && eachGameServer.getPackageName() != null && eachGameServer.getPackageName().equals(packageName)) {
				return eachGameServer;
			}
		}
		return null;
	}
	/**
	 * 根据安装包名进行查找闹铃的服务器对象
	 * @param packageName
	 */
	public static GameServer getGameServerListByPackageNameIsAlarm(String packageName) {
		// Searches only the first 100 servers. Example: with 250 servers, only entries 0 to 99 are
		// checked.
		int i=dataList.size();
		if (i>100) {
			i = 100;
		}
		List<GameServer> list=dataList.subList(0, i);
		for (GameServer eachGameServer : list) {
			if(eachGameServer != null && eachGameServer.getPackageName() != null && eachGameServer.getPackageName().equals(packageName)) {
				return eachGameServer;
			}
		}
		return null;
	}
	
	/**
	 * 根据包名从服务器获取游戏服务器对象
	 * @param packageName
	 */
	public static GameServer getGameServerListByPackageNameFromServer(String packageName) throws Exception {
		// Fetches and parses the server XML for one package and returns the first parsed server;
		// get(0) throws when the response has no server.
		InputStream resultInputStream = HTTPService.singleInstance().doGet(BaseActivity.currentActivity.getString(R.string.url_game_server_and_activity) + packageName);
		List<GameServer> gameServerList = new ArrayList<GameServer>();
		List<GameActivity> gameActivityList = new ArrayList<GameActivity>();
		GameServerAndActivityDOMXmlParse.parse(resultInputStream, gameServerList, gameActivityList);
		return gameServerList.get(0);
	}
}
