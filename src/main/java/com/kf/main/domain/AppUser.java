/*
 * Holds one account's profile as plain fields with getters and setters; the account tests read it
 * through the static BaseActivity.appUser and see state 1 for a guest, 2 after a registered login,
 * 3 once the account is bound, and 0 after logout.
 */
package com.kf.main.domain;

/**
 * The user of the app as the server knows it; state 0 is logged out.
 */
public class AppUser {
	/**
	 * The strings start as "" rather than null, so a user that was never filled in can be shown or
	 * compared without a null check.
	 */
	private String user_loginname = "";
	private String user_name = "";
	private String user_password = "";
	private String user_email = "";
	private String user_res1 = "";
	private String user_res2 = "";
	private String user_res3 = "";
	private String user_imei = "";
	private String user_headimage = "";
	/**
	 * user_coin, user_point and state default to 0, so a new AppUser starts in the logged-out
	 * state.
	 */
	private int user_coin;
	private int user_point;
	private int state;

	public String getUser_loginname() {
		return user_loginname;
	}

	public void setUser_loginname(String user_loginname) {
		this.user_loginname = user_loginname;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public void setUser_res1(String user_res1) {
		this.user_res1 = user_res1;
	}

	public String getUser_res2() {
		return user_res2;
	}

	public void setUser_res2(String user_res2) {
		this.user_res2 = user_res2;
	}

	public String getUser_res3() {
		return user_res3;
	}

	public void setUser_res3(String user_res3) {
		this.user_res3 = user_res3;
	}

	public String getUser_imei() {
		return user_imei;
	}

	public void setUser_imei(String user_imei) {
		this.user_imei = user_imei;
	}

	public void setUser_headimage(String user_headimage) {
		this.user_headimage = user_headimage;
	}

	public void setUser_coin(int user_coin) {
		this.user_coin = user_coin;
	}

	public int getUser_point() {
		return user_point;
	}

	public void setUser_point(int user_point) {
		this.user_point = user_point;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
