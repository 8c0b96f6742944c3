/*
 * Holds plain values for a group entry: two background ints, an expanding flag, a type and a title
 * resource id. Each value has a getter and a setter and there is no other logic. It implements the
 * empty GameServerInterface, which GameServer also implements, so both can be handled as one type.
 */
package com.kf.main.domain;

public class GameServerGroup implements GameServerInterface {
	
	private int resExpandBg; //展开背景
		
	private int resCloseBg;	 //收缩背景
	
	private boolean isExpanding;

	private int type;
	
	private int titleResId;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isExpanding() {
		return isExpanding;
	}

	public void setExpanding(boolean isExpanding) {
		this.isExpanding = isExpanding;
	}

	public int getResExpandBg() {
		return resExpandBg;
	}

	public void setResExpandBg(int resExpandBg) {
		this.resExpandBg = resExpandBg;
	}

	public int getResCloseBg() {
		return resCloseBg;
	}

	public void setResCloseBg(int resCloseBg) {
		this.resCloseBg = resCloseBg;
	}
	
	public int getTitleResId() {
		return titleResId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}
}
