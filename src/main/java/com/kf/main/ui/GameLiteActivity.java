/*
 * Shows a two-page swipeable screen: a grid of games and a list of running packages with a memory
 * gauge. viewLocalGames builds the grid and the running list and wires the long-press popup and
 * the end-running button. A broadcast from the download handler refreshes both lists and calls
 * getMemory, which sets newProNum. A self-rescheduling runnable then steps the static oldProNum
 * toward newProNum every 10 ms and draws it on one of three progress bars. mPop and
 * LiteGameAdapter.isRefresh are shared between the long-press handler, refresh, touch handling and
 * the popup's own buttons.
 */
package com.kf.main.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.handler.DownHandler;
import com.kf.main.handler.NetStateHandler;
import com.kf.main.thread.ThreadManager;
import com.kf.main.ui.adapter.LiteGameAdapter;
import com.kf.main.ui.adapter.LiteRunningAdapter;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class GameLiteActivity extends BaseActivity {

	private ViewGroup main;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private TextView topText;
	private ImageView imageView_1;
	private ImageView imageView_2;
	private LiteGameAdapter adapter;
	private View longClickView;
	/**
	 * Static and written from two threads: first by a local lookup in initPopWindow, then possibly
	 * by the background fetch. The detail button reads whatever the field holds when it is tapped.
	 */
	private static GameServer longClickGs;
	/**
	 * At most one popup is kept here. Touches on the pager or activity, the refresh button and a
	 * new long press all dismiss it and set the field to null.
	 */
	PopupWindow mPop;
	private Button refBt;
	private Button closeBt;
	private Handler mHandler;
	private Button homeBt;
	private ProgressBar pbd;
	private ProgressBar pbd_1;
	private ProgressBar pbd_2;
	private LiteRunningAdapter runningAdapter;
	/**
	 * Set by the end-running button and cleared by rePro once the bar reaches 0.
	 */
	private boolean isDraining;
	
	/**
	 * Built as a field initializer, so it posts to the looper of the thread that creates the
	 * activity.
	 */
	Handler handlerPro = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any previously recorded current activity is finished before this one sets itself up.
		if(currentActivity!=null){
			currentActivity.finish();
		}
		super.onCreate(savedInstanceState);
		setLiteIsRuning(1);
		// The popup flag starts cleared, because no popup exists yet.
		LiteGameAdapter.isRefresh=0;
		BaseActivity.isFrist=1;
		
		//实例化LayoutInfalter
		LayoutInflater inflater = getLayoutInflater();
		
		
		// Index 0 is the game grid and index 1 is the running list. GuidePageAdapter and
		// onPageSelected both map pager positions onto these two pages by remainder, so the count
		// must stay 2.
		pageViews = new ArrayList<View>();

		//将要分页显示的View装入数组中
		
		pageViews.add(inflater.inflate(R.layout.games_lite_layout_installed,null));
		pageViews.add(inflater.inflate(R.layout.games_lite_layout_run,null));
		
		//加载ViewPager
		main = (ViewGroup)inflater.inflate(R.layout.games_lite_layout, null);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// An open popup is closed and dropped. isRefresh goes back to 0 after initPopWindow
				// set it to 1.
				if(mPop!=null){
					mPop.dismiss();
					mPop = null;
					LiteGameAdapter.isRefresh=0;
				}
				
				return false;
			}
		});
		
		setContentView(main);
		
		topText = ((TextView)findViewById(R.id.lite_top_text));
		imageView_1 = (ImageView) findViewById(R.id.lite_page_1);
		imageView_2 = (ImageView) findViewById(R.id.lite_page_2);
		
		//视图适配器
		viewPager.setAdapter(new GuidePageAdapter());
		//页面监听
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// With an effectively endless page count, starting at 200 leaves room to swipe left too.
		// 200 % 2 = 0, so the game grid shows first.
		viewPager.setCurrentItem(200);
		PackageInfoData.relRecomList();
		viewLocalGames();
		
		
		refLite();
		closeLite();
		toHomeActivity();
		// The message content is ignored; any message starts the network-state setup and the two
		// list loads. Delaying it by 300 ms lets the first layout run first.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				NetStateHandler.init();
				ThreadManager.getAllGameServerAndActivityList();
				ThreadManager.getAllPackageInfoList();
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 300);
		
		// While isFingerDown() reports true, the lists are not touched, but getMemory still runs.
		// An empty local list rebuilds the whole grid through viewLocalGames instead of only
		// notifying the adapter.
		registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				debug("我接受到了");
				if (adapter != null) {
					if(!isFingerDown()){
						if(PackageInfoData.getLocalPackageInfoList().size()==0){
							viewLocalGames();
						}else{
							
							adapter.notifyDataSetChangedRresh();
							debug("刷新");
						}
					}
					
				}
				
				if (runningAdapter != null&&!isFingerDown()) {
					runningAdapter.notifyDataSetChangedRresh();
				}	
				getMemory();
			}
		});
		// Because oldProNum and newProNum are static, a new instance starts the gauge from where
		// the last one stopped. The gauge then climbs toward the last known newProNum until the
		// first broadcast calls getMemory.
		isDraining=false;
		handlerPro.post(runnable);
	}
	
	//刷新
	public void refLite(){
		// Refresh dismisses any popup, shows an image-only toast, reloads the recommended list and
		// rebuilds both pages.
		refBt = (Button)findViewById(R.id.games_lite_cont_ref);
		refBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPop!=null&&mPop.isShowing()){
					mPop.dismiss();
					mPop = null;
				}
				
				// The blank text only gives the toast a body. The loading image is inserted at
				// index 0.
				Toast toast =  Toast.makeText(getApplicationContext(), "                                   ", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				LinearLayout toastView = (LinearLayout) toast.getView();
				toastView.setBackgroundColor(Color.TRANSPARENT);
				ImageView imageCodeProject = new ImageView(getApplicationContext());
				imageCodeProject.setImageResource(R.drawable.loading_progress_bg_1);
				toastView.addView(imageCodeProject, 0);
				toast.show();
				PackageInfoData.relRecomList();
				viewLocalGames();
				PackageInfoData.isRunning=1;
			}
		});
	}
	
	//关闭
	public void closeLite(){
		closeBt = (Button)findViewById(R.id.games_lite_cont_close);
		closeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameLiteActivity.this.finish();
			}
		});
	}
	
	// 点击图标跳转首页
	public void toHomeActivity(){
		// The icon opens WelcomeActivity and finishes this screen.
		homeBt = (Button) findViewById(R.id.games_lite_cont_icon);
		homeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCOActivity(WelcomeActivity.class);
				GameLiteActivity.this.finish();
			}
		});
	}
	
	//显示本地游戏
	public void viewLocalGames(){
		// Each call builds a new adapter for each grid and sets the listeners again, so earlier
		// adapters are dropped.
		List<PackageInfo> packageInfoList = PackageInfoData.getLocalPackageInfoList();
		List<PackageInfo> packageInfoLists = new ArrayList<PackageInfo>();
		// When the local list is empty, a load is requested and the list is read again straight
		// away. If it is still empty, the grid holds only the special entries and the recommended
		// games.
		if(packageInfoList.size()==0){
			ThreadManager.getAllPackageInfoList();
			packageInfoList = PackageInfoData.getLocalPackageInfoList();
		}
		// Order of the combined list: the "gameManager" entry first, then recommended games, then
		// local games that are not recommended, then "addGames" last when online and downloads are
		// not hidden.
		packageInfoLists.add(new PackageInfo("gameManager"));
		
		// Example: recommended "a.b" and "c" give "a.b c ". A local "a.b" finds " a.b " in " a.b c
		// " and is skipped, while a local "a" finds no " a " and is added.
		String recomPackageName="";
		for (PackageInfo pi : PackageInfoData.getRecomDataList()) {
			packageInfoLists.add(pi);
			recomPackageName=recomPackageName+pi.getPackageName()+" ";
		}
		for (PackageInfo pi : packageInfoList) {
			// A local package is skipped when its whole name is one of those names. This keeps
			// recommended games from appearing twice.
			if((" "+recomPackageName).indexOf(" "+pi.getPackageName()+" ")<0){
				packageInfoLists.add(pi);
			}
		}
		if(PhoneUtil.isConnectionNet()&&!ConfigUtil.isHideDownFunction()){
			packageInfoLists.add(new PackageInfo("addGames"));
		}
		
		
		GridView lvMyGameList = (GridView)pageViews.get(0).findViewById(R.id.games_lite_cont_grid);
		adapter = new LiteGameAdapter(packageInfoLists);
		lvMyGameList.setAdapter(adapter);
		
		lvMyGameList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				if(mPop != null&&mPop.isShowing()){
					mPop.dismiss();
					mPop = null;
				}
				// The pressed cell is kept in a field so the popup's dismiss listener can stop its
				// shake.
				longClickView = view;
				Animation animation = AnimationUtils.loadAnimation(GameLiteActivity.currentActivity, R.anim.shake);
				longClickView.startAnimation(animation);
				// Any cell can shake, but only image cells open the popup. For other views false
				// is returned, so the long press is not consumed.
				if(view instanceof ImageView  || view instanceof AsynImageView){
					return initPopWindow(view);
				}
				return false;
			}
		});
		// Hides the loading spinner and shows the grid, looked up through currentActivity rather
		// than through pageViews.
		if(packageInfoLists.size()>0&&GameLiteActivity.currentActivity.findViewById(R.id.games_lite_cont_grid)!=null){
			GameLiteActivity.currentActivity.findViewById(R.id.clock_progress_id).setVisibility(View.GONE);
			GameLiteActivity.currentActivity.findViewById(R.id.games_lite_cont_grid).setVisibility(View.VISIBLE);
		}
		//第二视图
		final ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		pbd = (ProgressBar) pageViews.get(1).findViewById(R.id.progressBar1);
		pbd_1 = (ProgressBar) pageViews.get(1).findViewById(R.id.progressBar1_1);
		pbd_2 = (ProgressBar) pageViews.get(1).findViewById(R.id.progressBar1_2);
		
		GridView lvMyGameList1 = (GridView)pageViews.get(1).findViewById(R.id.games_lite_cont_grid);
		Button runningBtn = (Button) pageViews.get(1).findViewById(R.id.btnLiteEndRunning);
		runningBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The running list is read again at click time, so it reflects processes at that
				// moment rather than what the adapter shows.
				for (PackageInfo pi : PackageInfoData.getLocalRunPackageInfoList(am)) {
					// isDraining becomes true only if at least one process is killed. It makes rePro
					// drain the bars to 0 before climbing back.
					isDraining=true;
					am.killBackgroundProcesses(pi.getPackageName());
				}
				UMengUtils.onEvent(R.string.statistics_qie_game_lite_memory_clean_all);
			}
		});
		// A snapshot of running packages; later updates come only through
		// notifyDataSetChangedRresh in the broadcast receiver.
		runningAdapter = new LiteRunningAdapter(PackageInfoData.getLocalRunPackageInfoList(am));
		lvMyGameList1.setAdapter(runningAdapter);
		
		//第一个视图显示
		if(packageInfoList.size()!=0){
			pageViews.get(0).findViewById(R.id.games_lite_cont_grid).setVisibility(View.VISIBLE);			
		}
		
	
	}
	
	/**
	 * Computes used memory as a percentage and stores it in newProNum for rePro to animate toward.
	 */
	public void getMemory(){
		//获得总内存
		String memInfoPath = "/proc/meminfo";
		long memTotalSize = 0;
		
		try {
			FileReader localFileReader = new FileReader(memInfoPath);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			String str = localBufferedReader.readLine();
			localBufferedReader.close();
			// The first line of /proc/meminfo holds the total in kB. For example, "MemTotal:
			// 2048000 kB" splits on whitespace to "2048000", which times 1024 gives 2,097,152,000
			// bytes.
			memTotalSize = Long.valueOf(str.split("\\s+")[1])*1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//获得剩余内存
		final ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;
		
		// Used memory: total minus available.
		String usedMemStr = Formatter.formatFileSize(this, (memTotalSize - memSize));
		String totalMemStr = Formatter.formatFileSize(this, memTotalSize);

		TextView tvMemroy_1 = (TextView) pageViews.get(1).findViewById(R.id.lite_running_memroy_1);
		TextView tvMemroy_2 = (TextView) pageViews.get(1).findViewById(R.id.lite_running_memroy_2);
		tvMemroy_1.setText("已用内存:"+usedMemStr);
		// Integer math truncates. With 2,097,152,000 total and 524,288,000 available, used is
		// 1,572,864,000, which gives 75%, and newProNum becomes 75.
		tvMemroy_2.setText("内存占用:"+(memTotalSize-memSize)*100/memTotalSize+"%");
		newProNum = (int) ((memTotalSize-memSize)*100/memTotalSize);
	}
	
	/**
	 * Each tick moves oldProNum one point. When isDraining is set it counts down to 0 and then clears
	 * isDraining. Otherwise it moves toward newProNum and stops when they are equal. At 10 ms per tick,
	 * 0 to 75 takes about 750 ms.
	 */
	private void rePro(){
		// The bar is chosen from oldProNum before this tick's step: above 80 pbd_2, 51 to 80
		// pbd_1, otherwise pbd. All three always get the same progress, so switching bars shows no
		// jump.
		if(oldProNum>80){
			pbd.setVisibility(View.GONE);
			pbd_1.setVisibility(View.GONE);
			pbd_2.setVisibility(View.VISIBLE);
		}else if(oldProNum>50){
			pbd.setVisibility(View.GONE);
			pbd_1.setVisibility(View.VISIBLE);
			pbd_2.setVisibility(View.GONE);
		}else{
			pbd.setVisibility(View.VISIBLE);
			pbd_1.setVisibility(View.GONE);
			pbd_2.setVisibility(View.GONE);
		}
		
		// Progress is written before the decrement, so the last value drawn while draining is 1.
		// At 0 the flag clears, and the next tick climbs again, drawing 0 first.
		if(isDraining ){
			if(oldProNum>0){
				pbd.setProgress(oldProNum);
				pbd_1.setProgress(oldProNum);
				pbd_2.setProgress(oldProNum);
				oldProNum--;
			}else{
				isDraining=false;
			}
			
		}else{
			// When the two values are equal nothing is written, but the runnable keeps calling
			// rePro every tick.
			if(oldProNum<newProNum){
				pbd.setProgress(oldProNum);
				pbd_1.setProgress(oldProNum);
				pbd_2.setProgress(oldProNum);
				oldProNum++;
			}else if(oldProNum>newProNum){
				pbd.setProgress(oldProNum);
				pbd_1.setProgress(oldProNum);
				pbd_2.setProgress(oldProNum);
				oldProNum--;
			}
		}
		
	}
	
	/**
	 * Shared by all instances and kept after the activity is destroyed.
	 */
	private static int newProNum=0;
	private static int oldProNum=0;
	
	
	// 每10毫秒推进一次内存进度条
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			rePro();
			// The runnable reschedules itself, so the loop keeps going after a single post until
			// onDestroy removes it.
			handlerPro.postDelayed(runnable, 10);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without removing the callback, the self-posting loop would keep updating the bars of a
		// destroyed screen.
		handlerPro.removeCallbacks(runnable);
	}

	
	/**
	 * The near-endless count combined with the remainder in instantiateItem lets the two pages
	 * repeat in both directions.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object)   
		{   
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View view, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The same page view is returned for many positions. Adding it again while it already
			// has a parent throws, and the throw is swallowed so the attached view is reused.
			try{
				((ViewPager) container).addView(pageViews.get(position % pageViews.size()), 0);
			}catch(Exception e){
				
			}
			
			// Returns the page view itself, which is what isViewFromObject compares by identity.
			return pageViews.get(position % pageViews.size());
		}



		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}



		@Override
		public Parcelable saveState() {
			return null;
		}



		@Override
		public void startUpdate(View container) {
		}



		@Override
		public void finishUpdate(View container) {
		}

	}
	
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// Even positions are the game grid; odd positions are the running page, which also
			// shows topText. Only a move to the grid logs an event.
			switch(position%2){
			
			case 1:
				imageView_1.setBackgroundResource(R.drawable.games_lite_pop_page);
				imageView_2.setBackgroundResource(R.drawable.games_lite_pop_page_focused);
				topText.setVisibility(View.VISIBLE);
				break;
			case 0:
				imageView_1.setBackgroundResource(R.drawable.games_lite_pop_page_focused);
				imageView_2.setBackgroundResource(R.drawable.games_lite_pop_page);
				topText.setVisibility(View.INVISIBLE);
				UMengUtils.onEvent(R.string.statistics_qie_game_detail_detail);
				break;
			default:
				break;
			}
			
		}
		
	}
	

	/**
	 * Sets the popup flag, which stays 1 until a touch dismisses the popup. The cell's tag must be
	 * a PackageInfo; its package name drives the server lookup, download state and launch intent.
	 */
	private boolean initPopWindow(final View view){
		LiteGameAdapter.isRefresh=1;
		
		int[] location = new int[2];
		view.getLocationInWindow(location);

		final PackageInfo packageInfo = (PackageInfo) view.getTag();
		longClickGs = GameServerData.getGameServerListByPackageName(packageInfo.getPackageName());
		if(longClickGs==null){
			// Fetched off the UI thread, which may not use the network.
			new Thread() {
				@Override
				public void run() {
					try {
						longClickGs=GameServerData.getGameServerListByPackageNameFromServer(packageInfo.getPackageName());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		}
		
		if(packageInfo == null || packageInfo.getPackageName() == null || packageInfo.getPackageName().equals("")){
			return false;
		}
		
		final DownState ds = DownStateData.getDownState(packageInfo.getPackageName());
		
		int site = 0; //0上  1下  2左 3右下
		
		WindowManager winManager = (WindowManager)getSystemService(WINDOW_SERVICE);

		// Placement example: width 720 and x 560 leave 160 px, which is under 200; height 1280 and
		// y 800 is below 640. Together they give site 3, bottom-right.
		if(winManager.getDefaultDisplay().getWidth()-location[0] < 200 && winManager.getDefaultDisplay().getHeight()/2 < location[1]){
			site = 3;
		}else if(winManager.getDefaultDisplay().getWidth()-location[0] < 200){
			site = 2;
		}else if(winManager.getDefaultDisplay().getHeight()/2 < location[1]){
			site = 1;
		}
		
		
		
		// The old popup is always cleared here, so the block below always builds a new one.
		if(mPop!=null){
			if(mPop.isShowing()){
				mPop.dismiss();
			}
			mPop = null;
		}
		
		if(mPop==null){
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.games_lite_layout_popwindow, null, false);  //pop窗口里的内容布局
			
			switch(site){
			case 0://上
				contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.VISIBLE);
				break;
			case 1://下
				contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.GONE);
				contentView.setBackgroundResource(R.drawable.games_lite_pop_bg_bottom_left);
				break;
				
			case 2://左
				contentView.setBackgroundResource(R.drawable.games_lite_pop_bg_right);
				contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.VISIBLE);
				break;
				
			case 3://右下角
				contentView.findViewById(R.id.pop_top_hidden).setVisibility(View.GONE);
				contentView.setBackgroundResource(R.drawable.games_lite_pop_bg_bottom_right);
				break;
			}
			
			
			ImageView detailImage = (ImageView) contentView.findViewById(R.id.pop_detail);
			
			detailImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewUtil.goToGamerServerDetailActivity(longClickGs);
					mPop.dismiss();
				}
			});
			
			final Intent packageNameIntent = PhoneUtil.getlaunchIntent(packageInfo.getPackageName());
			
			ImageView deleteImage = (ImageView) contentView.findViewById(R.id.pop_delete);
			
			
			// The icon is picked from the download state and launch intent captured now.
			// Downloaded means install, no launch intent means download, otherwise uninstall.
			if(ds!=null&&ds.getState() == DownStateData.DOWNED){
				deleteImage.setBackgroundResource(R.drawable.games_lite_pop_install);
			}else if(packageNameIntent == null){
				deleteImage.setBackgroundResource(R.drawable.games_lite_pop_down);
			}
			
			deleteImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the download branch uses this server entry, looked up locally at tap
					// time.
					GameServer gameServer = GameServerData.getGameServerListByPackageName(packageInfo.getPackageName());
					
					if(ds!=null&&ds.getState() == DownStateData.DOWNED){
						PhoneUtil.installAPK(ds.getPath() + File.separator
								+ ds.getFileName());
					}else if(packageNameIntent != null){
						Uri packageURI = Uri.parse("package:" + packageInfo.getPackageName());
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
						GameLiteActivity.currentActivity.startActivity(uninstallIntent);
						
					}else{
						if(ConfigUtil.isHideDownFunction()){
							ViewUtil.goToGamerServerDetailActivity(gameServer);
						}else{
							DownHandler.startDown(gameServer);
							UMengUtils.onEvent(R.string.statistics_qie_game_lite_download);
						}
					}
					mPop.dismiss();
				}
			});
			
			//创建窗口
			mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,  
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.games_lite_pop_bg_box));
			//设置pop窗口点击其他窗口能够消失  
			mPop.setOutsideTouchable(true);
			mPop.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Stops the shake started on the pressed cell when the popup closes.
					longClickView.clearAnimation();
				}
			});
			
			mPop.setContentView(contentView);
			
		}
		// Offsets by site: 0 at (0,-10), 1 at (0,-120), 2 at (-100,-10), 3 at (-100,-120). They
		// pull the popup up over lower-half cells and left near the right edge.
		switch(site){
		case 0:
			mPop.showAsDropDown(view,0,-10);
			break;
		case 1:
			mPop.showAsDropDown(view,0,-120);
			break;
		case 2:
			mPop.showAsDropDown(view,-100,-10);
			break;
		case 3:
			mPop.showAsDropDown(view,-100,-120);
			break;
				
		
		}
		
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not taken by child views close the popup and clear the popup flag.
		if(mPop!=null&&mPop.isShowing()){
			mPop.dismiss();
			mPop = null;
			LiteGameAdapter.isRefresh=0;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes to the foreground, one analytics event is logged.
		UMengUtils.onEvent(R.string.statistics_qie_game_lite);
	}
	
	
}
