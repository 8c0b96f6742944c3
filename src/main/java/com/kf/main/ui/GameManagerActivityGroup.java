/*
 * Shows a three-page tabbed manager whose pages are the windows of three child activities
 * (installed games, updates, downloads), hosted in a ViewPager that seems endless and maps each
 * position onto the three pages by position % 3. Title buttons, swipes and the launch extra all go
 * through showView or onPageSelected, and both of those call changeTitleBtns to highlight one tab.
 * The adapter records the last created and destroyed positions in shared fields, and showView
 * reads them to work out the current page. When ConfigUtil hides the download function, every path
 * is forced to tab 0, the update tab is hidden and the badge refresh receiver is never created.
 */
package com.kf.main.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation", "unused" })
public class GameManagerActivityGroup extends ActivityGroup {

	// Intent extra key for the starting tab: 0 for my games, 1 for updates, 2 for downloads, read
	// in onCreate with a default of 0.
	public static final String VIEW_INDEX_TAG = "viewIndex";


	private Button btnMyGame;
	private Button btnUpdateManager;
	private Button btnDownloadManager;
	private Button btnBack;
	private ImageView bottomIcon;
	private LinearLayout tapTitleBg;
	private int viewIndex;

	private RadioButton rb1;
	private RadioButton rb2;
	private RadioGroup rg;

	// Last position passed to destroyItem; showView compares it with viewInitIndex to work out
	// which page is on screen.
	private int viewDisIndex;
	// Last position passed to instantiateItem.
	private int viewInitIndex;

	// Stays null when the download function is hidden, so onResume and onPause then skip
	// registration.
	private BroadcastReceiver broadcastReceiver = null;
	private IntentFilter mInentFilter;

	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	private ViewGroup main;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		LayoutInflater inflater = getLayoutInflater();
		initPageViews(pageViews);

		main = (ViewGroup) inflater.inflate(R.layout.games_mananger_group,
				null);
		viewPager = (ViewPager) main
				.findViewById(R.id.vaBase_games_manager_group);
		setContentView(main);
		viewPager.setAdapter(new GuidePageAdapter(pageViews));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		initViews();
		onClickBottomBtn();
		showView(viewIndex);
		if (!ConfigUtil.isHideDownFunction()) {
			this.broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					fillTextMsgs();
				}
			};
			// Each broadcast with this action refreshes the two badge counts.
			this.mInentFilter = new IntentFilter("com.kf.main.handler.downhandler");
		}
		
		if (ConfigUtil.isHideDownFunction()) {
			findViewById(R.id.rlUpdateManager).setVisibility(View.GONE);
		}

		fillTextMsgs();
		
		// The download tab is shown only when it is not hidden by config and a network connection
		// exists.
		int viewShowStatue = View.VISIBLE;
		if (ConfigUtil.isHideDownFunction()) {
			viewShowStatue = View.GONE;
		}
		
		if(PhoneUtil.isConnectionNet())
		{
			/** 下载管理 */
			findViewById(R.id.rlDownloadManager).setVisibility(viewShowStatue);
		}
		else
		{
			// Without a connection the download tab is hidden even when config allows it.
			findViewById(R.id.rlDownloadManager).setVisibility(View.GONE);
		}
		
		FontUtil.fillFontToView(this, new int[] { R.id.btnMyGame,
				R.id.btnDownloadManager, R.id.btnUpdateManager });
		
		int newIndex = getIntent().getIntExtra(VIEW_INDEX_TAG, 0);
		
		if (ConfigUtil.isHideDownFunction()) {
			newIndex = 0;
		}
		
		// Positions repeat every three pages, so adding 30 keeps the tab and leaves room to swipe
		// backwards: index 1 gives 31, and 31 % 3 = 1 shows the updates page.
		viewPager.setCurrentItem(newIndex + 30);

		if (ConfigUtil.isHideDownFunction()) {
			// Replaces the background that changeTitleBtns set for tab 0 with the one it uses for
			// tab 1.
			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg_1);
		}
		
	}


	// Starts the three child activities in the local activity manager and keeps their decor views.
	// The pager order comes from the add order (installed, updates, downloads), not from the "0",
	// "2", "1" manager ids.
	private void initPageViews(List<View> list) {
		pageViews = new ArrayList<View>();
		
		Intent intent = new Intent();
		intent.setClass(GameManagerActivityGroup.this,
				GamesInstalledListPlazaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity("0", intent)
				.getDecorView();
		pageViews.add(view);
		
		intent = new Intent();
		intent.setClass(GameManagerActivityGroup.this,
				GamesUpdateListPlazaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		view = getLocalActivityManager().startActivity("2", intent)
				.getDecorView();
		pageViews.add(view);

		intent = new Intent();
		intent.setClass(GameManagerActivityGroup.this,
				GameManagerDownloadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		view = getLocalActivityManager().startActivity("1", intent)
				.getDecorView();
		pageViews.add(view);
	}

	// The download badge shows the download-activity list size minus 2, or 0 when downloads are
	// hidden; the update badge shows the size of the local update package list.
	protected void fillTextMsgs() {
		int downloadingNumber = DownStateData
				.getDownStateInterfaceListInDownloadActivity().size() - 2;

		if (ConfigUtil.isHideDownFunction()) {
			downloadingNumber = 0 ;
		}
		
		TextView  tvNumber = (TextView) findViewById(R.id.tvNumber);
		ViewUtil.fillNumberText(tvNumber, downloadingNumber);

		tvNumber = (TextView) findViewById(R.id.tvNumber_update);
		ViewUtil.fillNumberText(tvNumber, PackageInfoData
				.getLocalUpdatePackageInfoList().size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means the badges only update while this
		// screen is in front.
		if (this.mInentFilter != null && this.broadcastReceiver != null) {
			this.registerReceiver(this.broadcastReceiver, this.mInentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.mInentFilter != null && this.broadcastReceiver != null) {
			this.unregisterReceiver(this.broadcastReceiver);
		}
	}

	public void onClickBtnMyGame(View view) {
		showView(0);
	}

	public void onClickUpdateManager(View view) {
		showView(1);
	}

	public void onClickDownloadManager(View view) {
		showView(2);
	}

	// Needs setContentView first. The first radio button opens HomeActivityGroup through the
	// current BaseActivity; the second starts it with home_group_index 1.
	public void onClickBottomBtn() {
		rb1 = (RadioButton) findViewById(R.id.games_manager_radio_button0);
		rb2 = (RadioButton) findViewById(R.id.games_manager_radio_button1);
		rb1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.currentActivity.startCOActivity(HomeActivityGroup.class);
			}
		});
		rb2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.currentActivity ,
						HomeActivityGroup.class);
				intent.putExtra("home_group_index", 1);
				startActivity(intent);
			}
		});
	}

	// Must run after setContentView, because showView and changeTitleBtns use these fields.
	private void initViews() {
		btnMyGame = (Button) findViewById(R.id.btnMyGame);
		btnDownloadManager = (Button) findViewById(R.id.btnDownloadManager);
		btnUpdateManager = (Button) findViewById(R.id.btnUpdateManager);
		btnBack = (Button) findViewById(R.id.games_manager_group_btn_back);

		tapTitleBg = (LinearLayout) findViewById(R.id.games_plaza_top_title_bg);
		
		if(!PhoneUtil.isConnectionNet())
		{
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			btnBack.setVisibility(View.INVISIBLE);
		}
	}

	// Any tab but 0 becomes 0 when downloads are hidden.
	private void showView(int newIndex) {
		if (ConfigUtil.isHideDownFunction()) {
			if (newIndex != 0) {
				newIndex = 0;
			} 
		}
		changeTitleBtns(newIndex);
		
		int index = 0;
		// If the last created position is past the last destroyed one, the current page is taken
		// as one before it, otherwise one after it. For example, init 31 and destroyed 29 give 30.
		if (this.viewInitIndex > this.viewDisIndex) {
			index = this.viewInitIndex - 1;
		} else {
			index = this.viewInitIndex + 1;
		}
		// Each branch leaves the pager alone when index % 3 already matches the tab, and otherwise
		// moves one page. For example, index 30 with tab 1 gives 30 % 3 = 0, so it moves to 31.
		if (newIndex == 1) {
			if (index % 3 == 1) {

			} else if (index % 3 == 2) {
				this.viewPager.setCurrentItem(index - 1);
			} else {
				this.viewPager.setCurrentItem(index + 1);
			}
		} else if (newIndex == 0) {
			if (index % 3 == 0) {

			} else if (index % 3 == 1) {
				this.viewPager.setCurrentItem(index - 1);
			} else {
				this.viewPager.setCurrentItem(index + 1);
			}
		} else {
			if (index % 3 == 2) {

			} else if (index % 3 == 0) {
				this.viewPager.setCurrentItem(index - 1);
			} else {
				this.viewPager.setCurrentItem(index + 1);
			}
		}
	}

	/**
	 * 控制标题按钮的背景
	 */
	private void changeTitleBtns(int newIndex) {
		// Stores the selected tab, sets black text on its button and gray on the other two, and
		// picks the title background. An index outside 0 to 2 only updates viewIndex.
		viewIndex = newIndex ;
		int selectTextColor = getResources().getColor(R.color.black);
		int unSelectTextColor = getResources().getColor(R.color.gray);

		switch (viewIndex) {
		case 0:
			btnMyGame.setTextColor(selectTextColor);
			btnUpdateManager.setTextColor(unSelectTextColor);
			btnDownloadManager.setTextColor(unSelectTextColor);

			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg);

			break;
		case 1:

			btnMyGame.setTextColor(unSelectTextColor);
			btnUpdateManager.setTextColor(selectTextColor);
			btnDownloadManager.setTextColor(unSelectTextColor);

			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg_1);

			break;
		case 2:
			btnMyGame.setTextColor(unSelectTextColor);
			btnUpdateManager.setTextColor(unSelectTextColor);
			btnDownloadManager.setTextColor(selectTextColor);

			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg_2);

			break;
		}
	}

	public void onClickBackBtn(View view) {
			// Reopens HomeActivityGroup only when GamesPlazaActivityGroup.isActivity is false;
			// this screen finishes in both cases.
			if (!GamesPlazaActivityGroup.isActivity) {
				BaseActivity.currentActivity.startCOActivity(HomeActivityGroup.class);
			}
			this.finish();
	}

	// Serves the same three views at every position: position p shows views[p % size].
	class GuidePageAdapter extends PagerAdapter {
		// 界面列表
		public List<View> views;
		/**
		 * Holds the real page count; getCount does not use it.
		 */
		int mCount;

		public GuidePageAdapter(List<View> views) {
			this.views = views;
			this.mCount = views.size();
		}

		@Override
		public int getCount() {
			// A count of Integer.MAX_VALUE lets the pager scroll almost without end over the three
			// reused views.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Records only the position; the view is not removed from the pager.
			GameManagerActivityGroup.this.viewDisIndex = position;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Any exception from addView is discarded, including the one ViewGroup throws when the
			// shared view still has a parent, and the view is returned anyway.
			try {
				((ViewPager) container).addView(
						views.get(position % views.size()), 0);
			} catch (Exception e) {
			}
			GameManagerActivityGroup.this.viewInitIndex = position;
			// Returns the view itself, which isViewFromObject matches by identity.
			return views.get(position % views.size());
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// Maps the page to its title button by position % 3; for example, 32 % 3 = 2
			// highlights downloads.
			switch (position % 3) {
			case 1:
				GameManagerActivityGroup.this.changeTitleBtns(1);
				break;
			case 2:
				GameManagerActivityGroup.this.changeTitleBtns(2);
				break;
			default:
				GameManagerActivityGroup.this.changeTitleBtns(0);
				break;
			}
		}
	}
}
