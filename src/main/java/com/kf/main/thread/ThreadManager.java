/*
 * Static front end for the pull thread. init starts PullThread and waits for its handler, and each
 * public method then queues one ClientMessage request code. PullHandler posts the outcome to the
 * UIHandler created here, which runs on the thread that called init.
 */
package com.kf.main.thread;

import android.os.Message;

import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameServer;

public class ThreadManager {
	
	private static PullThread pullThread;
	
	private static PullHandler pullHandler;
	
	/**
	 * Must run before any request method, or pullHandler is null and sending throws
	 * NullPointerException.
	 */
	public static void init() {
    	UIHandler uiHandler = new UIHandler();
    	pullThread = new PullThread(uiHandler);
    	pullThread.start();
    	
    	// 等待业务线程创建好Handler
    	while (true) {
    		if (pullThread.getPullHandler() != null) {
    			break;
    		} else {
    			try {
    				Thread.sleep(100);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
    	}    	
    	pullHandler = pullThread.getPullHandler();
	}
	
	public static void getAllGameServerAndActivityList() {
        sendMessagePullThread(ClientMessage.DO_GET_ALL_GAME_SERVER_AND_ACTIVITY_LIST);
	}
	
	
	/**
	 * 发送修改验证信息请求
	 */
	public static void setUserInfo() {
        sendMessagePullThread(ClientMessage.DO_GET_ALL_APPUSER_SETINFO);
	}
	/**
	 * 发送闪点下载请求
	 */
	public static void downpoint() {
        sendMessagePullThread(ClientMessage.DO_GET_ALL_APPUSER_DOWNGAMEPOINT);
	}
	/**
	 * 发送快速登录请求
	 */
	public static void fastLogin() {
        sendMessagePullThread(ClientMessage.DO_GET_ALL_APPUSER_FASTLOGIN);
	}
	/**
	 * 发送登录请求
	 */
	public static void login() {
        sendMessagePullThread(ClientMessage.DO_GET_ALL_APPUSER_LOGIN);
	}
	/**
	 * 发送找回密码请求
	 */
	public static void repwd() {
        sendMessagePullThread(ClientMessage.DO_GET_ALL_APPUSER_REPWD);
	}
	/**
	 * 发送注册请求
	 */
	public static void register() {
       sendMessagePullThread(ClientMessage.DO_GET_ALL_APPUSER_REGISTER);
	}
	
	
	/**
	 * 发送查询所有游戏下载列表
	 */
	public static void getAllPackageInfoList() {
       sendMessagePullThread(ClientMessage.DO_GET_ALL_PACKAGEINFO_LIST);
	}
	
	/**
	 * 发送查询游戏服务器详细信息的请求
	 */
	public static void getGameServerDetail(GameServer currentGameServer) {
		// The chosen server goes into the shared GameServerData first, because the request code
		// alone carries no server.
		GameServerData.setTempGameServer(currentGameServer);
        sendMessagePullThread(ClientMessage.DO_GET_GAME_SERVER_DETAIL);
	}
	
	private static void sendMessagePullThread(int opeType) {
		Message msg = pullHandler.obtainMessage();
		msg.what = opeType;
		msg.sendToTarget();
	}
}
