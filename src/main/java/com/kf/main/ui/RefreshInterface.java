/*
 * Declares a single no-argument callback, refresh(), for implementers to provide.
 */
package com.kf.main.ui;

public interface RefreshInterface {	
	public void refresh();
}
