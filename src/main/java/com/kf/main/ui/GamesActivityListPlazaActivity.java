/*
 * Shows the game activity list from GameActivityData, with a waiting panel in front until data is
 * present. initDatas starts ThreadManager's server and activity load when the list is empty, and
 * the ThreadManager finish callback or a download broadcast refreshes the adapter.
 */
package com.kf.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.kf.main.R;
import com.kf.main.datamanager.GameActivityData;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.GamesActivityListPlazaAdapter;
import com.kf.main.utils.ValueUtil;
import com.umeng.update.UmengUpdateAgent;

@SuppressWarnings("deprecation")
public class GamesActivityListPlazaActivity extends BaseActivity implements RefreshInterface {

	/**
	 * 游戏活动列表 ListView
	 */
	private ListView lvGamesActivityList;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static GamesActivityListPlazaActivity gamesActivityListPlazaActivity;
	private GamesActivityListPlazaAdapter adapter ;
	private RelativeLayout rlWaiting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_activity_list_plaza);
		gamesActivityListPlazaActivity = this;
		initViews();
		initDatas();
		this.registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(adapter != null && !isFingerDown())
				{
					adapter.notifyDataSetChangedRresh();
				}
			}
		});
	}

	private void initViews() {
		lvGamesActivityList = (ListView) findViewById(R.id.lvGamesActivityList);
		lvGamesActivityList.setVisibility(View.GONE);
		rlWaiting = (RelativeLayout) findViewById(R.id.rlWaiting_activity);
		rlWaiting.setVisibility(View.VISIBLE);
		// The adapter is built without a list; each notifyDataSetChangedRresh call makes it reload
		// its data.
		adapter = new GamesActivityListPlazaAdapter();
		lvGamesActivityList.setAdapter(adapter);
	}
	private void initDatas() {
		lvGamesActivityList.setVisibility(View.GONE);
		rlWaiting.setVisibility(View.VISIBLE);
		
		// An empty or missing list starts the load and keeps the waiting panel; otherwise the
		// adapter refreshes at once and the list is shown.
		if(ValueUtil.isListEmpty(GameActivityData.getGameActivityList()))
		{
			ThreadManager.getAllGameServerAndActivityList();
			lvGamesActivityList.setVisibility(View.GONE);
			rlWaiting.setVisibility(View.VISIBLE);
		}
		else
		{
			adapter.notifyDataSetChangedRresh();
			lvGamesActivityList.setVisibility(View.VISIBLE);
			rlWaiting.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the Umeng update check each time the screen resumes.
		UmengUpdateAgent.update(this);
	}

	public void getAllGameServerAndActivityListFinished(){
		debug("getAllGameServerAndActivityListFinished");
		// Shows the list whether or not the loaded data is empty.
		lvGamesActivityList.setVisibility(View.VISIBLE);
		rlWaiting.setVisibility(View.GONE);
		adapter.notifyDataSetChangedRresh();
	}

	@Override
	public void refresh() {
		// Starts a new load and shows the waiting panel until
		// getAllGameServerAndActivityListFinished runs.
		ThreadManager.getAllGameServerAndActivityList();
		lvGamesActivityList.setVisibility(View.GONE);
		rlWaiting.setVisibility(View.VISIBLE);
	}

}
