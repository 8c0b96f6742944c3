/*
 * Carries one entry of the game event list as plain mutable properties with no checks or defaults:
 * the strings stay null and the ints 0 until a setter runs, so readers must allow for any field
 * the feed left out.
 */
package com.kf.main.domain;

/**
 * An event of a game, as the list feed gives it.
 */
public class GameActivity implements GameActivityInterface {
	/**
	 * type and acttype are separate ints; nothing here ties one to the other.
	 */
	private int type;
	private String contIcon;
	private String contUrl;
	private String contTime;
	private String contName;
	private String downUrl;
	private String packageName;
	/**
	 * The property is spelled actjion in the field and in both accessors, so callers must use that
	 * spelling.
	 */
	private String actjion;
	private int acttype;
	private int actid;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContIcon() {
		return contIcon;
	}

	public void setContIcon(String contIcon) {
		this.contIcon = contIcon;
	}

	public String getContUrl() {
		return contUrl;
	}

	public void setContUrl(String contUrl) {
		this.contUrl = contUrl;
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

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActjion() {
		return actjion;
	}

	public void setActjion(String actjion) {
		this.actjion = actjion;
	}

	public int getActtype() {
		return acttype;
	}

	public void setActtype(int acttype) {
		this.acttype = acttype;
	}

	public int getActid() {
		return actid;
	}

	public void setActid(int actid) {
		this.actid = actid;
	}
}
