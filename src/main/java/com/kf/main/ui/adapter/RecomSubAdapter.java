/*
 * Shows recommended games as icon rows whose tap action depends on install and download state. An
 * installed game is launched, a finished download is installed and an active one is paused.
 * Otherwise a download is started, or a detail page opens when configuration hides downloads. Each
 * row also shows a download indicator from DownStateData with a progress percentage, a pause icon
 * or a finished icon. notifyDataSetChangedRresh first makes sure PackageInfoData's recommended
 * list is loaded, then rebinds to a copy of GameServerData's recommended servers.
 */
package com.kf.main.ui.adapter;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.ui.BaseActivity;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecomSubAdapter extends COBaseAdapter<GameServer> {

	public RecomSubAdapter(List<GameServer> dataList) {
		super(dataList);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = ViewUtil.buildView(R.layout.games_manager_my_game_row);

		LinearLayout stateLin = (LinearLayout) view
				.findViewById(R.id.down_state);
		ImageView stateIV = (ImageView) view
				.findViewById(R.id.down_state_img);
		TextView stateTV = (TextView) view
				.findViewById(R.id.down_state_text);
		final ImageView ivRow = (ImageView) view
				.findViewById(R.id.ivRow);
		ImageView recom = (ImageView) view
				.findViewById(R.id.recom_mygame_icon);
		final AsynImageView ivUrlRow = (AsynImageView) view
				.findViewById(R.id.ivUrlRow);
		TextView tvRow = (TextView) view.findViewById(R.id.tvRow);

		final GameServer gameServer = getData(position);
		// These hides are overridden at once below: every recommended row uses the remote icon and
		// starts with the badge visible.
		ivUrlRow.setVisibility(View.GONE);
		recom.setVisibility(View.GONE);
		
		ivUrlRow.setVisibility(View.VISIBLE);
		ivRow.setVisibility(View.GONE);
		recom.setVisibility(View.VISIBLE);

		ivUrlRow.setImageUrl(ValueUtil.getString(R.string.base_http) + gameServer.getContIcon());
		ivUrlRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				GameServer eachInfo = getData(position);
				
				AppPackageInfoUtil.delNewInstalled(eachInfo.getPackageName());
				
				DownState ds = DownStateData.getDownState(eachInfo.getPackageName());
				
				// download states: 1 = file ready to install, 3 = downloading
				Intent packageNameIntent = PhoneUtil.getlaunchIntent(eachInfo.getPackageName());
				// Checked in priority order: a launch intent means the game is installed and wins
				// even if a download record exists; a paused download, or none, falls through to
				// the last branch.
				if (packageNameIntent!=null) {
					UMengUtils.onEvent(R.string.statistics_recom_game_run);
					PhoneUtil.launchGame(eachInfo.getPackageName());
				}else if (ds!=null&&ds.getState()==DownStateData.DOWNED) {
					UMengUtils.onEvent(R.string.statistics_recom_game_install);
					PhoneUtil.installAPK(ds.getPath()+File.separator+ds.getFileName());
				}else if(ds!=null&&ds.getState()==DownStateData.DOWNING){
					DownHandler.pauseDown(ds);
				}else{
					if(ConfigUtil.isHideDownFunction()){
						UMengUtils.onEvent(R.string.statistics_recom_game_detail);
						ViewUtil.goToGamerServerDetailActivity(eachInfo);
					}else{
						UMengUtils.onEvent(R.string.statistics_recom_game_down);
						DownHandler.startDown(eachInfo);
					}
				}
			}
		});

		ivUrlRow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Animation animation = AnimationUtils.loadAnimation(BaseActivity.currentActivity,
						R.anim.changesize);
				v.startAnimation(animation);
				return false;
			}
		});

		tvRow.setText(gameServer.getContName());
		
		// download states: 3 = downloading, 4 = paused, 1 = file ready to install
		DownState ds = DownStateData.getDownState(gameServer.getPackageName());
		// Each download branch hides the new-game badge, and the check after this chain hides it
		// unless the package is flagged new. The badge therefore appears only with no downing,
		// paused or downloaded state and the flag set.
		if (ds!=null&&ds.getState()==DownStateData.DOWNING) {
			stateIV.setVisibility(View.VISIBLE);
			stateIV.setBackgroundResource(R.drawable.game_recom_dowing);
			// For example, 30 of 120 gives " 25%".
			stateTV.setText(getDownProcessText(ds.getTotalLength(), ds.getDownLength()));
			recom.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(BaseActivity.currentActivity,
					R.anim.shake);
			stateIV.startAnimation(animation);
		}else if (ds!=null&&ds.getState()==DownStateData.PAUSE) {
			stateIV.setVisibility(View.VISIBLE);
			stateIV.setBackgroundResource(R.drawable.game_recom_pause);
			stateTV.setVisibility(View.GONE);
			recom.setVisibility(View.GONE);
		}else if (ds!=null&&ds.getState()==DownStateData.DOWNED) {
			stateIV.setVisibility(View.VISIBLE);
			stateIV.setBackgroundResource(R.drawable.game_recom_finish);
			stateTV.setText("安装");
			recom.setVisibility(View.GONE);
		}else{
			// With no downing, paused or downloaded state, the whole indicator container is
			// hidden.
			stateLin.setVisibility(View.GONE);
		}
		
		if (!AppPackageInfoUtil.getNewInstalled(gameServer.getPackageName())) {
			recom.setVisibility(View.GONE);
		}
		
		return view;

	}

	public void notifyDataSetChangedRresh() {
		List<GameServer> packageInfoLists = new ArrayList<GameServer>();
		// An empty recommended list in PackageInfoData triggers relRecomList before
		// GameServerData's recommended servers are read.
		if(PackageInfoData.getRecomDataList().size()==0){
			PackageInfoData.relRecomList();
		}
		// Elements are copied into a new ArrayList, so the adapter is handed its own list object
		// rather than GameServerData's.
		for(GameServer pi : GameServerData.getGameServerRecomList()){
			packageInfoLists.add(pi);
		}
		notifyDataSetChanged(packageInfoLists);
	}

	public static String getDownProcessText(int totalLength, int downLength) {
		// A totalLength of 0 or less forces " 0%" after the division; otherwise the rounded
		// percentage is returned with a leading space.
		float percentage = (float) downLength / totalLength * 100;

		if (totalLength <= 0) {
			percentage = 0;
		}
		return " " + Math.round(percentage) + "%";
	}
}
