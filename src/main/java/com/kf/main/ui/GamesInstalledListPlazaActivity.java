/*
 * Shows the installed games in a list, with a waiting panel in its place until game data is
 * available. onCreate starts a background load when no local package data exists, builds the
 * views, fills them in initDatas, and registers two receivers. A broadcast, refresh() or
 * getAllGameServerAndActivityListFinished() later swaps between the list and the waiting panel.
 * The install/uninstall receiver registered here is unregistered in onDestroy.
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
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.PackageInfo;
import com.kf.main.receiver.InstallAndUnInstallReceiver;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.GamesInstalledListPlazaAdapter;
import com.kf.main.utils.UMengUtils;

import java.util.List;

public class GamesInstalledListPlazaActivity extends BaseActivity implements RefreshInterface {

	private ListView lvGamesServerList;
	// 异步获取提示框
	private RelativeLayout rlWaiting;

	private GamesInstalledListPlazaAdapter adapter;

	private InstallAndUnInstallReceiver installAndUnInstallReceiver = new InstallAndUnInstallReceiver();

	/**
	 * Set in onCreate, so it points at the most recently created instance; the waiting panel's
	 * click listener uses it as the intent's context.
	 */
	public static GamesInstalledListPlazaActivity gamesInstalledListPlazaActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_installed_list_plaza);
		gamesInstalledListPlazaActivity = this;

		// An empty local list means nothing has been read yet, so a background read is started
		// before the views are built.
		List<PackageInfo> packageInfoList = PackageInfoData.getLocalPackageInfoList();
		if (packageInfoList.size() == 0) {
			ThreadManager.getAllPackageInfoList();
		}
		// initViews must run before initDatas, which uses the list, the waiting panel and the
		// adapter created there.
		initViews();
		initDatas();
		registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				debug("我接受到了");
				// Refreshing is skipped while a finger is down, so the list does not change under
				// a touch; such a broadcast is simply dropped.
				if (adapter != null && !isFingerDown()) {
					adapter.notifyDataSetChangedRresh();
					// Games read since the screen opened replace the waiting panel.
					if (adapter.getCount() > 0) {
						lvGamesServerList.setVisibility(View.VISIBLE);
						rlWaiting.setVisibility(View.GONE);
					}
					debug("刷新");
				}
			}
		});

		InstallAndUnInstallReceiver.registerReceiver(GamesInstalledListPlazaActivity.this);
	}

	private void initViews() {
		lvGamesServerList = (ListView) findViewById(R.id.lvGamesServerList);
		lvGamesServerList.setVisibility(View.GONE);
		rlWaiting = (RelativeLayout) findViewById(R.id.rlWaiting_server);
		rlWaiting.setVisibility(View.VISIBLE);

		rlWaiting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the waiting panel opens HomeActivityGroup at group view index 0.
				Intent intent = new Intent(gamesInstalledListPlazaActivity, HomeActivityGroup.class);
				intent.putExtra("gamesGroupViewIndex", 0);
				startActivity(intent);
			}
		});

		adapter = new GamesInstalledListPlazaAdapter();
		lvGamesServerList.setAdapter(adapter);
	}

	private void initDatas() {
		lvGamesServerList.setVisibility(View.GONE);
		rlWaiting.setVisibility(View.VISIBLE);
		List<PackageInfo> packageInfoList = PackageInfoData.getLocalPackageInfoList();

		// With no local packages it starts the server and activity fetch and keeps the waiting
		// panel; otherwise it shows the cached list at once.
		if (packageInfoList.size() <= 0) {
			ThreadManager.getAllGameServerAndActivityList();
			lvGamesServerList.setVisibility(View.GONE);
			rlWaiting.setVisibility(View.VISIBLE);
		} else {
			adapter.notifyDataSetChangedRresh();
			lvGamesServerList.setVisibility(View.VISIBLE);
			rlWaiting.setVisibility(View.GONE);
		}
	}

	public void getAllGameServerAndActivityListFinished() {
		debug("getAllGameServerAndActivityListFinished");
		// The list is shown even when the adapter is empty, unlike the broadcast handler, which
		// checks getCount first.
		lvGamesServerList.setVisibility(View.VISIBLE);
		rlWaiting.setVisibility(View.GONE);
		adapter.notifyDataSetChangedRresh();
	}

	/*
	 * 实现刷新接口的方法
	 */
	@Override
	public void refresh() {
		debug("refresh");
		// The list stays hidden until the fetch completes and
		// getAllGameServerAndActivityListFinished shows it again.
		ThreadManager.getAllGameServerAndActivityList();
		lvGamesServerList.setVisibility(View.GONE);
		rlWaiting.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.onEvent(R.string.statistics_qie_game_installed);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InstallAndUnInstallReceiver.unregisterReceiver(GamesInstalledListPlazaActivity.this);
	}
}
