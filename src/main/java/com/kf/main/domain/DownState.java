/*
 * Describes one package download, stored as a row through the annotation-based SQLite layer and
 * exposed through DownInterface as an id, URL and path. The GameServer constructor fills the URL,
 * file name, icon and a starting state of DownStateData.UNDOWN; the length and state fields are
 * then changed through setters. The package name is both the row key from getKey and the id from
 * getDownId, so a row and a download id always name the same package. contentValues writes one
 * column per annotated field.
 */
package com.kf.main.domain;

import android.content.ContentValues;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.utils.FileUtil;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.component.cosinglethreadapi.DownInterface;
import com.kf.main.utils.component.cosqlite.AnnotionSQLiteDomain;
import com.kf.main.utils.component.cosqlite.SQLiteAnnotionField;
import com.kf.main.utils.component.cosqlite.SQLiteClassType;
import com.kf.main.utils.component.log.COLog;

public class DownState implements DownInterface, AnnotionSQLiteDomain,DownStateInterface {

	public static final String TABLENAME  = "DownState";
	public static final String PACKAGENAME  = "packageName";
	public static final String FILENAME = "fileName";
	public static final String DOWNURL  = "downUrl";
	public static final String DOWNLENGTH  = "downLength";
	public static final String TOTALLENGTH  = "totalLength" ;
	public static final String STATE  = "state";
	public static final String OLDLENGTH =  "oldlength" ;
	public static final String ICON="icon";
	public static final String COUNT = "count";
	/**
	 * Each annotated field maps to the column named by the matching constant, and contentValues
	 * puts the same nine columns, so a new column needs both an annotation and a put there.
	 */
	@SQLiteAnnotionField(Name=PACKAGENAME,Type=SQLiteClassType.STRING)
	private String packageName;
	@SQLiteAnnotionField(Name=DOWNLENGTH,Type=SQLiteClassType.INT)
	private int downLength;
	@SQLiteAnnotionField(Name=FILENAME,Type=SQLiteClassType.STRING)
	private String fileName;
	@SQLiteAnnotionField(Name=STATE,Type=SQLiteClassType.INT)
	private int state;
	/**
	 * Stored and written by contentValues, but fillDataByOther does not copy it and toString does
	 * not print it.
	 */
	@SQLiteAnnotionField(Name=OLDLENGTH,Type=SQLiteClassType.INT)
	private int oldlength;
	@SQLiteAnnotionField(Name=TOTALLENGTH,Type=SQLiteClassType.INT)
	private int totalLength;
	@SQLiteAnnotionField(Name=DOWNURL,Type=SQLiteClassType.STRING)
	private String downUrl;
	@SQLiteAnnotionField(Name=ICON,Type=SQLiteClassType.STRING)
	private String icon ;
	/**
	 * Like oldlength, this is stored but skipped by fillDataByOther and toString.
	 */
	@SQLiteAnnotionField(Name=COUNT,Type=SQLiteClassType.INT)
	private int count;
	
	public int getOldlength() {
		return oldlength;
	}
	
	public void setOldlength(int oldlength) {
		this.oldlength = oldlength;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The download URL is the base_http string resource with the server's relative download path
	 * appended. The file name is the content name plus .apk, so a contName of Foo gives Foo.apk.
	 * The lengths, oldlength and count keep their zero defaults, and a null gameServer throws
	 * NullPointerException on the first getter.
	 */
	public DownState(GameServer gameServer) {
		super();
		this.packageName = gameServer.getPackageName();
		this.downUrl = ValueUtil.getString(R.string.base_http)+gameServer.getDownUrl();
		this.fileName = gameServer.getContName()+".apk";
		this.state = DownStateData.UNDOWN;
		this.icon = gameServer.getContIcon();
	}
	/**
	 * Leaves every field at its Java default, so callers must fill it through the setters or
	 * fillDataByOther.
	 */
	public DownState(){}
	
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public int getDownLength() {
		return downLength;
	}
	public void setDownLength(int downLength) {
		this.downLength = downLength;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getState() {
		return state;
	}
	/**
	 * Logs the file name and the new state before storing it, so every state change made here
	 * shows up in the log.
	 */
	public void setState(int state) {
		COLog.d(fileName + "状态变成了:" + state);
		this.state = state;
	}
	public int getTotalLength() {
		return totalLength;
	}
	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	@Override
	public String getTableName() {
		return TABLENAME;
	}

	@Override
	public ContentValues contentValues() {
		ContentValues cValues = new ContentValues();
		cValues.put(PACKAGENAME, packageName);
		cValues.put(DOWNLENGTH, downLength);
		cValues.put(FILENAME, fileName);
		cValues.put(STATE, state);
		cValues.put(OLDLENGTH, oldlength);
		cValues.put(TOTALLENGTH, totalLength);
		cValues.put(DOWNURL, downUrl);
		cValues.put(ICON, icon);
		cValues.put(COUNT, count);
		return cValues;
	}

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Returns the key column name followed by its value, so the package name picks out the row.
	 */
	@Override
	public String[] getKey() {
		return new String[] { PACKAGENAME, packageName };
	}

	/**
	 * Leaves out icon, oldlength and count.
	 */
	@Override
	public String toString() {
		return "DownState [packageName=" + packageName + ", downUrl=" + downUrl
				+ ", downLength=" + downLength + ", fileName=" + fileName
				+ ", state=" + state + ", totalLength=" + totalLength + "]";
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	/**
	 * Same value as the database key, so the download id and the row always match.
	 */
	@Override
	public String getDownId() {
		return packageName;
	}
	@Override
	public String getDownUrl() {
		return downUrl;
	}
	/**
	 * Comes only from FileUtil.getFilePath and does not depend on this object, so every instance
	 * reports the same path.
	 */
	@Override
	public String getPath() {
		return FileUtil.getFilePath();
	}
	
	/**
	 * Copies seven fields from the other object and leaves oldlength and count as they were. A
	 * null argument throws NullPointerException at the first getter.
	 */
	public void fillDataByOther(DownState outDownState){
		this.downLength = outDownState.getDownLength();
		this.downUrl = outDownState.getDownUrl();
		this.fileName = outDownState.getFileName();
		this.packageName = outDownState.getPackageName();
		this.state = outDownState.getState();
		this.totalLength = outDownState.getTotalLength();
		this.icon = outDownState.getIcon();
	}
	
	
}
