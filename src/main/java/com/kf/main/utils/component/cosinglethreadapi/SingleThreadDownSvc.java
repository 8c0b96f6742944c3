package com.kf.main.utils.component.cosinglethreadapi;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static front end for the service. Requests wait in static maps under a key of their own (the
 * millisecond time, or one above the last key when it would repeat), and only that key and a type
 * code go into the Intent.
 */
public class SingleThreadDownSvc {
	static final String CURRENT_TIME = "current_time";
	static final String TYPEKEY = "type";
	static final Map<Long, DownInterface> downInterfaceMap = new HashMap<Long, DownInterface>();
	static final Map<Long, DowningListenter> downingListenterMap = new HashMap<Long, DowningListenter>();
	private static Context mContext;
	private static long lastKey;

	private static synchronized long nextKey() {
		lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
		return lastKey;
	}

	/**
	 * Must be called before any other method here, since every request is sent through mContext.
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	private static void startService(long curentTime, int type) {
		Intent intent = new Intent(mContext, SingleThreadDownService.class);
		intent.putExtra(CURRENT_TIME, curentTime);
		intent.putExtra(TYPEKEY, type);
		mContext.startService(intent);
	}

	/**
	 * 启动下载
	 * 
	 * @param downInterface
	 *            自定义的下载接口
	 * @param downingListenter
	 *            下载回调监听
	 */
	public static void startDown(DownInterface downInterface, DowningListenter downingListenter) {
		long curentTime = nextKey();
		// The listener is needed only for type 1. Pause and stop send just the interface.
		downingListenterMap.put(curentTime, downingListenter);
		downInterfaceMap.put(curentTime, downInterface);
		startService(curentTime, 1);

	}

	public static void pauseDown(DownInterface downInterface) {
		long curentTime = nextKey();
		downInterfaceMap.put(curentTime, downInterface);
		startService(curentTime, 2);
	}

	public static void stopDown(DownInterface downInterface) {
		long curentTime = nextKey();
		downInterfaceMap.put(curentTime, downInterface);
		startService(curentTime, 3);
	}

	public static void stopAllDown() {
		Intent intent = new Intent(mContext, SingleThreadDownService.class);
		intent.putExtra(TYPEKEY, 4);
		mContext.startService(intent);
		mContext.startService(intent);
		// Stopping the service runs its onDestroy, which also stops all handlers.
		mContext.stopService(intent);
	}

}
