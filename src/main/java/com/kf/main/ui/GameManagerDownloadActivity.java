/*
 * Lists download entries from DownStateData in a ListView and rebuilds the list on every
 * download-handler broadcast received through registerCOBroadcast.
 */
package com.kf.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.domain.DownStateInterface;
import com.kf.main.ui.adapter.GameManagerDownloadAdapter;

import java.util.List;

public class GameManagerDownloadActivity extends BaseActivity {

	private GameManagerDownloadAdapter adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_manager_download);
		// Prepares DownStateData's group list before the first fillDatas reads it.
		DownStateData.initDownStateGroupList();
		registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				fillDatas();
			}
		});
		fillDatas();
		
	}

	/**
	 * On the first call it creates the adapter and binds it to the list; later calls pass the
	 * fresh list to the existing adapter.
	 */
	private void fillDatas() {
		List<DownStateInterface> dataList = DownStateData
				.getDownStateInterfaceListInDownloadActivity();
		if (adapter == null) {
			adapter = new GameManagerDownloadAdapter(dataList);
			ListView lvDownStateList = (ListView) findViewById(R.id.lvDownStateList);
			lvDownStateList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged(dataList);
		}
	}
}
