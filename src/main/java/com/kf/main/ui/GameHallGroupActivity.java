package com.kf.main.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ViewAnimator;

import com.kf.main.R;

/**
 * Two-tab group. The hall button hosts GamesServerListPlazaActivity, and any other id hosts
 * GamesActivityListPlazaActivity.
 */
public class GameHallGroupActivity extends ActivityGroup implements OnClickListener{
	
	private ViewAnimator vaBase;
	
	private Button openServerHall;
	
	private Button activityHall;
	
	private int selectTextColor;
	
	private int unSelectTextColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.games_hall_group);
		vaBase = (ViewAnimator) findViewById(R.id.vaBase_games_hall_group);
		activityHall = (Button) findViewById(R.id.ring_tap_hall_id);
		activityHall.setOnClickListener(this);
		openServerHall = (Button) findViewById(R.id.ring_tap_ring_id);
		openServerHall.setOnClickListener(this);
		selectTextColor = getResources().getColor(R.color.game_server_detail_title_color);
		unSelectTextColor = getResources().getColor(R.color.white);
		showView(R.id.ring_tap_hall_id);
		activityHall.setTextColor(selectTextColor);
	}


	/**
	 * Each call puts the tab's page in place of the one shown. The selected tab's text gets the
	 * detail title color, and the other tab turns white.
	 */
	private void showView(int newIndex) {
		vaBase.clearAnimation();
		if (newIndex == R.id.ring_tap_hall_id) {
			// 更新新的页面
			Intent intent = new Intent();
			intent.setClass(this, GamesServerListPlazaActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The fixed ids "0" and "1" tie each tab to a single hosted activity id. With clear-top
			// the manager restarts that activity, so the views already shown are dropped first.
			View nowView = getLocalActivityManager().startActivity("0",intent).getDecorView();
			vaBase.removeAllViews();
			vaBase.addView(nowView);
			vaBase.showNext();
			activityHall.setTextColor(selectTextColor);
			openServerHall.setTextColor(unSelectTextColor);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, GamesActivityListPlazaActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View nowView = getLocalActivityManager().startActivity("1",intent).getDecorView();
			vaBase.removeAllViews();
			vaBase.addView(nowView);
			vaBase.showNext();
			openServerHall.setTextColor(selectTextColor);
			activityHall.setTextColor(unSelectTextColor);
		}
	}


	@Override
	public void onClick(View v) {
		showView(v.getId());
	}
}
