/*
 * Caches download records in memory and mirrors each insert, delete and update into the database
 * through AnnotionSQLiteSvc. A map keyed by package name serves lookups, and a parallel list keeps
 * load and insertion order for display; the insert and delete methods change both collections and
 * the database together. The static initializer fills the caches from the database and builds the
 * two display groups. getDownStateInterfaceListInDownloadActivity then flattens records under
 * those groups for the download screen.
 */
package com.kf.main.datamanager;

import com.kf.main.domain.DownState;
import com.kf.main.domain.DownStateGroup;
import com.kf.main.domain.DownStateInterface;
import com.kf.main.domain.GameServer;
import com.kf.main.utils.component.cosqlite.AnnotionSQLiteSvc;
import com.kf.main.utils.component.log.COLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载数据的管理.
 * 
 * 数据来源:下载池,数据库
 * 
 * @note 此处也结合数据库的操作.所以下载的个体的状态改变，均由此类管理.
 * 
 */
public class DownStateData {
	public static final String	TAG			= "DownStateData";

	public static final int		UNDOWN		= 2;					// 未下载.此状态为本地状态.
	public static final int		DOWNED		= 1;					// 已下载.此状态为本地状态.
	public static final int		DOWNING		= 3;					// 下载中.此状态为下载状态.
	public static final int		PAUSE		= 4;					// 暂停.此状态为下载状态.
	public static final int		WAIT		= 5;					// 等待.此状态为下载状态.
	public static final int		INTALLED	= 6;					// 已安装.此状态为本地状态.

	/**
	 * 从数据库拉取的下载状态.
	 */
	private static final Map<String, DownState> downStateMap = new HashMap<String, DownState>();

	/**
	 * 下载状态.有顺序.<br/>
	 */
	private static final List<DownState> downStateList = new ArrayList<DownState>();
	
	/**
	 * 下载组的说明信息.
	 */
	private static List<DownStateGroup> downStateGroupList;

	/* 初始化读取数据库下载数据. */
	static {
		// Runs after the map and list fields above are initialized, because static initializers
		// execute in textual order.
		getAllLocDownState();
		downStateGroupList = new ArrayList<DownStateGroup>();
		initDownStateGroupList();
	}

	private DownStateData() {}


	public static void getAllLocDownState() {
		List<DownState> allLocDownStateList = AnnotionSQLiteSvc.loadAll(DownState.class);
		// A null or empty result returns before clearing, so existing cache contents are kept
		// rather than wiped.
		if (allLocDownStateList == null || allLocDownStateList.size() <= 0) {
			return;
		}
		downStateMap.clear();
		downStateList.clear();
		for (DownState eachDownState : allLocDownStateList) {
			// Duplicate package names in the table leave only the last one in the map but every
			// row in the list.
			downStateMap.put(eachDownState.getPackageName(), eachDownState);
			downStateList.add(eachDownState);
			COLog.d(TAG, "从数据库里查找到的:" + eachDownState);
		}
	}
	
	/**
	 * 添加DownState
	 * 
	 * @note 放入下载池，插入数据库
	 * @param outDownState
	 */
	public static void insertDownState(DownState outDownState) {
		DownState tempDownState = getDownState(outDownState.getPackageName());
		// An existing entry for the package makes the call a no-op: nothing is replaced and the
		// database is not written.
		if (tempDownState == null) {
			downStateMap.put(outDownState.getPackageName(), outDownState);
			downStateList.add(outDownState);
			AnnotionSQLiteSvc.insert(outDownState);
		}
	}

	/**
	 * 根据游戏服务器的包名获取下载状态.
	 * 
	 * @param packageName
	 * @return
	 */
	public static DownState getDownState(String packageName) {
		return downStateMap.get(packageName);
	}

	/**
	 * 根据包名删除下载状态.
	 * 
	 * @note 下载池删除里的数据,由本地数据库移除此下载态的信息, 不删除下载文件.
	 * 
	 * @param packageName
	 */
	public static void deleteDownState(String packageName) {
		// Removing from the map both checks existence and returns the cached instance, which is
		// then the one deleted from the database and from the list.
		DownState tempDownState = downStateMap.remove(packageName);
		if (tempDownState != null) {
			AnnotionSQLiteSvc.delete(tempDownState);
			downStateList.remove(tempDownState);
		}
	}

	/**
	 * 删除下载状态.
	 * 
	 * @note 下载池删除里的数据,由本地数据库移除此下载态的信息,不删除下载文件.
	 * 
	 * @param downState
	 */
	public static void deleteDownState(DownState downState) {
		if (downState != null) {
			deleteDownState(downState.getPackageName());
		}
	}

	/**
	 * 更新一个下载状态
	 * 
	 * @param outDownState
	 */
	public static void updateState(DownState outDownState) {
		DownState tempDownState = getDownState(outDownState.getPackageName());
		if (tempDownState != null) {
			// The cached instance is overwritten in place, so references held elsewhere see the
			// change; a record for an unknown package is neither cached nor saved.
			tempDownState.fillDataByOther(outDownState);

			// 更新到数据库.
			AnnotionSQLiteSvc.updateDomain(tempDownState);
		}
	}

	/**
	 * 获取某个游戏下载的大小的进度文本.
	 * 
	 * @param downState
	 * @return
	 */
	public static String getDownProcessText(DownState downState) {
		String templte = "%.1f%% %.1fMB/%.1fMB";
		int downLength = downState.getDownLength();
		int totalLength = downState.getTotalLength();
		// The division runs before the guard; with totalLength 0 the float result is NaN or
		// infinity rather than an exception, and the check below replaces it with 0.
		float percentage = (float) downLength / totalLength * 100;
		if (totalLength <= 0) {
			percentage = 0;
		}
		float downMB = (float) downLength / 1024 / 1024;
		float totalMB = (float) totalLength / 1024 / 1024;
		// e.g. 5242880 of 10485760 bytes gives "50.0% 5.0MB/10.0MB".
		return String.format(templte, percentage, downMB, totalMB);
	}

	/**
	 * 根据游戏简表创建数据库下载态的信息.
	 * 
	 * @param gameServer
	 * @return
	 */
	public static DownState createDownStateByGameServer(GameServer gameServer) {
		if (gameServer == null) {
			return null;
		} else {
			// Returns the cached record when one exists, so repeated calls for the same package
			// give the same instance and write to the database only once.
			DownState downState = downStateMap.get(gameServer.getPackageName());
			if (downState == null) {
				downState = new DownState(gameServer);
				insertDownState(downState);
			}
			return downState;
		}
	}

	/**
	 * 获取处于某个状态的下载信息.<br/>
	 * 此处已经调整好了顺序
	 * 
	 * @param state
	 * @return
	 */
	public static List<DownState> getDownStateListByOrderAndState(int state) {
		List<DownState> resultList = new ArrayList<DownState>();
		// Iterates the ordered list rather than the map, so results keep database-load and
		// insertion order.
		for (DownState eachDownState : downStateList) {
			if (eachDownState.getState() == state) {
				resultList.add(eachDownState);
			}
		}
		return resultList;
	}
	
	public static List<DownStateInterface> getDownStateInterfaceListInDownloadActivity(){
		List<DownState> downingDownStateList = new ArrayList<DownState>();
		List<DownState> pauseDownStateList = new ArrayList<DownState>();
		List<DownState> waitDownStateList = new ArrayList<DownState>();
		List<DownState> downedDownStateList = new ArrayList<DownState>();
		// UNDOWN and INTALLED records match no case and are left out of the screen.
		for (DownState eachDownState : DownStateData.downStateList) {
			int state = eachDownState.getState();
			switch (state) {
				case DownStateData.DOWNING:
					downingDownStateList.add(eachDownState);
					break;
				case DownStateData.PAUSE:
					pauseDownStateList.add(eachDownState);
					break;
				case DownStateData.WAIT:
					waitDownStateList.add(eachDownState);
					break;
				case DownStateData.DOWNED:
					downedDownStateList.add(eachDownState);
					break;
			}
		}
		List<DownStateInterface> resultList = new ArrayList<DownStateInterface>();
		for (DownStateGroup eachDownStateGroup : downStateGroupList) {
			int state = eachDownStateGroup.getState();
			resultList.add(eachDownStateGroup);
			// Each group header is added whether or not it is expanded; an expanded DOWNING group
			// is followed by downloading, then paused, then waiting records, and an expanded
			// DOWNED group by finished ones.
			switch (state) {
				case DownStateData.DOWNING:
					if (eachDownStateGroup.isExpanding()){
						resultList.addAll(downingDownStateList);
						resultList.addAll(pauseDownStateList);
						resultList.addAll(waitDownStateList);
					}
					break;
				case DownStateData.DOWNED:
					if (eachDownStateGroup.isExpanding()){
						resultList.addAll(downedDownStateList);
					}
					break;
			}
		}
		return resultList;
	}
	
	public static void initDownStateGroupList(){
		List<DownStateGroup> tempDownStateGroups = new ArrayList<DownStateGroup>();
		DownStateGroup downingDownStateGroup = new DownStateGroup();
		downingDownStateGroup.setExpanding(true);
		downingDownStateGroup.setState(DownStateData.DOWNING);
		tempDownStateGroups.add(downingDownStateGroup);
		
		DownStateGroup downedDownStateGroup = new DownStateGroup();
		downedDownStateGroup.setExpanding(true);
		downedDownStateGroup.setState(DownStateData.DOWNED);
		tempDownStateGroups.add(downedDownStateGroup);
		
		// Built in a local list and assigned at the end, so calling it again replaces the groups
		// with two new expanded ones.
		downStateGroupList = tempDownStateGroups;
	}
	

}
