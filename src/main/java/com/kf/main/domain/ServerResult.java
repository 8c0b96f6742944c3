/*
 * Carries one reply of the account calls; msg and data start as "" and resultId and point as 0, so
 * a reply that sets nothing still reads as empty text and zero.
 */
package com.kf.main.domain;

/**
 * The answer of an account call: its code, the message to show, the points earned and the user data ("" when none).
 */
public class ServerResult {
	private int resultId;
	private String msg = "";
	private int point;
	private String data = "";

	public int getResultId() {
		return resultId;
	}

	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
