/*
 * Holds one download's state as plain fields with no checks: the source URL, name and path, the
 * bytes done against the total, and the time taken.
 */
package com.kf.main.utils.component.cosinglethreadapi;

/**
 * The file of one download: where it comes from, where it goes and how far it has got.
 */
public class FileDomain {
	private String downUrl;
	private String name;
	private String path;
	/**
	 * Both lengths are ints, so sizes past Integer.MAX_VALUE bytes don't fit; allLength stays 0
	 * until set, so a caller dividing by it must check first.
	 */
	private int downLength;
	private int allLength;
	private long costTime;

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDownLength() {
		return downLength;
	}

	public void setDownLength(int downLength) {
		this.downLength = downLength;
	}

	public int getAllLength() {
		return allLength;
	}

	public void setAllLength(int allLength) {
		this.allLength = allLength;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}
}
