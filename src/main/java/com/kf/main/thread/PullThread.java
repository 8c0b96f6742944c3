/*
 * Looper thread that builds its PullHandler inside run, so the handler belongs to this thread.
 * getPullHandler returns null until then, and CurrentInstance holds the most recently constructed
 * thread.
 */
package com.kf.main.thread;

import android.os.Looper;

public class PullThread extends Thread {
	public static PullThread CurrentInstance;
	
	private volatile PullHandler pullHandler;
	private UIHandler uiHandler;
	
	public PullThread(UIHandler uiHandler) {
		super("PullThread");
		this.uiHandler = uiHandler;
		
		CurrentInstance = this;
	}
	
	@Override
	public void run() {
		try {
			Looper.prepare();
			this.pullHandler = new PullHandler(this.uiHandler);
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }	
	
	public synchronized PullHandler getPullHandler() {
		return this.pullHandler;
	}
}
