/*
 * Shows locally installed packages in a grid, with a progress panel and a waiting panel for the
 * empty case. onCreate reads PackageInfoData and starts ThreadManager loading when the list is
 * empty. getAllPackageInfoListFinfished then switches between the grid and the waiting panel, and
 * download broadcasts refresh the adapter while no finger is down.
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
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.PackageInfo;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.MyGameAdapter;
import com.kf.main.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class GameManagerMyGameActivity extends BaseActivity{
	public final static String TAG = "GameManagerMyGameActivity";
	
	private GameManagerMyGameActivity gameManagerMyGameActivity ;
	private  RelativeLayout proRel;
	private GridView lvMyGameList ;
	private  MyGameAdapter adapter ;
	private RelativeLayout rlMygameWaiting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_manager_my_game);
		net_connection_id = 3;
		PackageInfoData.isRunning = 1;
		// A reference to this instance. The waiting-panel click listener uses it as the Intent
		// context.
		gameManagerMyGameActivity = this;
		// Progress overlay; refresh shows it and getAllPackageInfoListFinfished hides it.
		proRel = (RelativeLayout)findViewById(R.id.games_manager_my_clock_progress_id);
		lvMyGameList = (GridView) findViewById(R.id.gvMyGameList);
		rlMygameWaiting = (RelativeLayout) findViewById(R.id.rlWaiting_mygame);
		rlMygameWaiting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the waiting panel opens HomeActivityGroup with gamesGroupViewIndex 0.
				Intent intent = new Intent(gameManagerMyGameActivity, HomeActivityGroup.class);
				intent.putExtra("gamesGroupViewIndex", 0);
				startActivity(intent);
				
			}
		});
		List<PackageInfo> packageInfoList = PackageInfoData.getLocalPackageInfoList();
		List<PackageInfo> packageInfoLists =  new ArrayList<PackageInfo>();
		// An empty local list starts ThreadManager loading, and the list is read again right away.
		if(packageInfoList.size() == 0 ){
			ThreadManager.getAllPackageInfoList();
			packageInfoList = PackageInfoData.getLocalPackageInfoList();
		}
		// The adapter gets a new list copied from PackageInfoData's list.
		for (PackageInfo pi : packageInfoList) {
			packageInfoLists.add(pi);
		}
		adapter = new MyGameAdapter(packageInfoLists);
		lvMyGameList.setAdapter(adapter);
		
		registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				debug("我接受到了");
				// Skips the refresh while isFingerDown reports a touch in progress.
				if(adapter != null && !isFingerDown())
				{
					adapter.notifyDataSetChangedRresh();
					debug("刷新");
				}
			}
		});
		
	}
	
	/**
	 * getAllPackageInfoListFinfished:回调方法.
	 *
	 */
	public void getAllPackageInfoListFinfished()
	{
		// A non-empty list shows the grid and hides both panels, then binds a new adapter or
		// passes the list to the existing one. An empty list hides the grid and shows the waiting
		// panel.
		List<PackageInfo> packageInfoList = PackageInfoData.getLocalPackageInfoList();
		if (packageInfoList.size() != 0) {
			/** 使空白icon消失 */
			lvMyGameList.setVisibility(View.VISIBLE);
			proRel.setVisibility(View.GONE);
			rlMygameWaiting.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new MyGameAdapter(packageInfoList);
				lvMyGameList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged(packageInfoList);
			}
		}else {
			lvMyGameList.setVisibility(View.GONE);
			rlMygameWaiting.setVisibility(View.VISIBLE);
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.onEvent(R.string.statistics_mygames);
	}
	
	public void refresh() {
		// Shows the progress overlay and hides the grid; nothing here starts a reload.
		proRel.setVisibility(View.VISIBLE);
		lvMyGameList.setVisibility(View.GONE);
	}
}
