/*
 * Runs download commands that arrive by Intent. Each Intent carries a type code (1 start, 2 pause,
 * 3 stop, 4 stop all) and a key under which SingleThreadDownSvc left the request in its static
 * maps. The service takes the request out of those maps and acts on it. Active downloads live in a
 * static map with one DownFileHandler per getDownId, so a second start for the same id reuses the
 * existing handler.
 */
package com.kf.main.utils.component.cosinglethreadapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.kf.main.utils.component.log.COLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SingleThreadDownService extends Service {
	/**
	 * Static, so handlers stay in the map across instances of this service within the process.
	 */
	private static final HashMap<String, DownFileHandler> dataMap = new HashMap<String, DownFileHandler>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		int type = intent.getIntExtra(SingleThreadDownSvc.TYPEKEY, 0);
		long curentTime = intent.getLongExtra(SingleThreadDownSvc.CURRENT_TIME, 0);
		// The request is removed as it is read, so each key is used once. Type 4 sends no key, so
		// the default 0 is looked up; nextKey never produces 0, so downInterface is null there.
		DownInterface downInterface = SingleThreadDownSvc.downInterfaceMap.remove(curentTime);
		if (downInterface != null) {
			COLog.d("下载服务接受到的内容为:type=" + type + ":" + downInterface.getFileName() + ":" + curentTime);
		}
		switch (type) {
		case 1:
			// The listener is removed for every start, even when a handler already exists and the
			// listener then goes unused.
			DowningListenter downingListenter = SingleThreadDownSvc.downingListenterMap.remove(curentTime);
			startDown(downInterface, downingListenter);
			break;

		case 2:
			pauseDown(downInterface);
			break;

		case 3:
			stopDown(downInterface);
			break;

		case 4:
			stopAllDown();
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every handler is stopped when the service ends, including after the front end's
		// stopService.
		stopAllDown();
	}

	/**
	 * 开始下载
	 */
	public void startDown(DownInterface downInterface, DowningListenter downingListenter) {
		if (downInterface == null) {
			return;
		}
		DownFileHandler fileHandle = dataMap.get(downInterface.getDownId());
		if (fileHandle == null) {
			// A download that is not yet known and has no listener is dropped.
			if (downingListenter == null) {
				return;
			}
			fileHandle = new DownFileHandler(downInterface, downingListenter);
			dataMap.put(downInterface.getDownId(), fileHandle);
		}
		fileHandle.down();

	}

	/**
	 * 暂停下载
	 */
	public void pauseDown(DownInterface downInterface) {
		if (downInterface == null) {
			return;
		}
		DownFileHandler fileHandle = dataMap.get(downInterface.getDownId());
		if (fileHandle != null) {
			fileHandle.pause();
		}
	}

	/**
	 * 取消下载
	 */
	public void stopDown(DownInterface downInterface) {
		if (downInterface == null) {
			return;
		}
		DownFileHandler fileHandle = dataMap.get(downInterface.getDownId());
		if (fileHandle != null) {
			fileHandle.stop();
			COLog.d("停止了下载线程:" + downInterface.getFileName());
			// The handler is removed after stopping, so a later start for this id builds a new
			// one.
			dataMap.remove(downInterface.getDownId());
		}
	}

	/**
	 * 取消全部下载
	 */
	public void stopAllDown() {
		Set<String> set = dataMap.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = it.next();
			DownFileHandler fileHandle = dataMap.get(key);
			fileHandle.stop();
			// Removing through the iterator keeps the HashMap from being changed under the loop,
			// which would throw ConcurrentModificationException.
			it.remove();
		}
	}
}
