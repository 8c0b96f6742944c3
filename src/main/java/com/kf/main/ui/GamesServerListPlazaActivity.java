/*
 * Shows the game server list once its data has loaded, with a waiting panel in its place until
 * then. onCreate stores the instance in a static field and builds the views. initDatas then either
 * shows cached servers or starts ThreadManager.getAllGameServerAndActivityList, and
 * getAllGameServerAndActivityListFinished later swaps the waiting panel for the list. refresh
 * restarts the same fetch and puts the screen back in the waiting state.
 */
package com.kf.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.GamesServerListPlazaAdapter;
import com.kf.main.utils.ValueUtil;

public class GamesServerListPlazaActivity extends BaseActivity implements RefreshInterface{
	/**
	 * Static so other code can reach the live instance, for example to call
	 * getAllGameServerAndActivityListFinished; it always points to the most recently created
	 * instance.
	 */
	public static GamesServerListPlazaActivity gamesServerListPlazaActivity ;
	private static ListView lvGamesServerList;
	private RelativeLayout rlWaiting;
	private GamesServerListPlazaAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_server_list_plaza);
		gamesServerListPlazaActivity = this ;
		
		initViews();
		initDatas();

	}
	
	public static ListView getLvGamesServerList() {
		return lvGamesServerList;
	}

	private void initViews() {
		// Resets the shared server count to 10 each time the screen is built; refresh does the
		// same.
		GameServerData.serverCount = 10;
		lvGamesServerList = (ListView)findViewById(R.id.lvGamesServerList);
		lvGamesServerList.setVisibility(View.GONE);
		rlWaiting = (RelativeLayout)findViewById(R.id.rlWaiting_server);
		rlWaiting.setVisibility(View.VISIBLE);
		
		adapter = new GamesServerListPlazaAdapter ();
		lvGamesServerList.setAdapter(adapter);
	}

	private void initDatas() {
		lvGamesServerList.setVisibility(View.GONE);
		rlWaiting.setVisibility(View.VISIBLE);
		
		// An empty server list means no data yet, so the fetch starts and the waiting panel stays
		// up; otherwise the cached servers are shown at once.
		if(ValueUtil.isListEmpty(GameServerData.getGameServerList())){
			ThreadManager.getAllGameServerAndActivityList();
			
			lvGamesServerList.setVisibility(View.GONE);
			rlWaiting.setVisibility(View.VISIBLE);
		}else{
			adapter.notifyDataSetChangedRresh();
			lvGamesServerList.setVisibility(View.VISIBLE);
			rlWaiting.setVisibility(View.GONE);
		}
	}

	public  void getAllGameServerAndActivityListFinished(){
		debug("getAllGameServerAndActivityListFinished");
		
		lvGamesServerList.setVisibility(View.VISIBLE);
		rlWaiting.setVisibility(View.GONE);
		
		// The list becomes visible even when the adapter refresh is skipped because isFingerDown()
		// is true.
		if(adapter!=null&&!isFingerDown()){
			adapter.notifyDataSetChangedRresh();
		}
	}

	@Override
	public void refresh() {
		debug("refresh");
		ThreadManager.getAllGameServerAndActivityList();
		GameServerData.serverCount = 10;
		
		lvGamesServerList.setVisibility(View.GONE);
		rlWaiting.setVisibility(View.VISIBLE);
	}
}
