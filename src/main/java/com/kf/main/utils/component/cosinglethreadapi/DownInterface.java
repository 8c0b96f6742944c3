/*
 * Describes a download for DownFileHandler: URL, path, name, bytes saved, and a retry count.
 */
package com.kf.main.utils.component.cosinglethreadapi;

public interface DownInterface {
	
	public String getFileName();
	
	public int getCount();
	
	public void setCount(int count);
	
	public String getDownUrl();
	
	public int getDownLength();
	
	public String getDownId();
	
	public int getState();
	
	public String getPath();

}
