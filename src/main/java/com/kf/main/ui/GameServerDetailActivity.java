/*
 * Shows one game entry as three swipeable pages: a details page filled after a background fetch, a
 * gift web page built from the game's app id, and a daily web page. onCreate takes the game from a
 * pending watch reminder (and removes that reminder) or from a serialized extra, builds the pages
 * and starts the fetch; getGameServerDetailFinished later swaps in the fetched copy and fills page
 * 0. The pager reports an effectively endless count and maps each position modulo 3 onto the three
 * views, starting near 300 so the user can swipe both ways. The title buttons and the page-change
 * listener translate between pager positions and tabs. A download broadcast keeps the bottom bar
 * and item button in step with the download state, and static fields ensure only the newest detail
 * screen stays open.
 */
package com.kf.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.GameServerDetailActivityListPlazaAdapter;
import com.kf.main.ui.adapter.GameServerDetailEveryDayListPlazaAdapter;
import com.kf.main.ui.adapter.GameServerDetailImageAdapter;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.DateUtil;
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开服信息详情界面
 *
 */
public class GameServerDetailActivity extends BaseActivity{
	private Button menuBtn_1;
	private Button menuBtn_2;
	private Button menuBtn_3;
	private LinearLayout tapTitleBg;
	private Button kf_item_btn;
	private TextView kf_item_version;
	
	/**
	 * Holds the R.id of the selected title button, menuBtn_1 to menuBtn_3; initViews and
	 * onPageSelected set it, and changeTitleBtns reads it to colour the tabs.
	 */
	private int viewIndex;
	
	private ImageView ivBottomBarIcon;
	
	private TextView tvBottomBarTitle;
	
	/**
	 * The live instance; onCreate finishes any earlier one before replacing it, and the alarm
	 * toast uses it as its Context.
	 */
	private static GameServerDetailActivity currentDetailActivity;
	
	/**
	 * Shared by every screen and outlives the activity: set in onCreate, replaced in
	 * getGameServerDetailFinished, read by refresh.
	 */
	public static GameServer currentGameServer;
	
	/*整个切卡的容器*/
	private ViewGroup main;
	/*每个切卡内容分别为:卡1、卡2、卡3*/
	private ArrayList<View> pageViews;
	
	private GameServerDetailImageAdapter mGalleryAdapter;
	
	private WebView wv;
	
	private WebView giftView;

	private ViewPager viewPager;

	/**
	 * Last position passed to instantiateItem; the title buttons compare it with viewDisIndex to
	 * work out the shown position.
	 */
	private int viewInitIndex;

	/**
	 * Last position passed to destroyItem; onCreate resets it to 0 so the first tab tap takes the
	 * viewInitIndex-1 branch.
	 */
	private int viewDisIndex;

	private int loadingToastShown;
	public static String fromActivityClassName = "";
	/* (non-Javadoc)
	 * @see com.kf.main.ui.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(currentDetailActivity!=null){
			currentDetailActivity.finish();
		}
		currentDetailActivity = this;
		
		// Offset added to the start position; 1 opens the gift page instead of the details page.
		int defPage = 0;
		
		debug("watchkey:"+getIntent().getIntExtra("watchkey", 0));
		
		// A missing extra yields key 0; a matching watched game is used and then removed from the
		// watch queue so the reminder is not handled twice.
		GameServer tempGameServer=GameServerData.getWatchGameServerByWatchKey(getIntent().getIntExtra("watchkey", 0));
		if(tempGameServer!=null){
			currentGameServer=tempGameServer;
			//设定后从队列去除
			GameServerData.unWatchGameServer(currentGameServer);
		}else if(getIntent().hasExtra("gameserver")){
			// A posted reminder has already left the list, and the feed may not be loaded, so its
			// notification carries the game.
			currentGameServer=(GameServer)getIntent().getSerializableExtra("gameserver");
		}
		
		// When neither source gives a game, the value still held in the static field from an
		// earlier screen is used; if that is null too, no layout is set at all.
		if(currentGameServer!=null){
			
			// Types 201 and 202 open one page further on and are then treated as TYPE_SOON, which
			// fillGamesInfoRowView shows in the standard list layout.
			if(currentGameServer.getType()==202||currentGameServer.getType()==201){
				defPage=1;
				currentGameServer.setType(GameServer.TYPE_SOON);
			}
			
			LayoutInflater inflater = getLayoutInflater();
			pageViews = new ArrayList<View>();
			// Pages 1 and 2 inflate the same layout separately, so each gets its own
			// gameDetailWebView instance.
			pageViews.add(inflater.inflate(R.layout.game_server_detail_detail, null));
			pageViews.add(inflater.inflate(R.layout.game_server_detail_everyday, null));
			pageViews.add(inflater.inflate(R.layout.game_server_detail_everyday, null));
			
			// 将要分页显示的View装入数组中  
			/*加载ViewPager*/  
			main = (ViewGroup) inflater.inflate(R.layout.game_server_detail, null);
			viewPager = (ViewPager) main.findViewById(R.id.guidePages);
			// The content view must be set before initViews, because initViews looks its buttons
			// up through the activity.
			setContentView(main);
			
			viewDisIndex = 0;
			// 设置ViewPager的适配器和监听器 
			initViews();
			initActivityActivity();
			initEveryDayActivity();
			viewPager.setAdapter(new GuidePageAdapter(pageViews));
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
			
			//如果开服信息设置了才显示前一页
			if(currentGameServer.getContServer()!=null && !currentGameServer.getContServer().equals("")){
				viewPager.setCurrentItem(defPage+300); //默认指向中间
			}else{
				viewPager.setCurrentItem(defPage+301); //默认指向中间
			}	
			
			// Page 0 shows a progress indicator until initDatas hides it and reveals the detail
			// content.
			pageViews.get(0).findViewById(R.id.clock_progress_id).setVisibility(View.VISIBLE);
			pageViews.get(0).findViewById(R.id.kf_detailedpage_view_id).setVisibility(View.GONE);			
			
			// These must be cached before fillDownStateGameServerDetail runs below, since it
			// writes to them.
			ivBottomBarIcon = (ImageView) pageViews.get(0).findViewById(R.id.ivBottomBarIcon);
			tvBottomBarTitle = (TextView) pageViews.get(0).findViewById(R.id.tvBottomBarTitle);
			
			// Starts loading the full detail for this game; page 0 keeps its progress indicator
			// until getGameServerDetailFinished runs initDatas.
			ThreadManager.getGameServerDetail(currentGameServer);

			// Each download broadcast redraws the item button and the bottom bar from the current
			// download state of the game.
			registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ViewUtil.fillDownStateButton(kf_item_btn, kf_item_version, currentGameServer);
					fillDownStateGameServerDetail();
		    		if(everyDayAdapter!=null && !isFingerDown()){
		    			everyDayAdapter.notifyDataSetChangedRresh();
		    		}
		    		if(activityAdapter!=null){
		    			isFingerDown();
		    		}
				}
			});
			
			fillDownStateGameServerDetail();
			FontUtil.fillFontToView(this, new int[]{R.id.menuBtn_1,R.id.menuBtn_2,R.id.menuBtn_3});
			
		}
	}
	
	private GameServerDetailEveryDayListPlazaAdapter everyDayAdapter;
	/**
	 * Sets up the daily page; loadingToastShown is reset so the loading toast shows again for this screen.
	 */
	private void initEveryDayActivity(){
		loadingToastShown = 0;
		wv = (WebView) pageViews.get(2).findViewById(R.id.gameDetailWebView);
		// Link taps stay inside this WebView by loading the URL here and returning true; only the
		// first intercepted link shows the centred loading toast.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (loadingToastShown == 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"                                                          " /* 在中间提示就需要加多些空格 */,
							2000);
					toast.setGravity(Gravity.CENTER, 0, 0);
					// The cast relies on the default toast view being a LinearLayout; the image
					// goes in at index 0 so it sits before the blank text.
					LinearLayout toastView = (LinearLayout) toast.getView();
					toastView.setBackgroundColor(Color.TRANSPARENT);
					ImageView imageCodeProject = new ImageView(getApplicationContext());
					imageCodeProject.setImageResource(R.drawable.loading_progress_bg_2);
					toastView.addView(imageCodeProject, 0);
					toast.show();
					loadingToastShown = 1;
				}
				view.loadUrl(url);
				return true;
			}
		});
		// JavaScript is needed by the loaded page; each later link is loaded through the client
		// above.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl("http://jy.portal.example/business/index.jx?cid=711120");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the daily page's history, then the gift page's, whichever
		// page is shown; only when neither can go back does the default handling run.
		boolean consume;
		if (keyCode == KeyEvent.KEYCODE_BACK && wv != null && wv.canGoBack()) { // 监听手机的返回键
			wv.goBack(); // goBack()表示返回WebView的上一页面
			consume = true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK && giftView != null && giftView.canGoBack()){
			giftView.goBack();
			consume = true;
		}else{
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	private GameServerDetailActivityListPlazaAdapter activityAdapter;
	
	private void initActivityActivity(){
		
		// The gift page is the second pager view; its link taps also stay in the WebView.
		giftView = (WebView) pageViews.get(1).findViewById(R.id.gameDetailWebView);
	
		giftView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		giftView.getSettings().setJavaScriptEnabled(true);
		// The URL ends in the game's app id, so each game opens its own gift page.
		giftView.loadUrl("http://gamesite.example/client/gift_" + currentGameServer.getAppId() + ".html");
	
	}

	private void initViews(){
		menuBtn_1 = (Button) findViewById(R.id.menuBtn_1);
		// The handlers assume the page created last lies one step beyond the shown one, on the
		// side away from the page destroyed last; index is that shown position.
		menuBtn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index;
				if(viewInitIndex>viewDisIndex){
					index = viewInitIndex-1;
				}else{
					index = viewInitIndex+1;
				}
				// Tab 1 is index % 3 == 0. Example: index 301 (remainder 1) moves to 300, index
				// 302 (remainder 2) moves on to 303, and index 300 does nothing.
				if(index % 3!=0){
					if(index % 3 ==1){
						viewPager.setCurrentItem(index-1);
					}else{
						viewPager.setCurrentItem(index+1);
					}				
				}
			}
		});
		menuBtn_2 = (Button) findViewById(R.id.menuBtn_2);
		menuBtn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index;
				if(viewInitIndex>viewDisIndex){
					index = viewInitIndex-1;
				}else{
					index = viewInitIndex+1;
				}
				// Tab 2 is remainder 1: from 300 it moves to 301, from 302 back to 301.
				if(index % 3!=1){
					if(index % 3 ==2){
						viewPager.setCurrentItem(index-1);
					}else{
						viewPager.setCurrentItem(index+1);
					}				
				}
			}
		});
		menuBtn_3 = (Button) findViewById(R.id.menuBtn_3);
		menuBtn_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index;
				if(viewInitIndex>viewDisIndex){
					index = viewInitIndex-1;
				}else{
					index = viewInitIndex+1;
				}
				// Tab 3 is remainder 2: from 300 it moves back to 299, from 301 on to 302.
				if(index % 3 !=2){
					if(index % 3 ==0){
						viewPager.setCurrentItem(index-1);
					}else{
						viewPager.setCurrentItem(index+1);
					}				
				}
			}
		});
		tapTitleBg = (LinearLayout) findViewById(R.id.games_detail_top_title_bg);
		// Marks tab 1 as selected before any page change reaches onPageSelected.
		viewIndex = R.id.menuBtn_1;
		changeTitleBtns();
	}
	/**
	 * The selected tab gets black text and its own background drawable; any other viewIndex value
	 * leaves the buttons unchanged.
	 */
	private void changeTitleBtns(){
		int selectTextColor = getResources().getColor(R.color.black);
		int unSelectTextColor = getResources().getColor(R.color.gray);
		switch (viewIndex) {
		case R.id.menuBtn_1:
			menuBtn_1.setTextColor(selectTextColor);
			menuBtn_2.setTextColor(unSelectTextColor);
			menuBtn_3.setTextColor(unSelectTextColor);
			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg);
			break;
		case R.id.menuBtn_2:
			menuBtn_1.setTextColor(unSelectTextColor);
			menuBtn_2.setTextColor(selectTextColor);
			menuBtn_3.setTextColor(unSelectTextColor);
			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg_1);
			break;
		case R.id.menuBtn_3:
			menuBtn_1.setTextColor(unSelectTextColor);
			menuBtn_2.setTextColor(unSelectTextColor);
			menuBtn_3.setTextColor(selectTextColor);
			tapTitleBg.setBackgroundResource(R.drawable.clock_button_bg_2);
			break;
		default:
			break;
		}
			
	}
		
	/**
	 * 根据该游戏的下载状态填充下方btn与描述信息
	 */
	protected void fillDownStateGameServerDetail(){
		// The bottom bar shows one of three cases: "run" if the game has a launch intent, else an
		// action taken from the stored download state, where no stored state counts as UNDOWN.
		if(currentGameServer!=null){
			int downStateResID = 0;
			int bottomBarTitleResID = 0;
			boolean isDownFunction = false;
			boolean isShowBottom = true;
			String packageName = currentGameServer.getPackageName();
			Intent packageNameIntent = PhoneUtil.getlaunchIntent(packageName);
			if(packageNameIntent != null){
				downStateResID = R.drawable.game_server_detail_bottom_ban_icon_run;
				bottomBarTitleResID = R.string.game_server_detail_bottom_bar_title_run;
			}else{
				DownState downState = DownStateData.getDownState(packageName);
				int downStateInt = DownStateData.UNDOWN;
				if(downState!=null){
					downStateInt = downState.getState();
				}
				switch (downStateInt) {
				case DownStateData.UNDOWN:
					downStateResID = R.drawable.game_server_detail_bottom_ban_icon_down;
					bottomBarTitleResID = R.string.operate_btn_title_pls_down;
					isDownFunction = true;
					break;
				case DownStateData.DOWNED:
					downStateResID = R.drawable.game_server_detail_bottom_ban_icon_install;
					bottomBarTitleResID = R.string.game_server_detail_bottom_bar_title_install;
					break;
				case DownStateData.DOWNING:
					// DOWNING, PAUSE and WAIT set no icon, so downStateResID stays 0 and the icon
					// background is cleared below.
					isShowBottom = false;
					bottomBarTitleResID = R.string.game_manager_down_group_title_dowing;
					isDownFunction = true;
					break;
				case DownStateData.PAUSE:
					isShowBottom = false;
					bottomBarTitleResID = R.string.operate_btn_title_pause;
					isDownFunction = true;
					break;
				case DownStateData.WAIT:
					isShowBottom = false;
					bottomBarTitleResID = R.string.operate_btn_title_pls_waiting;
					isDownFunction = true;
					break;
				default:
					downStateResID = R.drawable.game_server_detail_bottom_ban_icon_down;
					bottomBarTitleResID = R.string.operate_btn_title_pls_down;
					isDownFunction = true;
					break;
				}
			}
			// When download features are hidden by config, the bar is hidden and no text or icon
			// is set.
			if(ConfigUtil.isHideDownFunction()){
				pageViews.get(0).findViewById(R.id.llBottomBar).setVisibility(View.GONE);
				return;
			}
			// UNDOWN and unknown states change only the title and leave the icon as it was; "run"
			// and DOWNED set both. Every branch makes the bar visible.
			if(isShowBottom){
				if(isDownFunction){
					pageViews.get(0).findViewById(R.id.llBottomBar).setVisibility(View.VISIBLE);
					tvBottomBarTitle.setText(bottomBarTitleResID);
				}else{
					pageViews.get(0).findViewById(R.id.llBottomBar).setVisibility(View.VISIBLE);
					ivBottomBarIcon.setBackgroundResource(downStateResID);
					tvBottomBarTitle.setText(bottomBarTitleResID);
				}
			}else{
				pageViews.get(0).findViewById(R.id.llBottomBar).setVisibility(View.VISIBLE);
				ivBottomBarIcon.setBackgroundResource(downStateResID);
				tvBottomBarTitle.setText(bottomBarTitleResID);
			}
		}
	}
	
	/**
	 * 点击底部item栏
	 * @param view
	 */
	public void onClickBottomBar(View view){
		// Launches an installed game, installs a downloaded APK, or starts a download; DOWNING,
		// PAUSE and WAIT do nothing.
		if(currentGameServer!=null){
			// Stays -1 when no branch picks an event, for example DOWNING, PAUSE, WAIT or no
			// network, and is still passed to onEvent at the end.
			int umengStatisticsResId = -1;
			String packageName = currentGameServer.getPackageName();
			Intent packageNameIntent = PhoneUtil.getlaunchIntent(packageName);
			if(packageNameIntent != null){
				PhoneUtil.launchGame(packageName);
				
				// Events coming from the server list screen use the "kf" statistics strings; all
				// other origins use the "hd" ones.
				if(fromActivityClassName.contains(GamesServerListPlazaActivity.class.getSimpleName())){
					umengStatisticsResId = R.string.statistics_kf_detail_run;
				}else{
					umengStatisticsResId = R.string.statistics_hd_detail_run;
				}
			}else{
				DownState downState = DownStateData.getDownState(packageName);
				int downStateInt = DownStateData.UNDOWN;
				if(downState!=null){
					downStateInt = downState.getState();
				}else{
					downState = new DownState();
					downState.setPackageName(packageName);
				}
				switch (downStateInt) {
				default:
					// Covers UNDOWN and any unknown state. With no connection nothing happens; on
					// a non-Wi-Fi network a dialog with the game version must be confirmed first.
					boolean isNetConnection = PhoneUtil.isConnectionNet();
					if(isNetConnection){
						boolean isWifiConnected = PhoneUtil.isWifiConnected();
						if(!isWifiConnected){
							String title = String.format(ViewUtil.getStringByResID(R.string.download_setting_notwifi_is_down), currentGameServer.getVersion());
							// The download starts and its event is logged only on OK; the outer
							// onEvent call still receives -1 because break skips the assignment.
							ViewUtil.alert(title, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									int umengStatisticsResId;
									if(fromActivityClassName.contains(GamesServerListPlazaActivity.class.getSimpleName())){
										umengStatisticsResId = R.string.statistics_kf_detail_download;
									}else{
										umengStatisticsResId = R.string.statistics_hd_download;
									}
									DownHandler.startDown(currentGameServer);
									UMengUtils.onEvent(umengStatisticsResId);
								}
							}, null);
							break;
						}else{
							if(fromActivityClassName.contains(GamesServerListPlazaActivity.class.getSimpleName())){
								umengStatisticsResId = R.string.statistics_kf_detail_download;
							}else{
								umengStatisticsResId = R.string.statistics_hd_download;
							}
							// On Wi-Fi the download starts at once, and its event is logged by the
							// onEvent call at the end.
							DownHandler.startDown(currentGameServer);
						}
					}
					break;
				case DownStateData.DOWNED:
					if(fromActivityClassName.contains(GamesServerListPlazaActivity.class.getSimpleName())){
						umengStatisticsResId = R.string.statistics_kf_detail_install;
					}else{
						umengStatisticsResId = R.string.statistics_hd_intall;
					}
					// DOWNED is reached only when a stored state existed, so path and file name
					// come from that state.
					if(downState!=null){
						PhoneUtil.installAPK(downState.getPath()+File.separator+downState.getFileName());
					}
					break;
				case DownStateData.DOWNING:
					break;
				case DownStateData.PAUSE:
					break;
				case DownStateData.WAIT:
					break;
				}
			}
			UMengUtils.onEvent(umengStatisticsResId);
		}
	}
	
	/**
	 * 填充界面所需的数据
	 */
	private void initDatas(){
		// Fills page 0 from the fetched game and only then swaps the progress indicator for the
		// content; a null game leaves the indicator showing.
		if(currentGameServer!=null){
			fillGamesInfoRowView();
			fillGameServerRowView();
			TextView kf_gmapp_intro_id = (TextView)pageViews.get(0).findViewById(R.id.kf_gmapp_intro_id);
			kf_gmapp_intro_id.setText(currentGameServer.getContIntro());
			
			TextView tvContent = (TextView)pageViews.get(0).findViewById(R.id.tvContent);
			tvContent.setText(currentGameServer.getContact());
			
			// 截图的处理，需使用画廊
			fillImagesView();
			
			pageViews.get(0).findViewById(R.id.clock_progress_id).setVisibility(View.GONE);
			pageViews.get(0).findViewById(R.id.kf_detailedpage_view_id).setVisibility(View.VISIBLE);
			
			FontUtil.fillFontToView(new int[]{R.id.tvTableTitle1,R.id.tvTableTitle2,R.id.tvTableTitle3});
			
		}
	}

	/** 
	 * 填充截图画廊并选中中间一张
	 */
	private void fillImagesView() {
		// Skipped when the game has no screenshots, so the gallery keeps whatever it showed
		// before.
		if(currentGameServer!=null && (!ValueUtil.isListEmpty(currentGameServer.getContImgList()))){
			if(mGalleryAdapter==null){
				Gallery mGallery = (Gallery) pageViews.get(0).findViewById(R.id.fx_appgm_sreenshot_gallery_id);
				GameServerDetailImageAdapter mGalleryAdapter = new GameServerDetailImageAdapter(currentGameServer.getContImgList());
				mGallery.setAdapter(mGalleryAdapter);
			}else{
				mGalleryAdapter.notifyDataSetChanged(currentGameServer.getContImgList());
			}
			int imageCount = currentGameServer.getContImgList().size();
			// Selects the middle image: 5 images give (5+1)/2-1 = 2, the third; 4 give 5/2-1 = 1,
			// the second; 1 gives 0.
			int index = (imageCount+1)/2-1;
			Gallery mGallery = (Gallery) pageViews.get(0).findViewById(R.id.fx_appgm_sreenshot_gallery_id);
			mGallery.setSelection(index);
		}
	}
	
	/**
	 * 填充首页开服信息
	 */
	private void fillGameServerRowView(){
		// The row is shown only when both the opening time and the server name are non-empty.
		View convertView = findViewById(R.id.viewGamesTimeRow);
		if(!TextUtils.isEmpty(currentGameServer.getKfTime()) && !TextUtils.isEmpty(currentGameServer.getKfServer())){
			convertView.setVisibility(View.VISIBLE);
			TextView kf_item_name = (TextView) convertView.findViewById(R.id.kf_server_info_id);
			TextView kf_item_time = (TextView) convertView.findViewById(R.id.kf_time_title_id);
			Button kf_setring_btn_id = (Button) convertView.findViewById(R.id.kf_setring_btn_id);
			
			kf_item_time.setText(String.format(getString(R.string.kf_time_tag)+":%s", currentGameServer.getKfTime()));
			kf_item_name.setText(String.format("%s:%s", "新服名称", currentGameServer.getKfServer()));
			
			int resId=-1;
			int contentResid=-1;
			
			// The same GameServer object carries both alarm kinds, so the watch type must be set
			// before isMyWatchGameServer to ask about the server-opening alarm.
			currentGameServer.setWatchType(GameServer.WATCH_TYPE_SERVER);
			boolean isWatch = GameServerData.isMyWatchGameServer(currentGameServer);
			
			// The alarm button is live only while the opening time lies ahead and GameServerData
			// returns a non-null alarm entry for the package; otherwise it shows "ended" and is
			// made unclickable.
			if(!DateUtil.isBygone(currentGameServer.getKfTime())&& null!=GameServerData.getGameServerListByPackageNameIsAlarm(currentGameServer.getPackageName())){
				if(isWatch){				
					resId = R.drawable.botton_for_cancelclock;
					contentResid = R.string.operate_btn_title_un_ring;
					kf_setring_btn_id.setClickable(true);
				}else{
					resId = R.drawable.button_for_setclock;
					kf_setring_btn_id.setClickable(true);
					contentResid = R.string.operate_btn_title_want_ring;
				}
			}else{
				resId = R.drawable.button_time_passed;
			 	contentResid = R.string.operate_btn_title_end;
			 	kf_setring_btn_id.setClickable(false);
			}
			if(resId>0)
				kf_setring_btn_id.setBackgroundResource(resId);
			if(contentResid>0)
				kf_setring_btn_id.setText(contentResid);
			FontUtil.fillFontToView(kf_setring_btn_id);
			kf_setring_btn_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// The tap checks the time again, so a tap after the opening time has passed
					// changes nothing. Otherwise it flips the current watch state and redraws the
					// button to match.
					if(!DateUtil.isBygone(currentGameServer.getKfTime())){
						
						currentGameServer.setWatchType(GameServer.WATCH_TYPE_SERVER);
						boolean isWatch = GameServerData.isMyWatchGameServer(currentGameServer);
						//关注后置反一下
						isWatch = !isWatch;
						debug("点击开服信息后关注为"+isWatch);
						int resId;
						int contentResid;
						if(isWatch){
							GameServerData.addMyWatchGameServer(currentGameServer);
							resId = R.drawable.botton_for_cancelclock;
							contentResid = R.string.operate_btn_title_un_ring;
							Toast.makeText(currentDetailActivity, R.string.kftimepassed_msg_success, 2000).show();
						}else{
							resId = R.drawable.button_for_setclock;
							GameServerData.unWatchGameServer(currentGameServer);
							contentResid = R.string.operate_btn_title_want_ring;
						}
						
						view.setBackgroundResource(resId);
						((Button) view).setText(contentResid);
					}
				}
			});
		}else{
			convertView.setVisibility(View.GONE);
		}
	}
	
	/**填充首页活动信息
	 */
	private void fillGameActivityRowView(){
		// Same pattern as the server row, but keyed on activity name, server and time; an expired
		// activity shows "ended" whatever the watch state.
		View convertView = findViewById(R.id.viewGamesActivityRow);
		if(!TextUtils.isEmpty(currentGameServer.getActServer()) && !TextUtils.isEmpty(currentGameServer.getActName())){
			convertView.setVisibility(View.VISIBLE);
			TextView mKf_time_title_For_Act = (TextView) convertView.findViewById(R.id.kf_time_title_id);
			TextView mkf_server_info_For_Act = (TextView) convertView.findViewById(R.id.kf_server_info_id);
			TextView mkf_name_info_For_Act = (TextView) convertView.findViewById(R.id.kf_name_title_id);
			mKf_time_title_For_Act.setText(String.format(getString(R.string.act_time_tag)+":%s", currentGameServer.getActTime()));
			mkf_server_info_For_Act.setText(currentGameServer.getActServer());
			mkf_name_info_For_Act.setText(currentGameServer.getActName());
			mkf_name_info_For_Act.setVisibility(View.VISIBLE);
			Button kf_setring_btn_id = (Button) convertView.findViewById(R.id.kf_setring_btn_id);
			FontUtil.fillFontToView(kf_setring_btn_id);
			
			int resId=-1;
			int contentResid=-1;
			
			// Switches the shared object to the activity alarm before checking whether it is
			// watched.
			currentGameServer.setWatchType(GameServer.WATCH_TYPE_ACTIVITY);
			boolean isWatch = GameServerData.isMyWatchGameServer(currentGameServer);
			
			if(DateUtil.isBygone(currentGameServer.getActTime())){
				resId = R.drawable.button_time_passed;
				contentResid = R.string.operate_btn_title_end;
				kf_setring_btn_id.setClickable(false);
			}else if(isWatch){
				resId = R.drawable.botton_for_cancelclock;
				contentResid = R.string.operate_btn_title_un_ring;
				kf_setring_btn_id.setClickable(true);
			}else{
				resId = R.drawable.button_for_setclock;
				contentResid = R.string.operate_btn_title_want_ring;
				kf_setring_btn_id.setClickable(true);
			}
			if(resId>0)
				kf_setring_btn_id.setBackgroundResource(resId);
			if(contentResid>0)
				kf_setring_btn_id.setText(contentResid);
			
			kf_setring_btn_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					if(!DateUtil.isBygone(currentGameServer.getActTime())){
						
						currentGameServer.setWatchType(GameServer.WATCH_TYPE_ACTIVITY);
						boolean isWatch = GameServerData.isMyWatchGameServer(currentGameServer);
						//关注后置反一下
						isWatch = !isWatch;
						debug("点击活动后关注为"+isWatch);
						int resId;
						int contentResid;
						// Only adding a watch is logged, with the kf or hd event chosen by the
						// screen this one was opened from.
						if(isWatch){
							int umengStatisticsResId;
							if(fromActivityClassName.contains(GamesServerListPlazaActivity.class.getSimpleName())){
								umengStatisticsResId = R.string.statistics_kf_detail_alarm;
							}else{
								umengStatisticsResId = R.string.statistics_hd_detail_alarm;
							}
							UMengUtils.onEvent(umengStatisticsResId);
							GameServerData.addMyWatchGameServer(currentGameServer);
							resId = R.drawable.botton_for_cancelclock;
							contentResid = R.string.operate_btn_title_un_ring;
						}else{
							resId = R.drawable.button_for_setclock;
							GameServerData.unWatchGameServer(currentGameServer);
							contentResid = R.string.operate_btn_title_want_ring;
						}
						
						((Button)view).setText(contentResid);
						view.setBackgroundResource(resId);
				}
			 }
		    });
		}else{
			convertView.setVisibility(View.GONE);
		}
	}
	
	
	/**填充游戏基本信息
	 */
	private void fillGamesInfoRowView(){
		// Also stores kf_item_btn and kf_item_version in fields, which the download broadcast
		// receiver later redraws.
		View viewGamesServerRow = findViewById(R.id.viewGamesServerRow);
		AsynImageView kf_item_icon = (AsynImageView) viewGamesServerRow.findViewById(R.id.kf_pic_icon_id_s);
		TextView kf_item_toptime = (TextView) viewGamesServerRow.findViewById(R.id.kf_item_toptime_id_s);
		TextView kf_item_bottomtime = (TextView) viewGamesServerRow.findViewById(R.id.kf_item_bottomtime_id_s);
		TextView kf_item_name = (TextView) viewGamesServerRow.findViewById(R.id.kf_item_name_id_s);
		TextView kf_item_time = (TextView) viewGamesServerRow.findViewById(R.id.kf_item_time_id_s);
		TextView kf_item_type = (TextView) viewGamesServerRow.findViewById(R.id.kf_item_type_id_s);
		kf_item_version = (TextView) viewGamesServerRow.findViewById(R.id.kf_item_version_id_s);
		kf_item_btn = (Button) viewGamesServerRow.findViewById(R.id.kf_item_btn_id_s);
		
		int type = currentGameServer.getType();
		// The four list types show one time line, an optional icon, name with type, operator and
		// version; other types show only the name and clear the operator text.
		if(type == GameServer.TYPE_HOT || type == GameServer.TYPE_SOON || type == GameServer.TYPE_TODAY || type == GameServer.TYPE_RECOM){
			
			kf_item_time.setVisibility(View.VISIBLE);
			kf_item_time.setText(String.format("%s", currentGameServer.getContTime()));
			if(!TextUtils.isEmpty(currentGameServer.getContIcon())){
				kf_item_icon.setVisibility(View.VISIBLE);
				kf_item_icon.setImageUrl(ValueUtil.getString(R.string.base_http)+currentGameServer.getContIcon());
			}else{
				kf_item_icon.setVisibility(View.GONE);
			}
			kf_item_toptime.setVisibility(View.GONE);
			kf_item_bottomtime.setVisibility(View.GONE);
			kf_item_name.setText(String.format("%s   %s:%s", currentGameServer.getContName(),
					ValueUtil.getString(R.string.kf_type_tag), currentGameServer.getContType()));
			kf_item_type.setText(String.format("%s:%s", ValueUtil.getString(R.string.kf_opteraor_tag),
					currentGameServer.getContCO()));
			kf_item_version.setText(currentGameServer.getVersion());
		}else{
			// Type 201 keeps the single time line and icon; any other type hides the icon and
			// splits the time on spaces.
			if(type == 201){
				kf_item_time.setVisibility(View.VISIBLE);
				kf_item_time.setText(String.format("%s", currentGameServer.getContTime()));
				if(!TextUtils.isEmpty(currentGameServer.getContIcon())){
					kf_item_icon.setVisibility(View.VISIBLE);
					kf_item_icon.setImageUrl(ValueUtil.getString(R.string.base_http)+currentGameServer.getContIcon());
				}else{
					kf_item_icon.setVisibility(View.GONE);
				}
			}else{
				kf_item_icon.setVisibility(View.GONE);
				kf_item_time.setVisibility(View.GONE);
				kf_item_toptime.setVisibility(View.VISIBLE);
				kf_item_bottomtime.setVisibility(View.VISIBLE);
				String[] times = currentGameServer.getContTime().split(" ");
				// Only a value with exactly one space, such as "day time", fills the top and
				// bottom lines; with any other count both lines keep their old text.
				if(times!=null && times.length==2){
					kf_item_toptime.setText(times[0]);
					kf_item_bottomtime.setText(times[1]);
				}
			}
			kf_item_name.setText(String.format("%s", currentGameServer.getContName()));
			kf_item_type.setText("");
		}
			
		ViewUtil.fillDownStateButton(kf_item_btn, kf_item_version, currentGameServer);
	}
	
	/**获取游戏详情
	 * 页面初始化基本信息
	 */
	public void getGameServerDetailFinished(){
		// Replaces the static game with the copy GameServerData holds from the fetch; initDatas
		// does nothing if that copy is null.
		currentGameServer = GameServerData.getTempGameServer();
		initDatas();
	}

	/**
	 * 点击返回键
	 * 
	 * @param view
	 */
	@Override
	public void onClickBackBtn(View view){
		 // When GamesPlazaActivityGroup.isActivity is false, the home activity group is started
		 // before this screen finishes.
		 if(!GamesPlazaActivityGroup.isActivity){
			 currentActivity.startCOActivity(HomeActivityGroup.class);
		 }
		 finish();
	}
	
	/**
	 * 底部点击其他区域不会有任何响应
	 * @param view
	 */
	public void onClickBottomText(View view){
		
	}
	
	/**
	 * 刷新数据
	 */
	public void refresh() {
		// Runs the same detail fetch onCreate starts, for whatever game the static field holds
		// now.
		ThreadManager.getGameServerDetail(GameServerDetailActivity.currentGameServer);
	}

	/**
	 * Turns any position into one of the three views by position % size, so one set of views is
	 * reused for every position.
	 */
	class GuidePageAdapter extends PagerAdapter{
	    //界面列表  
	    public List<View> views;  
	    int mCount;
	    public GuidePageAdapter(List<View> views){
	    	  this.views = views;  
	    	  mCount = views.size();
	    }
		@Override
		public int getCount() {
			// An effectively endless count lets the user keep swiping in either direction from the
			// start near 300.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The view is never removed; only the position is recorded for the title buttons, so
			// each view stays attached once added.
			viewDisIndex = position;
	    }
		@Override
		public Object instantiateItem(View container, int position) {
			// Adding a view that is still attached from another position makes addView throw; the
			// exception is ignored and that same view is returned.
			try{
				((ViewPager) container).addView(views.get(position % views.size()), 0); 
			}catch(Exception e){
			}
			viewInitIndex = position;  
	        return views.get(position % views.size());  
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores any it receives.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void finishUpdate(View container) {
		}
	}

	/**	 页面切换监听,切换时更新顶部标题按钮   */  
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {  
	    @Override  
	    public void onPageScrollStateChanged(int arg0) {
	    }
	    @Override  
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }        
	    @Override  
	    public void onPageSelected(int index) {    
	    	// Maps the position to a tab and logs a page event. Example: 301 % 3 = 1 selects
	    	// menuBtn_2 and logs the activity-page event; 300 or 303 give remainder 0, the details
	    	// tab.
	    	switch (index % 3) {
			case 1:
				viewIndex = R.id.menuBtn_2;
				UMengUtils.onEvent(R.string.statistics_qie_game_detail_activity_clock);
				break;
			case 2:
				viewIndex = R.id.menuBtn_3;
				UMengUtils.onEvent(R.string.statistics_qie_game_detail_everyday_clock);
				break;
			default:
				viewIndex = R.id.menuBtn_1;
				UMengUtils.onEvent(R.string.statistics_qie_game_detail_detail);
				break;
			}
	    	changeTitleBtns();
	    } 
	}  
}
