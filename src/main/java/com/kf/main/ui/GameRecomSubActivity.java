/*
 * Shows recommended game servers from GameServerData in a grid, reusing the my-games layout, with
 * a progress panel shown while that list is empty. Loading is started through ThreadManager, and
 * getAllPackageInfoListFinfished then fills or refreshes the adapter. Download broadcasts are only
 * wired up when registerCOBroadcastForVP is called, which onCreate does not do.
 */
package com.kf.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.RecomSubAdapter;
import com.kf.main.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class GameRecomSubActivity extends BaseActivity{
	public final static String TAG = "GameManagerMyGameActivity";
	
	private  RelativeLayout proRel;
	/**
	 * Static, so the grid is shared by every instance and reachable through getLvRecomGameList;
	 * each onCreate overwrites it.
	 */
	private static GridView lvRecomGameList ;
	private RecomSubAdapter adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_manager_my_game);
		proRel = (RelativeLayout)findViewById(R.id.games_manager_my_clock_progress_id);
		net_connection_id = 3;
		PackageInfoData.isRunning = 1;
		lvRecomGameList = (GridView) findViewById(R.id.gvMyGameList);
		List<PackageInfo> packageInfoList = PackageInfoData.getLocalPackageInfoList();
		List<GameServer> gameServerList =  new ArrayList<GameServer>();
		// An empty local package list starts ThreadManager loading; the list read again after that
		// is not used.
		if(packageInfoList.size() == 0 ){
			ThreadManager.getAllPackageInfoList();
			PackageInfoData.getLocalPackageInfoList();
		}
		List<GameServer> result = GameServerData.getGameServerRecomList() ;
		for (GameServer gameServer : result) {
			gameServerList.add(gameServer);
		}
		
		// An empty recommendation list shows the progress panel.
		if(gameServerList.size() < 1)
		{
			proRel.setVisibility(View.VISIBLE);
		}
		adapter = new RecomSubAdapter(gameServerList);
		lvRecomGameList.setAdapter(adapter);
		
	}
	

	/**
	 * getAllPackageInfoListFinfished:回调方法.
	 *
	 */
	public void getAllPackageInfoListFinfished()
	{
		List<GameServer> recomList = GameServerData.getGameServerRecomList();
		// An empty list keeps the progress panel; otherwise the panel is hidden and the grid
		// shown.
		if(recomList.size() < 1)
		{
			proRel.setVisibility(View.VISIBLE);
		}
		else
		{
			proRel.setVisibility(View.GONE);
			lvRecomGameList.setVisibility(View.VISIBLE);
		}
		// The adapter is created or refreshed only for a non-empty list.
		if (recomList.size() != 0) {
			if (adapter == null) {
				lvRecomGameList = (GridView) findViewById(R.id.gvMyGameList);
				adapter = new RecomSubAdapter(recomList);
				lvRecomGameList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged(recomList);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.onEvent(R.string.statistics_mygames);
	}

	public void refresh() {
		// Starts the server and activity load, then shows progress and hides the grid until the
		// callback runs.
		ThreadManager.getAllGameServerAndActivityList();
		proRel.setVisibility(View.VISIBLE);
		lvRecomGameList.setVisibility(View.GONE);
	}
	
	/**
	 * Must be called from outside to receive download broadcasts; each broadcast refreshes the
	 * adapter while no finger is down and hides progress once recommendations exist.
	 */
	public void registerCOBroadcastForVP() {
		registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(adapter != null && !isFingerDown())
				{
					adapter.notifyDataSetChangedRresh();
					if(GameServerData.getGameServerRecomList()!=null && GameServerData.getGameServerRecomList().size()>0)
					{
						proRel.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * @return the lvRecomGameList
	 */
	public static GridView getLvRecomGameList() {
		return lvRecomGameList;
	}
}
