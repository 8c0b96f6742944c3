/*
 * Base screen that other screens extend. In onCreate and onResume it stores itself in the static
 * currentActivity and reports page timing to the analytics agent. It also registers a connectivity
 * receiver, which onDestroy unregisters. Static fields such as appUser, serverResult,
 * net_connection_id and liteIsRuning hold state shared by all screens, and the first onCreate
 * creates the objects. A subclass can add one receiver through registerCOBroadcast; onPause
 * unregisters it and onResume registers it again. handlerError turns ClientMessage codes into
 * messages, and showProgressDialog and hideProgressDialog work as a pair through isLoading.
 */
package com.kf.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kf.main.R;
import com.kf.main.domain.AppUser;
import com.kf.main.domain.ServerResult;
import com.kf.main.receiver.ConnectionChangeReceiver;
import com.kf.main.thread.ClientMessage;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.log.COLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class BaseActivity extends Activity{
    /**
     * Menu item ids. onOptionsItemSelected passes the chosen id on to ViewUtil.selectMenuItem.
     */
    public static final int MENU_ABOUT = 0;
    public static final int MENU_FLUSH = 1;
    public static final int MENU_QUIT  = 2;
    // 当前活动的activity
    public static BaseActivity currentActivity;
    // 是否是第一次启动
    public static int isFrist = 0;
    // 用户信息
    public static AppUser appUser;
    // 响应信息
    public static ServerResult serverResult;
    // 网络状态标志
    public static int net_connection_id;
    public static boolean isRunningAbout = true;
    
    /**
     * The offline button of the network-error dialog reads this value and skips its offline
     * handling when it equals 1.
     */
    private static int liteIsRuning;
    
    private volatile boolean isFingerDown;// 保存屏幕是否被按下
    
    /**
     * Filter for the optional receiver set by registerCOBroadcast. onResume and onPause act on
     * that receiver only when both it and broadcastReceiver are non-null.
     */
    private IntentFilter mInentFilter;
    private BroadcastReceiver broadcastReceiver = null;
    // Whether broadcastReceiver is registered now, so onResume does not register it twice
    private boolean isCOBroadcastRegistered;
    /**
     * Connectivity receiver made in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver netReceiver = null;
    
    private ProgressDialog progressDialog;
    /**
     * True while a progress dialog is shown or after loading() is called. showProgressDialog does
     * nothing while it is set, and only hideProgressDialog clears it.
     */
    private volatile boolean isLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so subclasses must call
        // super.onCreate before they set their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 记录当前活动的activity 
        currentActivity = this;
        // The name falls back to the class name when the title is empty or equals the app name, so
        // the log line still identifies the screen.
        String curActTitle = (String) getTitle();
        if (TextUtils.isEmpty(curActTitle) || getString(R.string.app_name).equals(curActTitle)) {
            curActTitle = this.getClass().getSimpleName();
        }
        COLog.d("onCreateActivity = " + curActTitle);
        //设置调试模式,日志
        MobclickAgent.setDebugMode(true);
        //错误收集    
        MobclickAgent.onError(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        MobclickAgent.updateOnlineConfig(this);
        
        // 记录屏幕是否按下
        isFingerDown = false;
        
        // The first screen created makes the shared user and result objects, and later screens
        // keep using them.
        if(appUser == null)
            appUser = new AppUser();
        if(serverResult == null)
            serverResult = new ServerResult();
        
        //加入注册BroadcastReceiver
        registerReceiver();
    }
    
    /**
     * Each onCreate makes its own ConnectionChangeReceiver for connectivity changes and keeps it
     * in netReceiver until onDestroy.
     */
    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");   
         
        netReceiver = new ConnectionChangeReceiver(); 
        
        this.registerReceiver(netReceiver, filter);
    }
    
    private void unRegisterReceiver()
    {
        this.unregisterReceiver(netReceiver);
    }
    
    /**
	 * 当调用开始时
	 */
    @Override
    protected void onResume() {
    	super.onResume();
    	//记录当前活动的activity 
        currentActivity = this;
        // 按照页面统计 ---统计开始
        MobclickAgent.onResume(this);
        // This only re-registers a receiver given to registerCOBroadcast and dropped in onPause;
        // one registered since (in onCreate, say) is not registered again.
        if(mInentFilter != null && broadcastReceiver != null && !isCOBroadcastRegistered){
            this.registerReceiver(this.broadcastReceiver, mInentFilter);
            isCOBroadcastRegistered = true;
        }
    }

	/**
	 * 当调用暂停时
	 */
    @Override
    protected void onPause() {
    	super.onPause();
    	// 按照页面统计吧 --统计结束
        MobclickAgent.onPause(this);
        // This unregister pairs with the register in onResume, so the receiver hears broadcasts
        // only while this screen is in the foreground.
        if(mInentFilter != null && broadcastReceiver != null){
            this.unregisterReceiver(this.broadcastReceiver);
            isCOBroadcastRegistered = false;
        }
    }

	/**
	 * 当调用销毁时
	 */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unRegisterReceiver();
    }
    
    /**
     * Stores the filter and receiver and registers them right away. A null receiver changes
     * nothing. An empty action adds no action to the filter.
     */
    public void registerCOBroadcast(String action, BroadcastReceiver broadcastReceiver) {
    	if(broadcastReceiver != null){
            mInentFilter = new IntentFilter();
            if(!TextUtils.isEmpty(action)){
                mInentFilter.addAction(action);
            }
            this.broadcastReceiver = broadcastReceiver;
            this.registerReceiver(this.broadcastReceiver, mInentFilter);
            isCOBroadcastRegistered = true;
        }
    }

	/**
	 * Clearing the menu first stops the three items from being added twice when the menu is
	 * rebuilt.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// 先清除再添加
		menu.clear();
		// add()方法的四个参数，依次是：
		// 1、组别，如果不分组的话就写Menu.NONE,
		// 2、Id，这个很重要，Android根据这个Id来确定不同的菜单
		// 3、顺序，哪个菜单现在在前面由这个参数的大小决定
		// 4、文本，菜单的显示文本
		menu.add(0, MENU_ABOUT, 0, R.string.about);
		menu.add(0, MENU_FLUSH, 1, R.string.flush);
		menu.add(0, MENU_QUIT, 2, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passes the item id to ViewUtil and always reports the item as handled, whatever super
		// returns.
		super.onOptionsItemSelected(item);
		debug("选中了 " + item.getItemId());
		ViewUtil.selectMenuItem(item.getItemId());
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_HOME){
			// 设置显示页面重置
			HomeActivityGroup.showViewNumber = 0;
		}	
		// The Home key still goes to super after the reset, so the reset does not consume it.
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Closes this screen. The view argument is there only to match the click-handler signature.
     */
    public void onClickBackBtn(View view){
        this.finish();
    }
    
    /**
     * 跳转界面
     * @param c
     */
    public void startCOActivity(Class<?> c){
    	Intent intent = new Intent(this, c);
		this.startActivity(intent);
    }
    
    /**
     * 跳转界面
     * @param c
     * @param intentKey
     * @param intentValue
     */
    public void startCOActivity(Class<?> c, String intentKey, int intentValue){
    	Intent intent = new Intent(this, c);
    	// The value is stored as an int extra, so the target screen must read it as an int.
    	intent.putExtra(intentKey, intentValue);
		this.startActivity(intent);
    }
    
    /**
     * 跳转界面
     * @param c
     * @param intentKey
     * @param intentValue
     */
    public void startCOActivity(Class<?> c, String intentKey, String intentValue){
    	Intent intent = new Intent(this, c);
    	// The value is stored as a string extra, so the target screen must read it as a string.
    	intent.putExtra(intentKey, intentValue);
		this.startActivity(intent);
    }
    
    public void handlerError(int error) {
        // Codes not listed keep UnknownError. Each code only logs its message, except NetwokError,
        // which also shows the settings or offline dialog.
        int msgID = R.string.UnknownError;
        switch (error) {
            case ClientMessage.UnknownError:
                msgID = R.string.UnknownError;
                break;
            case ClientMessage.ServerNotExist:
                msgID = R.string.ServerNotExist;
                break;
            case ClientMessage.NetwokError:
				msgID = R.string.NetwokError;
				// 上网设置界面
				ViewUtil.alert(R.string.download_setting_set_net_ui,
						R.string.download_setting_set_net_gotosetting,
						R.string.offline, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Tries the WirelessSettings component of the settings app first.
								// If that throws, it falls back to the ACTION_WIRELESS_SETTINGS
								// intent, and a second failure is ignored.
								try {
									Intent mIntent = new Intent("/");
									ComponentName comp = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									mIntent.setComponent(comp);
									mIntent.setAction("android.intent.action.VIEW");
									// The settings screen is started from currentActivity, the
									// screen resumed last, which may not be the screen that called
									// handlerError.
									currentActivity.startActivityForResult(mIntent,0);
								} catch (Exception e) {
									try {
										currentActivity
												.startActivityForResult(
														new Intent(
																android.provider.Settings.ACTION_WIRELESS_SETTINGS),
														0);
									} catch (Exception e2) {
									}
								}
							}
						}, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Skipped when liteIsRuning is 1. Code 1 treats the current screen
								// as a WelcomeActivity and switches it to offline mode. Code 3
								// finishes the game list load only if the current screen is a
								// GameManagerMyGameActivity. Both paths then set net_connection_id
								// to 2.
								if(BaseActivity.getLiteIsRuning() != 1) {
									switch(net_connection_id){
					                    case 1:
					                    	WelcomeActivity tempActivity = (WelcomeActivity)currentActivity;
					                    	net_connection_id = 2;
					                    	tempActivity.offlineModel();
					                        break;
										case 3:
											if(currentActivity instanceof GameManagerMyGameActivity) {
												GameManagerMyGameActivity gameManagerMyGameActivity = (GameManagerMyGameActivity)currentActivity; 
												gameManagerMyGameActivity.getAllPackageInfoListFinfished();
												net_connection_id = 2;
											}
											break;
					                    default:
					                    	break;
					                }
								}			
									
							}
						});
				break;
            case ClientMessage.SqliteError:
                msgID = R.string.SqliteError;
                break;
            case ClientMessage.XmlError:
                msgID = R.string.XmlError;
                break;
            case ClientMessage.WeiboError:
                msgID = R.string.WeiboError;
                break;
            case ClientMessage.WeiboRepeatTextError:
                msgID = R.string.WeiboRepeatTextError;
                break;
            case ClientMessage.WeiboAuthorizationDeleted:
                msgID = R.string.WeiboAuthorizationDeleted;
                break;
            case ClientMessage.WeiboAuthorizationOutOfLimit:
                msgID = R.string.WeiboAuthorizationOutOfLimit;
                break;
        }
        COLog.d("error = " + getString(msgID));
    }
    
    /**
     * Touches are tracked here, before child views can consume them, so isFingerDown reflects
     * every gesture, ended by an up or a cancel.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Secondary pointer events carry other action values and leave the flag unchanged.
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_DOWN) {
			isFingerDown = true;
		} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isFingerDown = false;
		} 
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public boolean isFingerDown() {
		return isFingerDown;
	}
	
	/**
	 * Only one dialog at a time: a call is ignored while isLoading is set. The dialog is shown on
	 * currentActivity and can be cancelled with Back, which leaves isLoading set until
	 * hideProgressDialog runs.
	 */
	public void showProgressDialog(int resId) {
		if(!isLoading) {
			// Drops any dialog still held before a new one is made.
			hideProgressDialog();
			COLog.d("BaseActivity", "显示风火轮 resId = " + getString(resId));
			isLoading = true;
			progressDialog = ProgressDialog.show(currentActivity, "",
					currentActivity.getString(resId), true);
			progressDialog.setCancelable(true);
		}
	}
	
	/**
	 * Marks loading without showing a dialog, which also blocks showProgressDialog until
	 * hideProgressDialog runs.
	 */
	public void loading() {
		isLoading = true;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public void hideProgressDialog() {
		if (progressDialog != null) {
			// Errors from dismiss are swallowed so the field and the flag are still reset.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
		isLoading = false;
	}

	/**
	 * Static, so a value set from any screen affects the offline button in every screen's dialog.
	 */
	public static int getLiteIsRuning() {
		return liteIsRuning;
	}

	public static void setLiteIsRuning(int liteIsRuning) {
		BaseActivity.liteIsRuning = liteIsRuning;
	}
	
	/**
	 * Logs with this screen's title as the tag.
	 */
	public void debug(String info){
		COLog.d(getTitle().toString(), info);
	}
	
}
