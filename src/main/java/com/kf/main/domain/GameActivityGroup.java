/*
 * Holds plain values for a group entry: two background ints, an expanding flag, a title resource
 * id, a type and an all-alarm flag. Each value has a getter and a setter and there is no other
 * logic. It implements the empty GameActivityInterface, so it can be handled through that shared
 * type.
 */
package com.kf.main.domain;

public class GameActivityGroup implements GameActivityInterface{

	private int resExpandBg;
	
	private int resCloseBg;
	
	private boolean isExpanding;	
	
	private int titleResId;	
	
	private boolean isAllalarm ;
	
	public boolean isAllalarm() {
		return isAllalarm;
	}

	public void setAllalarm(boolean isAllalarm) {
		this.isAllalarm = isAllalarm;
	}

	private int type;
	
	
	public int getType() {
		return type;
	}
	
	public int getTitleResId() {
		return titleResId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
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

}
