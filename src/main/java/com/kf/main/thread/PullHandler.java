/*
 * Runs on the pull thread and turns request codes into blocking service calls. handleMessage sends
 * each request code to one method. Each of those except the empty doTest calls service singletons
 * and, if they return, posts the matching result code to the UI handler through sendMessageToUI. A
 * thrown exception is mapped to an error code by handlerException and posted instead. Messages
 * carry only the code, with no payload, and because one looper serves every request they run one
 * at a time in arrival order.
 */
package com.kf.main.thread;

import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.net.GameServerAndActivityService;
import com.kf.main.net.GameServerService;
import com.kf.main.net.PackageInfoService;
import com.kf.main.utils.PhoneUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PullHandler extends Handler {
	/**
	 * Target of every reply; its own thread, not this one, handles what is posted to it.
	 */
	private UIHandler uiHandler;
	
	/**
	 * super() binds this handler to the looper of the constructing thread, so it has to be built
	 * on the pull thread after Looper.prepare, as PullThread.run does.
	 */
	public PullHandler(UIHandler uiHandler) {
		super();
		this.uiHandler = uiHandler;
	}
	
	@Override
	public void handleMessage(Message msg) {
     	super.handleMessage(msg);     
     	// Codes with no case here, including DO_TEST_FINISHED and every result or error code, are
     	// ignored.
     	switch(msg.what){
     	case ClientMessage.DO_TEST:
     		doTest();
     		break;
     	case ClientMessage.DO_GET_ALL_GAME_SERVER_AND_ACTIVITY_LIST:
     		doGetAllGameServerAndActivityList();
     		break;
     	case ClientMessage.DO_GET_GAME_SERVER_DETAIL:
     		doGetGameServerDetail();
     		break;
     	case ClientMessage.DO_GET_ALL_PACKAGEINFO_LIST:
     		doGetAllPackageInfoList();
     		break;
     	case ClientMessage.DO_GET_ALL_APPUSER_REGISTER:
     		doGetAllRegister();//注册
     		break;
     	case ClientMessage.DO_GET_ALL_APPUSER_REPWD:
     		doGetAllRePwd();//找回密码
     		break;
     	case ClientMessage.DO_GET_ALL_APPUSER_LOGIN:
     		doGetAllLogin();//登录
     		break;
     	case ClientMessage.DO_GET_ALL_APPUSER_FASTLOGIN:
     		doGetAllFastLogin();//快速登录
     		break;
     	case ClientMessage.DO_GET_ALL_APPUSER_DOWNGAMEPOINT:
     		doGetAllDownGamePoint();//验证是否应该闪点下载
     		break;
     	case ClientMessage.DO_GET_ALL_APPUSER_SETINFO:
     		doGetAllSetInfo();//设置信息
     		break;
     	}
	}
	
	
	
	/**
	 * 向服务端发送设置信息 消息 
	 */
	private void doGetAllSetInfo() {
        // Like the other account requests below, the result code is sent only if the service call
        // returns; on an exception the UI gets the matching error code instead.
        try {
        	GameServerAndActivityService.singleInstance().doGetAllSetInfo();
        	sendMessageToUI(ClientMessage.DO_GET_ALL_APPUSER_SETINFO_RESULT);
     	} catch (Exception e) {
     		e.printStackTrace();
     		this.handlerException(e);
     	}
	}
	
	
	
	
	/**
	 * 向服务端发送闪点下载          消息 
	 */
	private void doGetAllDownGamePoint() {
		 try {
	        	GameServerAndActivityService.singleInstance().doGetDownGamePoint();
	        	sendMessageToUI(ClientMessage.DO_GET_ALL_APPUSER_DOWNGAMEPOINT_RESULT);
	     	} catch (Exception e) {
	     		e.printStackTrace();
	     		this.handlerException(e);
	     	}
	}
	
	
	
	
	/**
	 * 向服务端发送快速登录     消息  
	 */
	private void doGetAllFastLogin() {
		 try {
	        	GameServerAndActivityService.singleInstance().doGetFastLogin();
	        	sendMessageToUI(ClientMessage.DO_GET_ALL_APPUSER_FASTLOGIN_RESULT);
	     	} catch (Exception e) {
	     		e.printStackTrace();
	     		this.handlerException(e);
	     	}
	}
	
	
	
	
	/**
	 * 向服务端发送找回密码  消息 
	 */
	private void doGetAllRePwd() {
		 try {
	        	GameServerAndActivityService.singleInstance().doGetRePwd();
	        	sendMessageToUI(ClientMessage.DO_GET_ALL_APPUSER_REPWD_RESULT);
	     	} catch (Exception e) {
	     		e.printStackTrace();
	     		this.handlerException(e);
	     	}
	}
	
	
	
	/**
	 * 向服务端发送登录        消息    
	 */
	private void doGetAllLogin() {
		 try {
	        	// Like every account request here, the server's reply is not passed along;
	        	// UIHandler reads it from BaseActivity.serverResult.
	        	GameServerAndActivityService.singleInstance().doGetAlllogin();
	        	sendMessageToUI(ClientMessage.DO_GET_ALL_APPUSER_LOGIN_RESULT);
	     	} catch (Exception e) {
	     		e.printStackTrace();
	     		this.handlerException(e);
	     	}
	}
	
	
	
	/**
	 * 向服务端发送注册       消息
	 */
	private void doGetAllRegister() {
		 try {
	        	GameServerAndActivityService.singleInstance().doGetAllregister();
	        	sendMessageToUI(ClientMessage.DO_GET_ALL_APPUSER_REGISTER_RESULT);
	     	} catch (Exception e) {
	     		e.printStackTrace();
	     		this.handlerException(e);
	     	}
	}
	
	/**
	 * 向服务端发送所有下载应用包  统计消息 
	 */
	private void doGetAllPackageInfoList() {
		 try {
			 // Chooses the server or the local listing by current connectivity. Both paths report
			 // the same FINISHED code, so the UI cannot tell which ran.
			 if(PhoneUtil.isConnectionNet()){
				 PackageInfoService.singleInstance().doGetAllPackageInfoList();
				 sendMessageToUI(ClientMessage.DO_GET_ALL_PACKAGEINFO_LIST_FINISHED);
			 }else{
				 PackageInfoService.singleInstance().localGetAllPackageInfoList();
				 sendMessageToUI(ClientMessage.DO_GET_ALL_PACKAGEINFO_LIST_FINISHED);
			 }
	     	} catch (Exception e) {
	     		e.printStackTrace();
	     		this.handlerException(e);
	     	}
	}
	
	/**
	 * 向服务端发送查询游戏服务器详细信息的请求
	 */
	private void doGetGameServerDetail() {
		try {
     		// ThreadManager.getGameServerDetail stores the chosen server in GameServerData before
     		// queuing this request.
     		GameServerService.singleInstance().doGetGameServerDetail();
     		sendMessageToUI(ClientMessage.DO_GET_GAME_SERVER_DETAIL_FINISHED);
     	} catch (Exception e) {
     		e.printStackTrace();
     		this.handlerException(e);
     	}
	}
	
	
	/**
	 * 向服务端发送查询所有游戏服务器与活动列表的请求
	 */
	private void doGetAllGameServerAndActivityList() {
		try {
     		GameServerAndActivityService.singleInstance().doGetAllGameServerAndActivityList();
     		// FINISHED is posted before the local refresh steps below, so the UI can redraw while
     		// they still run here. If one of them throws, the UI receives an error code after it
     		// has already received FINISHED.
     		sendMessageToUI(ClientMessage.DO_GET_ALL_GAME_SERVER_AND_ACTIVITY_LIST_FINISHED);
     		PackageInfoService.singleInstance().localGetAllPackageInfoList();
     		GameServerAndActivityService.singleInstance().doGetAllGameServerAndActivityListToLocal();
     		 // Arms LocalPackInfoThread, whose run reloads local package info only while this flag
     		 // is 1.
     		 PackageInfoData.isRunning=1;
     	     GameServerAndActivityService.singleInstance().sendMsgToServer();
     	} catch (Exception e) {
     		e.printStackTrace();
     		this.handlerException(e);
     		Log.d("Exception", "12133aaaa");
     	}
	}
	
	private void doTest() {
	}
	
	private void handlerException(Exception e) {
 		// Matching is by instanceof, so subclasses (SAXParseException, SQLiteConstraintException)
 		// get their family's code. ConnectException is tested before its parent SocketException.
 		if (e instanceof SocketTimeoutException) {
 			// A timeout is reported as ServerNotExist rather than NetwokError; for example, a
 			// SocketTimeoutException from the detail request yields 701.
 			this.sendMessageToUI(ClientMessage.ServerNotExist);
 		} else if (e instanceof ConnectException) {
 			this.sendMessageToUI(ClientMessage.NetwokError);
 		} else if (e instanceof UnknownHostException) {
 			this.sendMessageToUI(ClientMessage.NetwokError);
 		} else if (e instanceof SocketException) {
 			this.sendMessageToUI(ClientMessage.NetwokError);
 		} else if (e instanceof ParserConfigurationException) {
 			this.sendMessageToUI(ClientMessage.XmlError);
 		} else if (e instanceof SAXException) {
 			this.sendMessageToUI(ClientMessage.XmlError);
 		} else if (e instanceof SQLiteException) {
 			this.sendMessageToUI(ClientMessage.SqliteError);
 		} else {
 			// Anything else thrown by a service, runtime exceptions included, becomes UnknownError
 			// (700).
 			this.sendMessageToUI(ClientMessage.UnknownError);
 		}
	}
	
	public void sendMessageToUI(int opeType) {
		// Taking the message from uiHandler makes it the target, so sendToTarget queues it on the
		// UI thread's looper; only what is set.
		Message message = uiHandler.obtainMessage();
		message.what = opeType;
		message.sendToTarget();
	}
	

}
