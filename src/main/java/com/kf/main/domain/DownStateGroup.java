/*
 * Holds plain values for a group entry: two background ints, an expanding flag and a state int. It
 * implements the empty DownStateInterface, so it can be handled through the same type as
 * DownState.
 */
package com.kf.main.domain;

public class DownStateGroup implements DownStateInterface{
	
	private int resExpandBg;
		
	private int resCloseBg;
	
	private boolean isExpanding;
	
	private int state;
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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
