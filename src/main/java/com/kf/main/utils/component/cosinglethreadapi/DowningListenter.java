/*
 * Receives DownFileHandler callbacks on its pool thread: progress, each paused wait, and stop.
 */
package com.kf.main.utils.component.cosinglethreadapi;

public interface  DowningListenter {
	
	public void dowing(DownInterface downInterface,int totalLength,int downedLength);
	
	public void pause(DownInterface downInterface,int totalLength,int downedLength);
	
	public void stop(DownInterface downInterface,int totalLength,int downedLength);
	
}
