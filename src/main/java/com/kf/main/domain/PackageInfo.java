/*
 * Gathers what is known of one game under its package name; the name is fixed at construction and
 * is the only field set there, while the icon, title, versions, size and site are filled in later
 * and stay null until then.
 */
package com.kf.main.domain;

import android.graphics.drawable.Drawable;

/**
 * A game the app knows: its package, the installed copy and the server's version.
 */
public class PackageInfo {
	private final String packageName;
	private Drawable iconDrawable;
	private String title;
	/**
	 * localVersion and version are separate strings, so comparing the installed copy with the
	 * server's is left to the caller.
	 */
	private String localVersion;
	private String version;
	private String size;
	private String site;

	public PackageInfo(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
}
