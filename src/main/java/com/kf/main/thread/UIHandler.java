/*
 * Runs on the thread that created it and turns codes posted by PullHandler into screen updates.
 * Each case acts on BaseActivity.currentActivity, the screen registered as active, and most cases
 * check its type first so that only the intended screen reacts. Account replies carry no data in
 * the message; their text and result id come from the shared static BaseActivity.serverResult.
 */
package com.kf.main.thread;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.kf.main.domain.ServerResult;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameLiteActivity;
import com.kf.main.ui.GameManagerMyGameActivity;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.ui.GamesActivityListPlazaActivity;
import com.kf.main.ui.GamesServerListPlazaActivity;
import com.kf.main.ui.LoginActivity;
import com.kf.main.ui.LoginSuccessActivity;
import com.kf.main.ui.RePwdActivity;
import com.kf.main.ui.RegisterActivity;
import com.kf.main.ui.UserCenterActivity;
import com.kf.main.ui.UserSetInfoActivity;
import com.kf.main.ui.WelcomeActivity;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.component.log.COLog;

public class UIHandler extends Handler {
   
	/**
	 * super() ties the handler to the constructing thread's looper, so ThreadManager.init has to
	 * run on a thread that has one, normally the main thread; Handler() on a thread without a
	 * looper throws.
	 */
	public UIHandler() {
		super();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);		
		
		// Codes with no case, such as WeiboAuthorizationOutOfLimit, InvalidUser and
		// DO_TEST_FINISHED, are dropped.
		switch (msg.what) {
			//********************************** 来自业务线程的 错误消息  **********************************
			case ClientMessage.ServerNotExist:
			case ClientMessage.NetwokError:
			case ClientMessage.SqliteError:
			case ClientMessage.XmlError:
			case ClientMessage.WeiboError:
			case ClientMessage.UnknownError:
			case ClientMessage.WeiboRepeatTextError:
			case ClientMessage.WeiboAuthorizationDeleted:
				
				// If no screen is registered the error is dropped; otherwise the screen decides
				// how to show it.
				if (BaseActivity.currentActivity == null) {
					return;
				}
				BaseActivity.currentActivity.handlerError(msg.what);
				break;
			//********************************** 来自业务线程的 错误消息  **********************************
			
		
			case ClientMessage.DO_GET_ALL_GAME_SERVER_AND_ACTIVITY_LIST_FINISHED:
			    COLog.d("test", "className = " + BaseActivity.currentActivity.getClass().getSimpleName());
				// Only the first matching screen type acts. GameLiteActivity redraws its local
				// games instead of getting a finished callback, and any other screen ignores the
				// reply.
				if (BaseActivity.currentActivity instanceof GamesServerListPlazaActivity) {
					GamesServerListPlazaActivity tempActivity = (GamesServerListPlazaActivity) BaseActivity.currentActivity;
					tempActivity.getAllGameServerAndActivityListFinished();
				} else if (BaseActivity.currentActivity instanceof GamesActivityListPlazaActivity) {
					GamesActivityListPlazaActivity tempActivity = (GamesActivityListPlazaActivity) BaseActivity.currentActivity;
					tempActivity.getAllGameServerAndActivityListFinished();
				} else if (BaseActivity.currentActivity instanceof WelcomeActivity) {
					WelcomeActivity tempActivity = (WelcomeActivity) BaseActivity.currentActivity;
					tempActivity.getAllGameServerAndActivityListFinished();
				}else if (BaseActivity.currentActivity instanceof GameLiteActivity) {
					GameLiteActivity tempActivity = (GameLiteActivity) BaseActivity.currentActivity;
					tempActivity.viewLocalGames();
					Log.d("ui:", "12133bbbbbb");
					
				}
				
				
				
				break;
			
			case ClientMessage.DO_GET_GAME_SERVER_DETAIL_FINISHED:
				// If the user has left the detail screen by the time the reply arrives, it is
				// dropped.
				if (BaseActivity.currentActivity instanceof GameServerDetailActivity) {
					GameServerDetailActivity tempActivity = (GameServerDetailActivity) BaseActivity.currentActivity;
					tempActivity.getGameServerDetailFinished();
				}
				break;
			case ClientMessage.DO_GET_ALL_PACKAGEINFO_LIST_FINISHED:
				if (BaseActivity.currentActivity instanceof GameManagerMyGameActivity) {//只有我的应用需要更新
					GameManagerMyGameActivity tempActivity = (GameManagerMyGameActivity) BaseActivity.currentActivity;
					tempActivity.getAllPackageInfoListFinfished();
				}
				break;
			case ClientMessage.DO_GET_ALL_APPUSER_REGISTER_RESULT://注册完成结果
				
				// The reply is read from BaseActivity.serverResult rather than from msg, so it
				// reflects whatever that shared field holds when this runs.
				ServerResult serverResult = BaseActivity.serverResult;
				Toast.makeText(BaseActivity.currentActivity, serverResult.getMsg(), 2000).show();
				// Result 1000 on the register screen means success: it opens LoginSuccessActivity
				// and closes itself. Any other id, or another screen, only shows the toast.
				if(serverResult.getResultId()==1000&&BaseActivity.currentActivity instanceof RegisterActivity){
					Intent intent = new Intent(BaseActivity.currentActivity, LoginSuccessActivity.class);
					BaseActivity.currentActivity.startActivity(intent);
					BaseActivity.currentActivity.finish();
				}
					break;
			case ClientMessage.DO_GET_ALL_APPUSER_LOGIN_RESULT://登录完成结果
				ServerResult loginResult = BaseActivity.serverResult;
				Toast.makeText(BaseActivity.currentActivity, loginResult.getMsg(), 2000).show();
				// 2000 opens LoginSuccessActivity and 2001 only closes the login screen. Any other
				// result leaves it open; the user centre's refresh shows the reply. State "0" is saved
				// after every login result.
				if(loginResult.getResultId()==2000&&BaseActivity.currentActivity instanceof LoginActivity){
					Intent intent = new Intent(BaseActivity.currentActivity, LoginSuccessActivity.class);
					BaseActivity.currentActivity.startActivity(intent);
					BaseActivity.currentActivity.finish();
				}else if(loginResult.getResultId() == 2001&&BaseActivity.currentActivity instanceof LoginActivity){
					BaseActivity.currentActivity.finish();
				}else if(BaseActivity.currentActivity instanceof UserCenterActivity){
					((UserCenterActivity) BaseActivity.currentActivity).setTexts();
				}
				//本地状态保存成 0 
				AppPackageInfoUtil.saveState("0");
				
				break;
			case ClientMessage.DO_GET_ALL_APPUSER_REPWD_RESULT://找回密码结果
				ServerResult rePwd = BaseActivity.serverResult;
				Toast.makeText(BaseActivity.currentActivity, rePwd.getMsg(), 2000).show();
				// Result 4000 on the password recovery screen sends the user back to LoginActivity
				// and closes that screen; other ids leave it open.
				if(rePwd.getResultId()==4000&&BaseActivity.currentActivity instanceof RePwdActivity){
					RePwdActivity activity = (RePwdActivity) BaseActivity.currentActivity;
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
				
				
				break;
			case ClientMessage.DO_GET_ALL_APPUSER_FASTLOGIN_RESULT:
				ServerResult fastLoginResult = BaseActivity.serverResult;
				Toast.makeText(BaseActivity.currentActivity, fastLoginResult.getMsg(), 2000).show();
					// Fast login is handled exactly like the normal login reply above, with the
					// same result ids and the same state save.
					if(fastLoginResult.getResultId()==2000&&BaseActivity.currentActivity instanceof LoginActivity){
						Intent intent = new Intent(BaseActivity.currentActivity, LoginSuccessActivity.class);
						BaseActivity.currentActivity.startActivity(intent);
						BaseActivity.currentActivity.finish();
					}else if(fastLoginResult.getResultId() == 2001&&BaseActivity.currentActivity instanceof LoginActivity){
						BaseActivity.currentActivity.finish();
					}else if(BaseActivity.currentActivity instanceof UserCenterActivity){
						((UserCenterActivity) BaseActivity.currentActivity).setTexts();
					}
					//本地状态保存成 0 
					AppPackageInfoUtil.saveState("0");
				break;
			case ClientMessage.DO_GET_ALL_APPUSER_DOWNGAMEPOINT_RESULT:
				ServerResult downGamePoint = BaseActivity.serverResult;
				// The down-point reply is only shown as a toast; no screen changes.
				Toast.makeText(BaseActivity.currentActivity, downGamePoint.getMsg(), 2000).show();
				break;//获得闪点结果
			case ClientMessage.DO_GET_ALL_APPUSER_SETINFO_RESULT:
				ServerResult setInfo = BaseActivity.serverResult;
					Toast.makeText(BaseActivity.currentActivity, setInfo.getMsg(), 2000).show();
					// Result 5000 closes UserSetInfoActivity. Other ids, or another screen, leave
					// it open with just the toast.
					if(setInfo.getResultId() == 5000 &&BaseActivity.currentActivity instanceof UserSetInfoActivity){
						//只有成功才返回
					BaseActivity.currentActivity.finish();
				}
				break;
		
		}
	}
}
