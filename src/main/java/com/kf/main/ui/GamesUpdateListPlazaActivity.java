/*
 * Lists installed games that have updates and lets the user update or ignore all of them at once.
 * onCreate starts ThreadManager.getAllPackageInfoList when no local package info exists, builds
 * the list and the two bulk buttons, then registers a receiver for the
 * "com.kf.main.handler.downhandler" action. Each broadcast re-checks the updatable packages,
 * switches between the bulk buttons and the text view, refreshes the adapter and shows the list.
 */
package com.kf.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.handler.DownHandler;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.GamesUpdateListPlazaAdapter;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.UMengUtils;

import java.util.List;

public class GamesUpdateListPlazaActivity extends BaseActivity implements RefreshInterface{
	public static GamesUpdateListPlazaActivity gamesUpdateListPlazaActivity ;
	private ListView lvGamesServerList;
	private GamesUpdateListPlazaAdapter adapter;
	private Button allbtn;
	 private Button unbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_update_list_plaza);
		gamesUpdateListPlazaActivity = this ;
		// Fetching starts before the views exist, and the list stays hidden until data is present
		// or a broadcast arrives.
		List<PackageInfo> packageInfoList = PackageInfoData.getLocalPackageInfoList();
		if(packageInfoList.size() == 0){
			ThreadManager.getAllPackageInfoList();
		}
		initViews();
		initDatas();
		allBtnEve();
		registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				debug ("我接受到了") ;
				// A broadcast that arrives while isFingerDown() is true changes nothing, so the
				// screen waits for a later broadcast to update.
				if(adapter!=null && !isFingerDown()){
					
					
					// 有可更新的游戏时显示批量操作按钮
					
					if (PackageInfoData.getLocalUpdatePackageInfoList().size() > 0 ){
						 findViewById(R.id.game_update_btns).setVisibility(View.VISIBLE);
						 findViewById(R.id.game_update_text).setVisibility(View.GONE);
						
					}else {
						findViewById(R.id.game_update_btns).setVisibility(View.GONE);
						findViewById(R.id.game_update_text).setVisibility(View.VISIBLE);
					}
					
					adapter.notifyDataSetChangedRresh();
					lvGamesServerList.setVisibility(View.VISIBLE);
					debug ("刷新") ;
				}  
			}
		});
		
	}
	
	private void initViews() {
		lvGamesServerList = (ListView)findViewById(R.id.lvGamesServerList);
		lvGamesServerList.setVisibility(View.GONE);
		adapter = new GamesUpdateListPlazaAdapter ();
		lvGamesServerList.setAdapter(adapter);
	   
	}
	
	private void allBtnEve() {
		
		allbtn=(Button)findViewById(R.id.update_all_btn_id);
		unbtn=(Button)findViewById(R.id.update_none_btn_id);
		
		
		
		
		allbtn.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				
				// Each updatable package is matched to its GameServer by package name and its
				// download is started. The package is then passed to
				// AppPackageInfoUtil.addUnUpdate, the same call the ignore-all button makes.
				for (PackageInfo  pi :PackageInfoData.getLocalUpdatePackageInfoList() ) {
					GameServer gsr =GameServerData.getGameServerListByPackageName(pi.getPackageName());
					
					DownHandler.startDown (gsr) ;
					
					AppPackageInfoUtil.addUnUpdate(pi.getPackageName());
	
				
				}
			}
			
		});
		unbtn.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				// Marks every updatable package through addUnUpdate without starting any download.
				for (PackageInfo  pi :PackageInfoData.getLocalUpdatePackageInfoList() ) {
					
					AppPackageInfoUtil.addUnUpdate(pi.getPackageName());
	
				
				}
				
			}
			
		});
	}

	private void initDatas() {
		lvGamesServerList.setVisibility(View.GONE);
		// With no local package info the list stays hidden; otherwise the adapter is refreshed and
		// the list is shown.
		if(PackageInfoData.getLocalPackageInfoList().size()<=0){
			lvGamesServerList.setVisibility(View.GONE);
		}else{
			adapter.notifyDataSetChangedRresh();
			lvGamesServerList.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void refresh() {
		debug("refresh");
		// Hides the list after starting the fetch; only the broadcast receiver makes it visible
		// again.
		ThreadManager.getAllGameServerAndActivityList();
		lvGamesServerList.setVisibility(View.GONE);
	}
	
	 @Override
		protected void onResume() {
			super.onResume();
			// Records a UMeng event every time the screen resumes, not only when it is first
			// created.
			UMengUtils.onEvent(R.string.statistics_qie_game_update);
		}
}
