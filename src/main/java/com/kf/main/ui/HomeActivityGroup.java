/*
 * Hosts two home tabs, the games plaza and the user manager, as embedded activities inside one
 * ViewAnimator, switched by two radio buttons. onCreate reads the starting tab from the
 * "home_group_index" extra and calls showView, and checking a radio button calls showView with
 * that tab's index. showView keeps a single child in the animator by adding the new tab's decor
 * view and removing the old one. It also counts every call in the static showViewNumber, which
 * triggers a UMeng update check at a configured interval. The back key returns to the first tab or
 * asks before quitting.
 */
package com.kf.main.ui;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ViewAnimator;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.log.COLog;
import com.umeng.update.UmengUpdateAgent;

public class HomeActivityGroup extends ActivityGroup{
	private static final String TAG = "HomeTabActivity";
	/**
	 * Counts showView calls across instances; it is reset to 0 only when the user confirms
	 * quitting.
	 */
	public static  int showViewNumber = 0 ;
	// VIEW
	private ViewAnimator vaBase;
	// RADIO
	private RadioButton mRbtn1;
	private RadioButton mRbtn2;
	private ImageView bottomIcon ;
	/**
	 * Index of the tab whose view is in vaBase: 0 is the games plaza and 1 is the user manager.
	 */
	private int viewIndex ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 虚拟键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.home_group);
		// VIEWS
		vaBase = (ViewAnimator)findViewById(R.id.vaBase_home_group);
		// RADIO
		initRadios();
		// INIT
		viewIndex = getIntent().getIntExtra("home_group_index",0);
		showView(viewIndex);
		//游戏分组
		GameServerData.setGameServerGroupExpanding();
	}

	// ////////////
	// FUNC
	// ////////////

	private void showView(int newIndex) { 

		// With an interval of 3, showViewNumber values 0, 3 and 6 trigger the check, so the first
		// call always checks.
		if (showViewNumber%ConfigUtil.getShowUpadateIntervalTime() == 0  ){
			// 每隔配置的次数检查一次更新
			UmengUpdateAgent.update(this);
		}
		showViewNumber ++;
		
		View nowView = null;
		// CLEAR ANIMATION
		vaBase.clearAnimation();
		
		// ASK
		if (newIndex == viewIndex) { 
			// This branch runs on the first call from onCreate, where viewIndex was just set to
			// newIndex; it fills the empty animator with the games plaza, using the launching
			// intent.
			if (vaBase.getChildCount() == 0 && newIndex != 1 ) {

				Intent intent = getIntent();
				intent.setClass(HomeActivityGroup.this, GamesPlazaActivityGroup.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The tab index string serves as the local activity id, so a tab always reuses the
				// same id.
				nowView = getLocalActivityManager().startActivity(newIndex + "", intent).getDecorView();
				vaBase.addView(nowView);
				vaBase.showNext();
			}else if (vaBase.getChildCount() == 0) {
				// setChecked below calls showView again for this index, which then adds nothing.
				Intent intent = getIntent();
				intent.setClass(HomeActivityGroup.this, UserManagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				nowView = getLocalActivityManager().startActivity(newIndex + "", intent).getDecorView();
				vaBase.addView(nowView);
				vaBase.showNext();
				// Checking the second button keeps the tab bar in step with the tab being shown.
				mRbtn2.setChecked(true);
			}
		}else{ // NEW VP
			Intent intent = new Intent();
			switch (newIndex) {
			case 0:
				intent.setClass(HomeActivityGroup.this, GamesPlazaActivityGroup.class);

				break;
			case 1:
				intent.setClass(HomeActivityGroup.this, UserManagerActivity.class);
				break;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nowView = getLocalActivityManager().startActivity(newIndex + "", intent).getDecorView();
			vaBase.addView(nowView);
			vaBase.showNext();
			// After addView the old tab's view sits at index 0, so removing it leaves only the new
			// view.
			vaBase.removeViewAt(0);
			COLog.d(TAG, "vaBase count = " + vaBase.getChildCount());
			// Set last so that the next call compares against the tab now shown.
			viewIndex = newIndex;
		}
	}
	/**
	 * 初始化图标
	 */
	private void initRadios(){
		mRbtn1 = (RadioButton)findViewById(R.id.radio_button0);
		mRbtn1.setOnCheckedChangeListener(onCheckedChangeListener);
		mRbtn2 = (RadioButton)findViewById(R.id.radio_button1);
		mRbtn2.setOnCheckedChangeListener(onCheckedChangeListener);
		
		bottomIcon = (ImageView)findViewById(R.id.home_group_bottom_icon);
		bottomIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the game manager on view 2 when any download is running, paused or
				// finished, or on view 1 when updates exist; with neither, no viewIndex extra is
				// sent.
				Intent intent = new Intent(BaseActivity.currentActivity,GameManagerActivityGroup.class);
				if(DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNING).size() > 0 ||
						DownStateData.getDownStateListByOrderAndState(DownStateData.PAUSE).size() > 0 ||
						DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNED).size() > 0 ){
					//有下载的列表
					intent.putExtra("viewIndex", 2);
				}else{
					if(PackageInfoData.getLocalUpdatePackageInfoList().size() > 0){
						//没有下载的列表,有更新的信息
						intent.putExtra("viewIndex", 1);
					}
				}
				startActivity(intent);
			}
		});
	}
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// CHECK CHANGE
			if (isChecked) {
				int newIndex = 0;
				switch (buttonView.getId()) {
				case R.id.radio_button0:
					newIndex = 0;
					break;
				case R.id.radio_button1:
					newIndex = 1;
					break;
				}
				// SHOW VIEW
				showView(newIndex);
			}
		}// onCheckedChanged
	}; // onCheckedChangeListener
	
	
	// ////////////
	// MENU
	// ////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.clear();
		menu.add(0, BaseActivity.MENU_ABOUT, 0, R.string.about);
		menu.add(0, BaseActivity.MENU_FLUSH, 1, R.string.flush);
		menu.add(0, BaseActivity.MENU_QUIT, 2, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Every menu choice goes to ViewUtil.selectMenuItem and is reported as handled.
		ViewUtil.selectMenuItem(item.getItemId());
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consume = false;
		// When getLiteIsRuning() returns 1, all keys pass through unchanged.
		if(BaseActivity.getLiteIsRuning() == 1)
			consume = super.dispatchKeyEvent(event);
		else{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
				// On any tab but the first, back checks the first radio button instead of offering
				// to quit, and that button's listener switches to index 0.
				COLog.d(TAG, "点击了返回按钮");
				//点击了返回按钮
				if(viewIndex != 0 && !mRbtn1.isChecked()){
					//设置回首页面
					mRbtn1.setChecked(true);
					COLog.d(TAG, "点击了返回按钮===" + viewIndex + mRbtn1.isChecked());
				}else{
					COLog.d(TAG, "点击了返回按钮---" + viewIndex + mRbtn1.isChecked());
					ViewUtil.alert(this, R.string.quit_title, R.string.quit, R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							// Resetting the counter makes the next showView call check for updates
							// again.
							showViewNumber = 0 ;
							PhoneUtil.goToHomeScreen();
							finish();
						}
					}, null);
				}
				// A handled back release reports false; other keys, and the back key press itself,
				// go to the default dispatch.
				consume = false;
			}else
				consume = super.dispatchKeyEvent(event);
		}
		return consume;
	}
}
