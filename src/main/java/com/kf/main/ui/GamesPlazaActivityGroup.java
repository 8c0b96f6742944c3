/*
 * Hosts three child activities started through LocalActivityManager and shows their decor views as
 * the pages of a looping ViewPager, where the pager position modulo 3 picks the page. Top tab
 * buttons and page swipes both update the tab highlight. Page selection also records the current
 * page in a static index, which rushPageViews and the refresh menu item use to reach the matching
 * child activity through its window context. A broadcast receiver, registered between onResume and
 * onPause, refreshes the download badge and the current page's list. Long-pressing an image in the
 * recommended list opens a popup that shows details, or installs, uninstalls or downloads the
 * game.
 */
package com.kf.main.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.handler.DownHandler;
import com.kf.main.receiver.InstallAndUnInstallReceiver;
import com.kf.main.ui.adapter.LiteGameAdapter;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏广场
 */
public class GamesPlazaActivityGroup extends ActivityGroup {
	/**
	 * Tab buttons that share topBtnsClickListener; changeTitleBtns colors the selected one black
	 * and the other two gray.
	 */
	Button mButton_For_TabRing, mButton_For_TabHall, mButton_For_TabAttention;
	/**
	 * Created at the end of onCreate; any message it receives hides the gold notice that onResume
	 * showed.
	 */
	private Handler mHandler;
	/**
	 * Popup from the latest long press; it is replaced each time a new one is built and dismissed
	 * by its own buttons.
	 */
	PopupWindow mPop;
	private LinearLayout tapTitleBg;

	private ViewGroup main;
	private ViewPager viewPager;
	/**
	 * View id of the last highlighted tab button, not a pager position.
	 */
	private int viewIndex;
	/**
	 * Decor views in page order 0 recommendation, 1 my games, 2 server list; the adapter reuses
	 * them for every pager position through position % 3.
	 */
	private static ArrayList<View> pageViews;
	// 各页的Activity取自LocalActivityManager返回的Window（页面View的Context不是Activity）
	private static ArrayList<Window> pageWindows;
	// 最近销毁的viewPager页index
	private int viewDisIndex;
	// 最近实例化的viewPager页index
	private int viewInitIndex;

	private BroadcastReceiver broadcastReceiver = null;
	private InstallAndUnInstallReceiver installAndUnInstallReceiver = new InstallAndUnInstallReceiver();
	// 通知栏新消息提示
	TextView tvNumber;
	private IntentFilter mInentFilter;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isActivity;
	// 当前活动ActivityGroup页面Id
	// 0:推荐 1:我的游戏 2:联运游戏
	private static int currentActivityIndex;
	/**
	 * Set in onCreate to the running instance.
	 */
	public static GamesPlazaActivityGroup gamesPlazaActivityGroup;

	/**
	 * When it is 1 at onResume, the gold notice is shown once for two seconds and the flag is
	 * reset to 0.
	 */
	public static int isgold = 0;
	TextView goldInfo;

	private static Button userLogin;

	/**
	 * Game server of the last long-pressed package; the popup's detail button reads it, and a
	 * background thread may assign it later.
	 */
	private static GameServer longClickGs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		GamesPlazaActivityGroup.isActivity = true;

		LayoutInflater mInflater = getLayoutInflater();

		/*******************************************************************/
		// This code is a viewpager part.
		initPageViews(pageViews);
		// The child windows are started just before this, so pageViews is already filled when the
		// adapter is created below.
		main = (ViewGroup) mInflater.inflate(R.layout.games_plaza_group, null);
		viewPager = (ViewPager) main.findViewById(R.id.vaBase_games_group);
		setContentView(main);
		// The adapter reports Integer.MAX_VALUE pages, so swiping in either direction keeps
		// cycling through the three views.
		viewPager.setAdapter(new GuidePageAdapter(pageViews));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// 记录ActivityGroup
		gamesPlazaActivityGroup = this;

		initViews();

		tvNumber = (TextView) findViewById(R.id.tvNumber);

		// This receiver is registered in onResume and unregistered in onPause, so badge and list
		// updates happen only while the group is in the foreground.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 填充下载数量
				fillTextNumber();
				// 重绘GridView
				rushPageViews();
			}
		};
		// Only broadcasts with this action reach the receiver.
		mInentFilter = new IntentFilter("com.kf.main.handler.downhandler");

		// 填充下载数量
		fillTextNumber();
		// 通过Extra跳转到Index
		int gamesGroupViewIndex = getIntent().getIntExtra("gamesGroupViewIndex", -1);
		// The extra defaults to -1, so with no extra the pager starts at 29, and 29 % 3 = 2 is the
		// server list; an extra of 0 gives 30 (recommendation) and 1 gives 31 (my games). Starting
		// near 30 leaves positions to the left for swiping backwards.
		viewPager.setCurrentItem(gamesGroupViewIndex + 30);

		// 监听实时安装和卸载包反馈
		InstallAndUnInstallReceiver.registerReceiver(this);

		// 为游戏联运准备，继续被抓取条数
		GamesServerListPlazaActivity.getLvGamesServerList().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the last row is visible when the scroll state changes, serverCount is
				// raised to the next step of 30, 50, 70 or 100; for example 45 becomes 50, and
				// from 100 upwards it stays unchanged. This listener only changes the count.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// 分页递增抓取条数
					if (GameServerData.serverCount < 30) {
						GameServerData.serverCount = 30;
					} else if (GameServerData.serverCount < 50) {
						GameServerData.serverCount = 50;
					} else if (GameServerData.serverCount < 70) {
						GameServerData.serverCount = 70;
					} else if (GameServerData.serverCount < 100) {
						GameServerData.serverCount = 100;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 游戏推荐类表长按
		GameRecomSubActivity.getLvRecomGameList().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A popup that is still showing is closed before a new one is considered.
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
					mPop = null;
				}
				boolean isPop = false;
				Log.d("2222", "12133aaaaaaaa");
				// Only image views get a popup; returning false leaves the long press unconsumed.
				if (view instanceof ImageView || view instanceof AsynImageView) {
					Log.d("11111", "12133aaaaaaaa");
					isPop = initPopWindow(view);
				}
				return isPop;
			}
		});
		// 黄金信息
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The notice is hidden whatever the message contains.
				goldInfo.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * 刷新对应的listView
	 */
	public static void rushPageViews() {
		// The page list order must stay 0 recommendation, 1 game manager, 2 server list. Each
		// page window's context is cast to the child activity started for that slot.
		if (currentActivityIndex == 0) {
			// 为游戏推荐活动重绘GridView
			GameRecomSubActivity gameRecomSubActivity = (GameRecomSubActivity) pageWindows.get(0).getContext();
			// Only the page recorded as current is redrawn.
			gameRecomSubActivity.getAllPackageInfoListFinfished();
		} else if (currentActivityIndex == 1) {
			// 为游戏管理重绘GridView
			GameManagerMyGameActivity gameManagerMyGameActivity = (GameManagerMyGameActivity) pageWindows.get(1).getContext();
			gameManagerMyGameActivity.getAllPackageInfoListFinfished();
		} else if (currentActivityIndex == 2) {
			// 游戏联运重绘ListView
			GamesServerListPlazaActivity gamesServerListPlazaActivity = (GamesServerListPlazaActivity) pageWindows.get(2).getContext();
			gamesServerListPlazaActivity.getAllGameServerAndActivityListFinished();
		}
	}

	/**
	 * Starts the three child activities and stores each window and its decor view at the same
	 * index, so pageWindows.get(i) and pageViews.get(i) always describe one page. The id strings
	 * passed to startActivity only name each child in the manager; list order alone decides the
	 * page index.
	 */
	private void initPageViews(List<View> pageViews) {
		GamesPlazaActivityGroup.pageViews = new ArrayList<View>();
		pageWindows = new ArrayList<Window>();
		// 游戏推荐
		Intent recomIntent = new Intent();
		recomIntent.setClass(GamesPlazaActivityGroup.this, GameRecomSubActivity.class);
		recomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pageWindows.add(getLocalActivityManager().startActivity("0", recomIntent));
		GamesPlazaActivityGroup.pageViews.add(pageWindows.get(0).getDecorView());

		// 游戏管理
		Intent myGameIntent = new Intent();
		myGameIntent.setClass(GamesPlazaActivityGroup.this, GameManagerMyGameActivity.class);
		myGameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pageWindows.add(getLocalActivityManager().startActivity("2", myGameIntent));
		GamesPlazaActivityGroup.pageViews.add(pageWindows.get(1).getDecorView());

		// 游戏联运
		Intent serverListIntent = new Intent();
		serverListIntent.setClass(GamesPlazaActivityGroup.this, GamesServerListPlazaActivity.class);
		serverListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pageWindows.add(getLocalActivityManager().startActivity("1", serverListIntent));
		GamesPlazaActivityGroup.pageViews.add(pageWindows.get(2).getDecorView());
	}

	/**
	 * @方法目标:填充通知栏下载数
	 */
	protected void fillTextNumber() {
		// tvNumber is looked up in onCreate after initViews, and the receiver can also call this
		// method. The count is the download list size minus 2, forced to 0 when downloads are
		// hidden, plus the update count; for example 5 downloads and 3 updates show 6. Counts
		// above 99 show "99+", and counts of 0 or less hide the badge.
		if (tvNumber != null) {
			int number = DownStateData.getDownStateInterfaceListInDownloadActivity().size();
			number -= 2;

			if (ConfigUtil.isHideDownFunction()) {
				number = 0;
			}

			number += PackageInfoData.getLocalUpdatePackageInfoList().size();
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

		// Paired with the unregister in onPause, so the receiver is never registered twice.
		registerReceiver(broadcastReceiver, mInentFilter);

		if (isgold == 1) {
			goldInfo.setVisibility(View.VISIBLE);
			isgold = 0;
			// The notice is hidden after 2000 ms through mHandler.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			goldInfo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Must run after setContentView, because every view here comes from the group's layout; the
	 * ring tab is highlighted first.
	 */
	private void initViews() {

		/* Initial buttons */
		mButton_For_TabRing = (Button) findViewById(R.id.ring_tap_ring_id);
		mButton_For_TabRing.setOnClickListener(topBtnsClickListener);

		mButton_For_TabHall = (Button) findViewById(R.id.ring_tap_hall_id);
		mButton_For_TabHall.setOnClickListener(topBtnsClickListener);

		mButton_For_TabAttention = (Button) findViewById(R.id.ring_tap_attention_id);
		mButton_For_TabAttention.setOnClickListener(topBtnsClickListener);

		tapTitleBg = (LinearLayout) findViewById(R.id.games_plaza_top_title_bg);

		// Label The First tap as default which is ring.
		viewIndex = R.id.ring_tap_ring_id;
		showView(viewIndex);

		// 已登录进入用户中心，否则登录
		userLogin = (Button) findViewById(R.id.tvTopUserLogin);
		userLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user counts as logged in when appUser exists and its state is above 0.
				boolean logged = BaseActivity.appUser != null && BaseActivity.appUser.getState() > 0;
				startActivity(new Intent(GamesPlazaActivityGroup.this, logged ? UserCenterActivity.class : LoginActivity.class));
			}
		});

		goldInfo = (TextView) findViewById(R.id.games_plaza_group_gold);
		goldInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the gold notice hides it at once.
				v.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Estimates the current position as the neighbour of the most recently instantiated page, one
	 * step back toward the most recently destroyed one; for example, init 31 and destroyed 28 give
	 * 30. Each tab then moves at most one page to the neighbour whose remainder matches it:
	 * attention has remainder 1, ring 0, hall 2. From 30, attention goes to 31, ring stays, and
	 * hall goes to 29.
	 */
	private View.OnClickListener topBtnsClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			showView(v.getId());
			int index = 0;
			if (viewInitIndex > viewDisIndex) {
				index = viewInitIndex - 1;
			} else {
				index = viewInitIndex + 1;
			}
			Log.d(index + "", "12133aaaaaa");
			if (v.getId() == R.id.ring_tap_attention_id) {
				if (index % 3 == 1) {

				} else if (index % 3 == 2) {
					viewPager.setCurrentItem(index - 1);
				} else {
					viewPager.setCurrentItem(index + 1);
				}
			} else if (v.getId() == R.id.ring_tap_ring_id) {
				if (index % 3 == 0) {

				} else if (index % 3 == 1) {
					viewPager.setCurrentItem(index - 1);
				} else {
					viewPager.setCurrentItem(index + 1);
				}
			} else {
				if (index % 3 == 2) {

				} else if (index % 3 == 0) {
					viewPager.setCurrentItem(index - 1);
				} else {
					viewPager.setCurrentItem(index + 1);
				}
			}

		}
	};

	/**
	 * Opens the game manager on its download page (viewIndex 2) if any download is running, paused
	 * or finished; otherwise it opens the update page (1) if updates exist, and with no extra when
	 * there are neither.
	 */
	public void onClickBtnGameManager(View view) {
		// 跳转到游戏管理
		Intent intent = new Intent(GamesPlazaActivityGroup.this, GameManagerActivityGroup.class);
		if (DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNING).size() > 0 || DownStateData.getDownStateListByOrderAndState(DownStateData.PAUSE).size() > 0
				|| DownStateData.getDownStateListByOrderAndState(DownStateData.DOWNED).size() > 0) {
			// 切换到下载窗口页
			intent.putExtra("viewIndex", 2);
		} else if (PackageInfoData.getLocalUpdatePackageInfoList().size() > 0) {
			// 切换到升级窗口
			intent.putExtra("viewIndex", 1);
		}

		// 跳转
		startActivity(intent);
	}

	/**
	 * Records the id and restyles the three buttons and the title background; an unknown id
	 * changes viewIndex but leaves the visuals as they are.
	 */
	private void changeTitleBtns(int index) {
		viewIndex = index;
		int selectTextColor = getResources().getColor(R.color.black);
		int unSelectTextColor = getResources().getColor(R.color.gray);
		switch (viewIndex) {
		case R.id.ring_tap_hall_id:
			mButton_For_TabHall.setTextColor(selectTextColor);
			mButton_For_TabAttention.setTextColor(unSelectTextColor);
			mButton_For_TabRing.setTextColor(unSelectTextColor);

			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg);

			break;
		case R.id.ring_tap_ring_id:
			mButton_For_TabHall.setTextColor(unSelectTextColor);
			mButton_For_TabAttention.setTextColor(unSelectTextColor);
			mButton_For_TabRing.setTextColor(selectTextColor);

			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg_1);
			break;
		case R.id.ring_tap_attention_id:
			mButton_For_TabHall.setTextColor(unSelectTextColor);
			mButton_For_TabAttention.setTextColor(selectTextColor);
			mButton_For_TabRing.setTextColor(unSelectTextColor);

			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg_2);
			break;
		default:
			break;
		}
	}

	/**
	 * Only delegates to changeTitleBtns; the pager is moved separately by the callers.
	 */
	private void showView(int index) {
		changeTitleBtns(index);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared first, so repeated calls never add duplicate items.
		menu.clear();
		menu.add(0, BaseActivity.MENU_ABOUT, 0, R.string.about);
		menu.add(0, BaseActivity.MENU_FLUSH, 1, R.string.flush);
		menu.add(0, BaseActivity.MENU_QUIT, 2, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh calls refresh() on the child activity of the current page; every other item goes
		// to ViewUtil.selectMenuItem, and the method always reports the item as handled.
		super.onOptionsItemSelected(item);

		// 刷新
		if (item.getItemId() == BaseActivity.MENU_FLUSH) {
			if (currentActivityIndex == 0) {
				// 游戏推荐界面刷新
				GameRecomSubActivity gameRecomSubActivity = (GameRecomSubActivity) pageWindows.get(0).getContext();
				gameRecomSubActivity.refresh();
			} else if (currentActivityIndex == 1) {
				// 游戏管理界面刷新
				GameManagerMyGameActivity gameManagerMyGameActivity = (GameManagerMyGameActivity) pageWindows.get(1).getContext();
				gameManagerMyGameActivity.refresh();
			} else if (currentActivityIndex == 2) {
				// 联运平台
				GamesServerListPlazaActivity gamesServerListPlazaActivity = (GamesServerListPlazaActivity) pageWindows.get(2).getContext();
				gamesServerListPlazaActivity.refresh();
			}
		} else {
			ViewUtil.selectMenuItem(item.getItemId());
		}

		return true;
	}

	/**
	 * Backs the looping pager: three shared views serve every position through position %
	 * views.size().
	 */
	class GuidePageAdapter extends PagerAdapter {

		int mCount;
		public List<View> views;

		public GuidePageAdapter(List<View> views) {
			this.views = views;
			this.mCount = views.size();
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The view stays attached, and only the position is recorded for the tab click
			// estimate.
			GamesPlazaActivityGroup.this.viewDisIndex = position;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each view is shared by many positions, so it may already have a parent, and addView
			// then throws IllegalStateException; the catch still lets the method return that view.
			try {
				((ViewPager) container).addView(views.get(position % views.size()), 0);
			} catch (Exception e) {

			}
			// Read together with viewDisIndex by topBtnsClickListener.
			GamesPlazaActivityGroup.this.viewInitIndex = position;
			return views.get(position % views.size());
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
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

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Remainder 1 is the game manager page, 2 the server list and 0 the recommendation
			// page. currentActivityIndex changes only when the page's window has the expected
			// activity type.
			switch (position % 3) {

			case 1:
				// The tab highlight follows the remainder even when the window type check below
				// fails.
				changeTitleBtns(R.id.ring_tap_attention_id);
				if (pageWindows.get(position % 3).getContext() instanceof GameManagerMyGameActivity) {
					currentActivityIndex = 1;
				}
				break;
			case 2:
				changeTitleBtns(R.id.ring_tap_hall_id);
				if (pageWindows.get(position % 3).getContext() instanceof GamesServerListPlazaActivity) {
					currentActivityIndex = 2;
				}
				break;
			default:
				changeTitleBtns(R.id.ring_tap_ring_id);
				if (pageWindows.get(position % 3).getContext() instanceof GameRecomSubActivity) {
					currentActivityIndex = 0;
				}
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Paired with the registration in onCreate.
		GamesPlazaActivityGroup.isActivity = false;
		// 不监听实时安装和卸载包反馈
		InstallAndUnInstallReceiver.unregisterReceiver(this);
	}

	/**
	 * Builds and shows the popup anchored at the long-pressed view and returns whether it was
	 * shown. The placement comes from the view's position in the window: 3 when it is within 200
	 * px of the right edge and below the middle, 2 near the right edge only, 1 in the lower half
	 * only, and 0 otherwise. For example, on a 480x800 screen a view at (400, 500) gives 480 - 400
	 * = 80 < 200 and 400 < 500, so site 3.
	 */
	private boolean initPopWindow(final View view) {

		LiteGameAdapter.isRefresh = 1;

		int site = 0;
		int[] location = new int[2];
		boolean isPop = false;
		view.getLocationInWindow(location);

		// The adapter is expected to store the item's PackageInfo as the view tag.
		final PackageInfo packageInfo = (PackageInfo) view.getTag();

		longClickGs = GameServerData.getGameServerListByPackageName(packageInfo.getPackageName());
		// When no server entry is found locally, it is fetched from the server off the UI thread,
		// which may not use the network. Until it arrives, or if that call throws, longClickGs
		// stays null.
		if (longClickGs == null) {
			// 本地没有时从服务器获取GameServer
			new Thread() {
				@Override
				public void run() {
					try {
						longClickGs = GameServerData.getGameServerListByPackageNameFromServer(packageInfo.getPackageName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		// A popup is built only for a non-empty package name; otherwise the method returns false.
		if (packageInfo != null && packageInfo.getPackageName() != null && !packageInfo.getPackageName().equals("")) {

			// 检测是否在下载管理中
			final DownState ds = DownStateData.getDownState(packageInfo.getPackageName());

			if (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
					- location[0] < 200
					&& ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getHeight() / 2 < location[1]) {
				site = 3;
			} else if (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getWidth()
					- location[0] < 200) {
				site = 2;
			} else if (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getHeight() / 2 < location[1]) {
				site = 1;
			} else {
				site = 0;
			}
			// 初始化PopWindow对象
			if (mPop != null) {
				if (mPop.isShowing()) {
					mPop.dismiss();
				}
				mPop = null;
			}
			if (mPop == null) {
				View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.games_lite_layout_popwindow, null, false);

				// The placement picks the arrow background and whether the top spacer is shown.
				switch (site) {
				case 1:
					contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.GONE);
					contentView.setBackgroundResource(R.drawable.games_lite_pop_bg_bottom_left);
					break;
				case 2:
					contentView.setBackgroundResource(R.drawable.games_lite_pop_bg_right);
					contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.VISIBLE);
					break;
				case 3:
					contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.GONE);
					contentView.setBackgroundResource(R.drawable.games_lite_pop_bg_bottom_right);
					break;
				default:
					contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.VISIBLE);
					break;
				}

				// 获取服务器详细
				ImageView detailImage = (ImageView) contentView.findViewById(R.id.pop_detail);
				detailImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ViewUtil.goToGamerServerDetailActivity(longClickGs);

						mPop.dismiss();
					}
				});

				// A null launch intent is treated as the package not being installed.
				final Intent packageNameIntent = PhoneUtil.getlaunchIntent(packageInfo.getPackageName());

				// 删除
				ImageView deleteImage = (ImageView) contentView.findViewById(R.id.pop_delete);
				// The icon follows the same order as the click action below: a downloaded file
				// shows install, an uninstalled game shows download, and otherwise the layout's
				// default image stays.
				if (ds != null && ds.getState() == DownStateData.DOWNED) {
					// 安装
					deleteImage.setBackgroundResource(R.drawable.games_lite_pop_install);
				} else if (packageNameIntent == null) {
					// 下载
					deleteImage.setBackgroundResource(R.drawable.games_lite_pop_down);
				}

				deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ds and packageNameIntent were captured when the popup was built, so
						// state changes while it is open are not seen. A downloaded APK is
						// installed from its path and file name; an installed package opens the
						// system uninstall screen through a package: URI; with downloads hidden
						// the details page opens; otherwise the download starts and an event is
						// logged.
						GameServer gameServer=GameServerData.getGameServerListByPackageName(packageInfo.getPackageName());
						if (ds != null && ds.getState() == DownStateData.DOWNED) {
							// 安装
							PhoneUtil.installAPK(ds.getPath() + File.separator + ds.getFileName());
						} else if (packageNameIntent != null) {
							// 卸载
							Uri packageURI = Uri.parse("package:" + packageInfo.getPackageName());
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
							BaseActivity.currentActivity.startActivity(uninstallIntent);
						} else if (ConfigUtil.isHideDownFunction()) {
							ViewUtil.goToGamerServerDetailActivity(gameServer);
						} else {
							// 下载
							DownHandler.startDown(gameServer);
							UMengUtils.onEvent(R.string.statistics_qie_game_lite_download);
						}

						mPop.dismiss();

					}
				});

				// boolean focusable 控制window是否获取焦点
				mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

				mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.games_lite_pop_bg_box));

				// 触摸几点即隐藏
				mPop.setOutsideTouchable(true);

				// 设置显示的界面View
				mPop.setContentView(contentView);
			}
			// 打开菜单
			switch (site) {
			// Offsets pull the popup up 120 px for views in the lower half and left 100 px for
			// views near the right edge.
			case 1:
				mPop.showAsDropDown(view, 0, -120);
				break;
			case 2:
				mPop.showAsDropDown(view, -100, -10);
				break;
			case 3:
				mPop.showAsDropDown(view, -100, -120);
				break;
			default:
				mPop.showAsDropDown(view, 0, -10);
				break;
			}
			isPop = true;
		} else {

			isPop = false;
		}

		// The caller returns this value from onItemLongClick, so true consumes the long press.
		return isPop;
	}
	
}
