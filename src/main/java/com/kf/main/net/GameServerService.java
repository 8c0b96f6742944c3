/*
 * Loads detail for the game server held as GameServerData's temporary entry. It fetches that
 * server's content URL and lets GameServerDOMXmlParse fill the same object, so a temporary server
 * must be set beforehand.
 */
package com.kf.main.net;

import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameServer;
import com.kf.main.parse.GameServerDOMXmlParse;

import java.io.InputStream;

public class GameServerService{
	private static GameServerService instance;
	
	public static GameServerService singleInstance(){
		if(instance == null){
			synchronized(GameServerService.class){
				if(instance == null){
					instance = new GameServerService();
				}
			}
		}
		return instance;
	}
	
	/**
	 * doGet Method
	 * 
	 * @throws Exception					如果处理异常,直接向外抛出
	 */
	public void doGetGameServerDetail() throws Exception{
		GameServer tempGameServer = GameServerData.getTempGameServer();
		InputStream resultInputStream = HTTPService.singleInstance().doGet(tempGameServer.getContUrl());
		GameServerDOMXmlParse.pare(resultInputStream, tempGameServer);
	}
}
