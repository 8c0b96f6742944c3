/*
 * Activity group whose three tab buttons each show one hosted screen in a ViewAnimator: the server
 * list, the activity list or the watch list. showView starts the chosen screen through the local
 * activity manager, using the button id as the key, and puts that screen's window into the
 * animator. A receiver registered from onResume to onPause refreshes the download-count badge on
 * each download broadcast. The options menu reuses BaseActivity's item ids and passes the
 * selection to ViewUtil.
 */
package com.kf.main.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.log.COLog;

public class CopyOfGamesPlazaActivityGroup extends ActivityGroup {

	private ViewAnimator vaBase;
	/**
	 * Id of the tab button now shown. It also serves as the hosted activity id, and it starts as
	 * the ring tab.
	 */
	private int viewIndex;    // 布局代码
	
	Button mButton_For_TabHall;
	Button mButton_For_TabAttention;
	Button mButton_For_TabRing;
	TextView tvNumber;
	
	/**
	 * Static reference to the most recently created instance.
	 */
	public static CopyOfGamesPlazaActivityGroup gamesPlazaActivityGroup;
	
	private IntentFilter mInentFilter;
	private BroadcastReceiver broadcastReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.games_plaza_group);
		gamesPlazaActivityGroup = this;
		initViews();
		
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		
		// Refreshes the badge on each broadcast that matches the filter below.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				fillTextNumber();
			}
		};
		mInentFilter = new IntentFilter("com.kf.main.handler.downhandler");
		// Fills the badge once now, because the receiver only hears broadcasts after onResume.
		fillTextNumber();
	}
	
	protected void fillTextNumber() {
		if (tvNumber != null) {
			// The count is the list size minus 2, shown with a cap. For example, 5 entries show 3,
			// 150 entries give 148 and show "99+", and 2 or fewer entries hide the badge.
			int number = DownStateData.getDownStateInterfaceListInDownloadActivity().size()-2;
			// 隐藏下载功能时不显示数量
			if(ConfigUtil.isHideDownFunction()){ 
				number = 0;
			}
			if (number > 0) {
				String numberStr = "";
				if (number > 99) {
					numberStr = "99+";
				} else {
					numberStr += number;
				}
				tvNumber.setText(numberStr);
				tvNumber.setVisibility(View.VISIBLE);
			} else {
				tvNumber.setVisibility(View.GONE);
				tvNumber.setText("");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the screen is resumed. The unregister in onPause pairs with this
		// call.
		this.registerReceiver(broadcastReceiver, mInentFilter);
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
        this.unregisterReceiver(broadcastReceiver);
    }

	private void initViews() {
		vaBase = (ViewAnimator) findViewById(R.id.vaBase_games_group);
		
		mButton_For_TabRing = (Button) findViewById(R.id.ring_tap_ring_id);
		mButton_For_TabRing.setOnClickListener(topBtnsClickListener);
		
		mButton_For_TabHall = (Button) findViewById(R.id.ring_tap_hall_id);
		mButton_For_TabHall.setOnClickListener(topBtnsClickListener);
		
		mButton_For_TabAttention = (Button) findViewById(R.id.ring_tap_attention_id);
		mButton_For_TabAttention.setOnClickListener(topBtnsClickListener);
		
		// The starting backgrounds mark the ring tab as selected, to match viewIndex below.
		mButton_For_TabRing.setBackgroundResource(R.drawable.clock_button_2);
		mButton_For_TabHall.setBackgroundResource(R.drawable.clock_button_3);
		mButton_For_TabAttention.setBackgroundResource(R.drawable.clock_button_5);
		FontUtil.fillFontToView(this, new int[] {
			R.id.btnGameManager	
		});
		
		// viewIndex already equals the ring id, so showView takes the same-tab branch and adds the
		// server list only because the animator is empty.
		viewIndex = R.id.ring_tap_ring_id;
		showView(viewIndex);
	}
	
	private OnClickListener topBtnsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case gives the clicked tab its selected background and the other two their
			// plain ones. Ids not listed still reach showView.
			switch (v.getId()) {
				case R.id.ring_tap_hall_id:
					mButton_For_TabRing.setBackgroundResource(R.drawable.clock_button_1);
					mButton_For_TabHall.setBackgroundResource(R.drawable.clock_button_4);
					mButton_For_TabAttention.setBackgroundResource(R.drawable.clock_button_5);
					break;
				case R.id.ring_tap_ring_id:
					mButton_For_TabRing.setBackgroundResource(R.drawable.clock_button_2);
					mButton_For_TabHall.setBackgroundResource(R.drawable.clock_button_3);
					mButton_For_TabAttention.setBackgroundResource(R.drawable.clock_button_5);
					break;
				case R.id.ring_tap_attention_id:
					mButton_For_TabRing.setBackgroundResource(R.drawable.clock_button_1);
					mButton_For_TabHall.setBackgroundResource(R.drawable.clock_button_3);
					mButton_For_TabAttention.setBackgroundResource(R.drawable.clock_button_6);
					break;
				default:
					break;
			}
			showView(v.getId());
		}
	};
	
	public void onClickBtnGameManager(View view) {
		Intent intent = new Intent(this, GameManagerActivityGroup.class);
		this.startActivity(intent);
	}
	
	private void showView(int newIndex) {
		vaBase.clearAnimation();
		Intent intent;
		View nowView;
		// Clicking the tab already shown does nothing unless the animator is empty, as on the
		// first show.
		if (newIndex == viewIndex) {
			if (vaBase.getChildCount() == 0) {
				// 更新新的页面
				intent = new Intent();
				intent.setClass(this, GamesServerListPlazaActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// The activity id is the button id as text, so each tab keeps one hosted activity,
				// which clear-top restarts.
				nowView = getLocalActivityManager().startActivity(newIndex + "",intent).getDecorView();
				vaBase.addView(nowView);
				vaBase.showNext();
			}
		} else {
			intent = new Intent();
			switch (newIndex) {
			case R.id.ring_tap_hall_id:
				intent.setClass(this, GamesActivityListPlazaActivity.class);
				break;
			case R.id.ring_tap_ring_id:
				intent.setClass(this, GamesServerListPlazaActivity.class);
				break;
			case R.id.ring_tap_attention_id:
				intent.setClass(this, MyWatchActivity.class);
				break;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nowView = getLocalActivityManager().startActivity(newIndex + "",intent).getDecorView();

			// The new window is added after the old one and shown, then the old one at index 0 is
			// removed, leaving one child.
			vaBase.addView(nowView);
			vaBase.showNext();
			vaBase.removeViewAt(0);

			COLog.d("vaBase count = " + vaBase.getChildCount());
			viewIndex = newIndex;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// 先清除再添加
		menu.clear();
		// add()方法的四个参数，依次是：
		// 1、组别，如果不分组的话就写Menu.NONE,
		// 2、Id，这个很重要，Android根据这个Id来确定不同的菜单
		// 3、顺序，哪个菜单现在在前面由这个参数的大小决定
		// 4、文本，菜单的显示文本
		menu.add(0, BaseActivity.MENU_ABOUT, 0, R.string.about);
		menu.add(0, BaseActivity.MENU_FLUSH, 1, R.string.flush);
		menu.add(0, BaseActivity.MENU_QUIT, 2, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Like BaseActivity, always returns true after passing the id to ViewUtil.
		super.onOptionsItemSelected(item);
		ViewUtil.selectMenuItem(item.getItemId());
		return true;
	}
}
