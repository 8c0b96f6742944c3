/*
 * Carries one game server entry, which is stored as a row through the annotation-based SQLite
 * layer, can be serialized and cloned, and is used to build a DownState. The annotated fields map
 * to the column constants, contentValues writes those same columns, and getKey gives the
 * gameServerId column and its value as the row key. Equality and hashCode rest on packageName,
 * watchType and type instead, so two entries with different ids can compare equal. The image list
 * is the only field with no annotation, and it is neither written by contentValues nor part of
 * equality.
 */
package com.kf.main.domain;

import android.content.ContentValues;

import com.kf.main.utils.component.cosqlite.AnnotionSQLiteDomain;
import com.kf.main.utils.component.cosqlite.SQLiteAnnotionField;
import com.kf.main.utils.component.cosqlite.SQLiteClassType;

import java.io.Serializable;
import java.util.List;

public class GameServer implements GameServerInterface, AnnotionSQLiteDomain,Cloneable,Serializable {
	
	/**
	 * Column names, each used both in a field annotation and as a key in contentValues.
	 */
	public static final String TABLENAME = "GameServer";
	public static final String GAMESERVERID = "gameserverid";
	public static final String TYPE = "type";
	public static final String CONTURL = "conturl";
	public static final String CONTICON = "conticon";
	public static final String CONTTIME = "conttime";
	public static final String CONTNAME = "contname";
	public static final String CONTSERVER = "contserver";
	public static final String CONTTYPE = "conttype";
	public static final String CONTGIFT ="contGift";
	public static final String CONTCO = "contco";
	
	public static final String DOWNURL = "downurl";
	public static final String VERSION = "version";
	public static final String PACKAGENAME = "packagename";
	public static final String KFTIME = "kftime";
	public static final String KFSERVER = "kfserver";
	public static final String CONTINTRO = "contintro";
	public static final String CONTACT = "contact";
	public static final String ACTTIME = "acttime";
	public static final String ACTSERVER = "actserver";
	public static final String ACTNAME = "actname";
	public static final String WATCHKEY = "watchkey";
	public static final String WATCHTYPE = "watchtype";
	public static final String APPID = "appId";
	public static final String SERVERVERSION= "serverversion";
	/**
	 * Values for the type field. Because equals and hashCode compare type, two entries that differ
	 * only in it are distinct.
	 */
	public static final int TYPE_BASE = 100;
	public static final int TYPE_HOT = 101;
	public static final int TYPE_TODAY = 102;
	public static final int TYPE_SOON = 103;
	public static final int TYPE_RECOM = 104;
	
	/**
	 * Values for watchType. They share 101 and 102 with TYPE_HOT and TYPE_TODAY, but they sit in a
	 * different field, and equals compares the two fields separately.
	 */
	public static final int WATCH_TYPE_SERVER = 101 ;
	public static final int WATCH_TYPE_ACTIVITY = 102 ;
	
	/**
	 * Declared apart from the other annotated fields but stored like them, and written last in
	 * contentValues.
	 */
	@SQLiteAnnotionField(Name = SERVERVERSION, Type = SQLiteClassType.STRING)
	private String serverversion;
	
	public String getServerversion() {
		return serverversion;
	}

	public void setServerversion(String serverversion) {
		this.serverversion = serverversion;
	}

	public int getWatchKey() {
		return watchKey;
	}

	public void setWatchKey(int watchKey) {
		this.watchKey = watchKey;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActTime() {
		return actTime;
	}

	public void setActTime(String actTime) {
		this.actTime = actTime;
	}

	public String getActServer() {
		return actServer;
	}

	public void setActServer(String actServer) {
		this.actServer = actServer;
	}

	public String getKfTime() {
		return kfTime;
	}

	public void setKfTime(String kfTime) {
		this.kfTime = kfTime;
	}

	public String getKfServer() {
		return kfServer;
	}

	public void setKfServer(String kfServer) {
		this.kfServer = kfServer;
	}

	public String getContIntro() {
		return contIntro;
	}

	public void setContIntro(String contIntro) {
		this.contIntro = contIntro;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	@SQLiteAnnotionField(Name = GAMESERVERID, Type = SQLiteClassType.STRING)
	private String gameServerId;

	@SQLiteAnnotionField(Name = TYPE, Type = SQLiteClassType.INT)
	private int type;

	@SQLiteAnnotionField(Name = CONTURL, Type = SQLiteClassType.STRING)
	private String contUrl;

	@SQLiteAnnotionField(Name = CONTICON, Type = SQLiteClassType.STRING)
	private String contIcon;

	@SQLiteAnnotionField(Name = CONTTIME, Type = SQLiteClassType.STRING)
	private String contTime;

	@SQLiteAnnotionField(Name = CONTNAME, Type = SQLiteClassType.STRING)
	private String contName;

	@SQLiteAnnotionField(Name = CONTSERVER, Type = SQLiteClassType.STRING)
	private String contServer;

	@SQLiteAnnotionField(Name = CONTTYPE, Type = SQLiteClassType.STRING)
	private String contType;
	
	@SQLiteAnnotionField(Name = CONTGIFT, Type = SQLiteClassType.INT)
	private int contGift;

	@SQLiteAnnotionField(Name = CONTCO, Type = SQLiteClassType.STRING)
	private String contCO;

	@SQLiteAnnotionField(Name = DOWNURL, Type = SQLiteClassType.STRING)
	private String downUrl;

	@SQLiteAnnotionField(Name = VERSION, Type = SQLiteClassType.STRING)
	private String version;

	@SQLiteAnnotionField(Name = PACKAGENAME, Type = SQLiteClassType.STRING)
	private String packageName;

	@SQLiteAnnotionField(Name = KFTIME, Type = SQLiteClassType.STRING)
	private String kfTime;

	@SQLiteAnnotionField(Name = KFSERVER, Type = SQLiteClassType.STRING)
	private String kfServer;

	@SQLiteAnnotionField(Name = CONTINTRO, Type = SQLiteClassType.STRING)
	private String contIntro;
	
	@SQLiteAnnotionField(Name = ACTTIME, Type = SQLiteClassType.STRING)
	private String actTime ;
	
	@SQLiteAnnotionField(Name = ACTSERVER, Type = SQLiteClassType.STRING)
	private String actServer;
	
	@SQLiteAnnotionField(Name = ACTNAME, Type = SQLiteClassType.STRING)
	private String actName;
	
	@SQLiteAnnotionField(Name = WATCHKEY, Type = SQLiteClassType.INT)
	private int watchKey;	

	@SQLiteAnnotionField(Name = CONTACT, Type = SQLiteClassType.STRING)
	private String contact;
	
	/**
	 * Starts at 0, which matches neither watch type constant.
	 */
	@SQLiteAnnotionField(Name = WATCHTYPE, Type = SQLiteClassType.INT)
	private int watchType = 0 ;
	
	@SQLiteAnnotionField(Name = APPID, Type = SQLiteClassType.INT)
	private int appId;	
	
	
	/**
	 * Has no annotation, so it gets no column and no contentValues entry. Java serialization still
	 * writes it, which needs the list object to be serializable.
	 */
	private List<String> contImgList;
	
	public List<String> getContImgList() {
		return contImgList;
	}

	public void setContImgList(List<String> contImgList) {
		this.contImgList = contImgList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getContUrl() {
		return contUrl;
	}

	public void setContUrl(String contUrl) {
		this.contUrl = contUrl;
	}

	public String getContIcon() {
		return contIcon;
	}

	public void setContIcon(String contIcon) {
		this.contIcon = contIcon;
	}

	public String getContTime() {
		return contTime;
	}

	public void setContTime(String contTime) {
		this.contTime = contTime;
	}

	public String getContName() {
		return contName;
	}

	public void setContName(String contName) {
		this.contName = contName;
	}

	public String getContServer() {
		return contServer;
	}

	public void setContServer(String contServer) {
		this.contServer = contServer;
	}

	public String getContType() {
		return contType;
	}

	public void setContType(String contType) {
		this.contType = contType;
	}

	public String getContCO() {
		return contCO;
	}

	public void setContCO(String contCO) {
		this.contCO = contCO;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(String gameServerId) {
		this.gameServerId = gameServerId;
	}
	
	public int getWatchType() {
		return watchType;
	}

	public void setWatchType(int watchType) {
		this.watchType = watchType;
	}
	
	public int getContGift() {
		return contGift;
	}

	public void setContGift(int contGift) {
		this.contGift = contGift;
	}

	/**
	 * Prints ten fields and leaves out the URLs, icon, name, intro, version and other content
	 * fields.
	 */
	@Override
	public String toString() {
		return "GameServer [gameServerId=" + gameServerId + ", watchType=" + watchType + ", contServer="
				+ contServer + ", packageName=" + packageName + ", kfTime="
				+ kfTime + ", kfServer=" + kfServer + ", actTime=" + actTime + ", actServer=" + actServer + ", actName="
				+ actName + ", watchKey=" + watchKey +"]";
	}
	

	@Override
	public String getTableName() {
		return TABLENAME;
	}	

	/**
	 * Puts one entry for each annotated field, 24 in all, using the same constants as the
	 * annotations as keys; contImgList is not included.
	 */
	@Override
	public ContentValues contentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(GAMESERVERID, gameServerId);
		contentValues.put(TYPE, type);
		contentValues.put(CONTURL, contUrl);
		contentValues.put(CONTICON, contIcon);
		contentValues.put(CONTTIME, contTime);
		contentValues.put(CONTNAME, contName);
		contentValues.put(CONTSERVER, contServer);
		contentValues.put(CONTTYPE, contType);
		contentValues.put(CONTCO, contCO);
		contentValues.put(DOWNURL, downUrl);
		contentValues.put(VERSION, version);
		contentValues.put(PACKAGENAME, packageName);
		contentValues.put(KFTIME, kfTime);
		contentValues.put(KFSERVER, kfServer);
		contentValues.put(CONTINTRO, contIntro);
		contentValues.put(CONTACT, contact);
		contentValues.put(ACTTIME, actTime);
		contentValues.put(ACTSERVER, actServer);
		contentValues.put(ACTNAME, actName);
		contentValues.put(WATCHTYPE, watchType);
		contentValues.put(WATCHKEY, watchKey);
		contentValues.put(CONTGIFT, contGift);
		contentValues.put(APPID, appId);
		contentValues.put(SERVERVERSION, serverversion);
		return contentValues;
	}

	/**
	 * Returns the key column name followed by its value, so rows are matched by gameServerId even
	 * though equals ignores that field.
	 */
	@Override
	public String[] getKey() {
		return new String[] { GAMESERVERID, gameServerId };
	}
	
	/**
	 * Returns true only for another GameServer with an equal packageName and the same watchType
	 * and type; every other field, gameServerId included, is ignored. For any other argument, null
	 * included, Object.equals compares identity, so the result is false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = false ;
		if( o instanceof GameServer ){
			GameServer outGameServer = (GameServer)o;
			if( this.packageName.equals(outGameServer.packageName) && this.watchType == outGameServer.watchType && this.type == outGameServer.type ){
				flag = true ;
			}
		}else{
			flag = super.equals( o ) ; 
		}
		return flag ;
	}
	
	/**
	 * Combines the same three fields as equals, so equal objects hash alike, and a null
	 * packageName counts as 0. For example, a null packageName with watchType 101 and type 102
	 * gives (0*31+101)*31+102 = 3233.
	 */
	@Override
	public int hashCode() {
		return ((packageName == null ? 0 : packageName.hashCode()) * 31 + watchType) * 31 + type;
	}
	
	/**
	 * Object.clone works here because the class implements Cloneable. It makes a shallow copy, so
	 * the copy and the original share one contImgList instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	

}
