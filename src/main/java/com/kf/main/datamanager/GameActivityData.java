/*
 * Holds the game-activity list passed to setGameActivityList and turns it into flat
 * header-plus-item lists for two views. The plaza view uses two fixed groups matched on an
 * activity's type. The per-game weekly view uses seven weekday groups matched on acttype and the
 * game's package name, and marks whether any activity in a group is still unwatched. Both group
 * lists are built once by the static initializer and kept in static fields, so expansion and alarm
 * flags set on them persist between calls. dataList is a CopyOnWriteArrayList, so readers iterate
 * a snapshot while its contents are replaced.
 */
package com.kf.main.datamanager;

import com.kf.main.R;
import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameActivityGroup;
import com.kf.main.domain.GameActivityInterface;
import com.kf.main.domain.GameServer;
import com.kf.main.utils.ValueUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏活动的信息保存.
 * 
 */
public class GameActivityData {
	
	/**
	 * 存放游戏活动信息.
	 */
	// refilled by the request thread while screens read it
	private static List<GameActivity> dataList = new CopyOnWriteArrayList<GameActivity>();
	
	/**
	 * 返回所有游戏活动的组信息
	 */
	private static List<GameActivityGroup>gameActivityGroupList = null;
	
	/**
	 * 返回一周游戏活动的组信息
	 */
	private static List<GameActivityGroup>weekGameActivityGroupList = null;
	
	static{
		//默认生成所有游戏活动组的信息
		getDefaultGroupList();
		//默认生成一周游戏活动组的信息
		getWeekGroupList();
	}
	
	/**
	 * 将刷新的游戏活动信息传递进来.
	 * 
	 * @param outGameActivityList
	 */
	public static void setGameActivityList(List<GameActivity> outGameActivityList) {
		// An empty refresh is ignored, leaving the previous activities in place instead of
		// clearing the list.
		if (!ValueUtil.isListEmpty(outGameActivityList)) {
			dataList.clear();
			dataList.addAll(outGameActivityList);
		}
	}
	
	/**
	 * 返回保存中的所有游戏活动游戏活动.
	 * @return
	 */
	public static List<GameActivity> getGameActivityList() {
		// Returns the live store, not a copy, so changes made by a caller alter the shared data.
		return dataList;
	}
	
	/**
	 * 返回所有活动分类所要显示的游戏活动信息.
	 * 
	 * @return
	 */
	public static List<GameActivityInterface> getGameActivityInterfaceList() {
		return getGameActivityInterfaceListByGroup(gameActivityGroupList); 
	}
	
	/**
	 * 获取当前分组游戏活动表.<br/>
	 * 已经过数据排序和挑选.成为我们最后需要的显示数据集合.<br/>
	 * 
	 * @return 	成为最终游戏活动组信息集合.
	 */
	private static List<GameActivityInterface> getGameActivityInterfaceListByGroup(List<GameActivityGroup> allGameActivityGroupList) {
		List<GameActivityInterface> resultList = new ArrayList<GameActivityInterface>();
		for (GameActivityGroup eachGameActivityGroup : allGameActivityGroupList) {
			// 分组的放入.
			resultList.add(eachGameActivityGroup);
			// Collapsed groups contribute only their header; expanded ones are followed by every
			// activity whose type equals the group's type, in store order.
			if (eachGameActivityGroup.isExpanding()) {// 需要展开
				List<GameActivity> tempGameActivityList = getGameActivityListByType(eachGameActivityGroup.getType());
				if (ValueUtil.isListNotEmpty(tempGameActivityList)) {
					// 展开的放入.
					resultList.addAll(tempGameActivityList);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 获取某个分类的游戏活动信息.
	 * 
	 * @param type		某个分类的类型码
	 * @return	可显示游戏活动表的某个的游戏活动分类.
	 */
	private static List<GameActivity> getGameActivityListByType(int  type) {
		List<GameActivity> resultList = new ArrayList<GameActivity>();
		for (GameActivity eachGameActivity : dataList) {
			if (eachGameActivity.getType() == type) {
				resultList.add(eachGameActivity);
			}
		}
		return resultList;
	}
	
	/**
	 * 获取每个游戏服务器的每天重复提醒的闹钟列表.
	 * @return	
	 */
	public static List<GameActivityInterface> getEveryDayGameActivityListByType(int type,GameServer gs) {
		List<GameActivityInterface> resultList = new ArrayList<GameActivityInterface>();
		// A missing server or package name gives an empty list.
		if (gs!=null && gs.getPackageName()!=null){
			for (GameActivity eachGameActivity : dataList) {
				// Compares acttype, not type, so in the weekly view these lists are keyed by the
				// weekday codes 1 to 7 set in getWeekGroupList.
				if (eachGameActivity.getActtype() == type) {
					if (eachGameActivity.getPackageName().equals(gs.getPackageName())){
						resultList.add(eachGameActivity);
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 获取每周显示的游戏活动列表
	 * @param gs
	 * @return
	 */
	public static List<GameActivityInterface> getWeekGameActivityInterfaceList(GameServer gs) {
		return getWeekGameActivityInterfaceListByGroup(weekGameActivityGroupList,gs);
	}
	
	/**
	 * 获取每周显示的游戏活动列表
	 * @param weekGameActivityGroupList
	 * @param gs
	 * @return
	 */
	private static List<GameActivityInterface> getWeekGameActivityInterfaceListByGroup(List<GameActivityGroup> weekGameActivityGroupList,GameServer gs) {
		List<GameActivityInterface> resultList = new ArrayList<GameActivityInterface>();
		for (GameActivityGroup eachGameActivityGroup : weekGameActivityGroupList) {
			List<GameActivityInterface> tempGameActivityList = getEveryDayGameActivityListByType(eachGameActivityGroup.getType(),gs);
			// Weekdays without matching activities are dropped entirely, header included, unlike
			// the plaza list where every header is kept.
			if (tempGameActivityList.size()>=1){
				//只要有一个活动未被关注,则标记该组.
				boolean isSelect = false;
				for (GameActivityInterface gai:tempGameActivityList){
					GameActivity ga = (GameActivity)gai;
					// Uses the caller's server object as a probe: its watch type is overwritten
					// for each activity tested and keeps the last value tested after the method
					// returns.
					gs.setWatchType(ga.getActid()+GameServer.WATCH_TYPE_ACTIVITY);
					if (!GameServerData.isMyWatchGameServer(gs)){
						isSelect = true;
						break;
					}
				}
				// The flag is stored on the shared group object, so it persists until the next
				// call recomputes it.
				eachGameActivityGroup.setAllalarm(isSelect);
				resultList.add(eachGameActivityGroup);
				//分组的放入.
				if (eachGameActivityGroup.isExpanding()) {// 需要展开
					if (ValueUtil.isListNotEmpty(tempGameActivityList)) {
						//展开的放入.
						resultList.addAll(tempGameActivityList);
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 获取游戏活动的默认的组信息.
	 * 
	 * @return new List<GameActivityGroup>
	 */
	public static List<GameActivityGroup> getDefaultGroupList() {

		List<GameActivityGroup> groupList = new ArrayList<GameActivityGroup>();

		GameActivityGroup temGameActivityGroup1 = new GameActivityGroup();
		temGameActivityGroup1.setExpanding(true);
		temGameActivityGroup1.setResCloseBg(com.kf.main.R.drawable.act_xslb_close_bg);
		temGameActivityGroup1.setResExpandBg(com.kf.main.R.drawable.act_xslb_expand_bg);
		temGameActivityGroup1.setTitleResId(com.kf.main.R.string.game_activity_list_plaza_group_timed_title);
		// Type codes 201 and 202 decide which activities, compared by getType, fall under the
		// ..._timed_title and ..._soon_title headers.
		temGameActivityGroup1.setType(201);
		groupList.add(temGameActivityGroup1);
		
		GameActivityGroup temGameActivityGroup2 = new GameActivityGroup();
		temGameActivityGroup2.setExpanding(true);
		temGameActivityGroup2.setTitleResId(com.kf.main.R.string.game_activity_list_plaza_group_soon_title);
		temGameActivityGroup2.setResCloseBg(com.kf.main.R.drawable.act_jqlb_close_bg);
		temGameActivityGroup2.setResExpandBg(com.kf.main.R.drawable.act_jqlb_expand_bg);
		temGameActivityGroup2.setType(202);
		groupList.add(temGameActivityGroup2);
		// Also replaces the static field, so calling it again resets both groups to expanded.
		gameActivityGroupList = groupList;
		return groupList;
	}
	
	/**
	 * 获取一周的游戏活动显示的组信息.
	 * 
	 * @return new List<GameActivityGroup>
	 */
	public static List<GameActivityGroup> getWeekGroupList() {
		List<GameActivityGroup> groupList = new ArrayList<GameActivityGroup>();
		//星期一为第一天
		int [] namesId = {com.kf.main.R.string.game_server_detail_week_1,
						  com.kf.main.R.string.game_server_detail_week_2,
						  com.kf.main.R.string.game_server_detail_week_3,
						  com.kf.main.R.string.game_server_detail_week_4,
						  com.kf.main.R.string.game_server_detail_week_5,
						  com.kf.main.R.string.game_server_detail_week_6,
						  com.kf.main.R.string.game_server_detail_week_7};
		//获得星期数
		int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives Monday=0 through
		// Saturday=5 and Sunday=-1, which is moved to 6 to match the Monday-first namesId array;
		// e.g. Wednesday is 4, giving index 2 and type 3.
		if (todayIndex < 0) {
			todayIndex = 6;
		}
		
		// Today's group comes first and starts expanded; the other six follow in Monday-first
		// order, collapsed, each with type i + 1.
		GameActivityGroup temGameActivityGroup1 = new GameActivityGroup();
		temGameActivityGroup1.setExpanding(true);
		temGameActivityGroup1.setResCloseBg(com.kf.main.R.drawable.act_xslb_close_bg);
		temGameActivityGroup1.setResExpandBg(com.kf.main.R.drawable.act_xslb_expand_bg);
		temGameActivityGroup1.setTitleResId(namesId[todayIndex]);
		temGameActivityGroup1.setAllalarm(false);
		temGameActivityGroup1.setType(todayIndex+1);
		groupList.add(temGameActivityGroup1);
		
		for(int i=0;i<7;i++){
			if(i!=todayIndex){
				GameActivityGroup temGameActivityGroup2 = new GameActivityGroup();
				temGameActivityGroup2.setExpanding(false);
				temGameActivityGroup2.setTitleResId(namesId[i]);
				temGameActivityGroup2.setResCloseBg(com.kf.main.R.drawable.act_jqlb_close_bg);
				temGameActivityGroup2.setResExpandBg(com.kf.main.R.drawable.act_jqlb_expand_bg);
				temGameActivityGroup1.setAllalarm(false);
				temGameActivityGroup2.setType(i+1);
				groupList.add(temGameActivityGroup2);
			}
		}
		
		// The weekday is read when this runs, which the static initializer does once at class
		// load, so the first group reflects that day until this is called again.
		weekGameActivityGroupList = groupList;
		return groupList;
	}
	
}
