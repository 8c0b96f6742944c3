package com.kf.main.utils.component.cosinglethreadapi;

public interface  DowningListenter {
	
	/**
	 * Callers pass total length first, then downloaded length.
	 */
	public void dowing(DownInterface downInterface,int lenmgth,int allLength);
	
	public void pause(DownInterface downInterface,int lenmgth,int allLength);
	
	public void stop(DownInterface downInterface,int lenmgth,int allLength);
	
}
