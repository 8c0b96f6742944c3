package com.kf.main.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.kf.main.R;
import com.kf.main.alarm.NoticeUtil;
import com.kf.main.datamanager.DownSettingData;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.ui.BaseApp;
import com.kf.main.utils.FileUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.component.cosinglethreadapi.DownInterface;
import com.kf.main.utils.component.cosinglethreadapi.DowningListenter;
import com.kf.main.utils.component.cosinglethreadapi.SingleThreadDownSvc;

import java.io.File;
import java.util.List;

/**
 * Down state codes: 1 down over, 3 downing, 4 paused, 5 waiting.
 */
public class DownHandler {

	public static final String TAG = "DownHandler";

	/**
	 * Read once when the class initializes, so BaseApp.AppContext must be set before DownHandler
	 * is first used.
	 */
	private static final int TIME_INTERVAL = readTimeInterval();
	public static final String DOWN_ACTION = "com.kf.main.handler.downhandler";

	/**
	 * Each message sends the broadcast and posts the next one, so DOWN_ACTION repeats every
	 * TIME_INTERVAL ms for the life of the process.
	 */
	private static final Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			sendBrocadcastReceive();

			mHander.sendEmptyMessageDelayed(1, TIME_INTERVAL);
		}
	};

	static {
		// Starts the loop and gives the download service its context before any startDown can run.
		mHander.sendEmptyMessageDelayed(1, TIME_INTERVAL);
		SingleThreadDownSvc.setContext(BaseApp.AppContext);
	}

	/**
	 * reads the broadcast interval from the config, 1000 if it is not a number
	 */
	private static int readTimeInterval() {
		String timeString = BaseApp.AppContext.getString(R.string.config_down_broadcast_time_interval);
		int timeInterval = 1000;
		try {
			// For example "2000" gives 2000 ms, and "abc" keeps 1000.
			timeInterval = Integer.parseInt(timeString);
		} catch (Exception e) {
		}
		return timeInterval;
	}

	/**
	 * sends the down state broadcast; the handler calls this every interval
	 */
	public static void sendBrocadcastReceive() {

		Intent intent = new Intent(DOWN_ACTION);
		BaseApp.AppContext.sendBroadcast(intent);
	}

	/**
	 * Reuses the stored state for the package and builds one only when none exists. The start
	 * notice shows even if the down ends up waiting.
	 */
	public static void startDown(GameServer gs) {
		DownState downState = DownStateData
				.getDownState(gs.getPackageName());
		if (downState == null) {
			downState = DownStateData.createDownStateByGameServer(gs);
		}
		startDown(downState);
		NoticeUtil.downloadStartNotice();
	}

	/**
	 * start user redown the file downstate is state of user inet down;
	 * decide to down or to wait start;
	 * 
	 * @param downState
	 *            the downloading file?s information,
	 */
	public static void startDown(DownState downState) {
		if (downState != null) {

			int state = downState.getState();
			int maxCount = DownSettingData
					.getMaxDowningNumber();
			int havedStartCount = DownStateData
					.getDownStateListByOrderAndState(DownStateData.DOWNING).size();
			// With max 2 and two entries already stored as downing, this one is set to waiting
			// instead of started.
			if (havedStartCount >= maxCount) {
				if (state != DownStateData.WAIT) {
					downState.setState(DownStateData.WAIT);
					DownStateData.updateState(downState);
				}
			} else {
				// A stored partial length whose file is gone is reset to 0, so the down begins
				// from the start.
				if (downState.getDownLength() > 0
						&& state != DownStateData.DOWNED) {
					String name = downState.getFileName();
					if (!FileUtil.isFileExist(name)) {
						downState.setDownLength(0);
						DownStateData.updateState(downState);
					}
				}

				// Saved as downing before the service starts, so later calls count it against the
				// max.
				if (state != DownStateData.DOWNING) {
					downState.setState(DownStateData.DOWNING);
					DownStateData.updateState(downState);
				}

				SingleThreadDownSvc.startDown(downState, DOWNING_LISTENTER);
			}
		}
	}

	/**
	 * pause the file downing by user
	 * decide to start next wating down, while the paused down file have called
	 * 
	 * @param downState
	 */
	public static void pauseDown(DownState downState) {
		if (downState != null && downState.getState() != DownStateData.DOWNED) {
			if (downState.getState() != DownStateData.PAUSE) {
				downState.setState(DownStateData.PAUSE);
				DownStateData.updateState(downState);
			}
			SingleThreadDownSvc.pauseDown(downState);
			// Waiting downs go through startDown, which starts them only while below the max.
			startWaitingsToStart(downState);
		}
	}

	/**
	 * break down the file and set it paused, start the wating downs and show
	 * the pause notice
	 * 
	 * @param downState
	 *            the downState ,that to stop downing.
	 */
	public static void stopDown(DownState downState) {
		if (downState.getState() != DownStateData.PAUSE) {
			downState.setState(DownStateData.PAUSE);
			DownStateData.updateState(downState);
		}
		SingleThreadDownSvc.stopDown(downState);

		startWaitingsToStart(downState);

		NoticeUtil.downloadPauseNotice();
	}

	/**
	 * break down the file ,without start next if have wating down
	 * 
	 * @param downState
	 *            the down state
	 */
	public static void stopDownAuto(DownState downState) {
		if (downState.getState() != DownStateData.PAUSE) {
			downState.setState(DownStateData.PAUSE);
			DownStateData.updateState(downState);
		}
		SingleThreadDownSvc.stopDown(downState);
	}

	/**
	 * break down the file and start the wating downs, without the notice
	 * 
	 * @param downState
	 */
	public static void stopDownNoNoticeUtil(DownState downState) {
		if (downState.getState() != DownStateData.PAUSE) {
			downState.setState(DownStateData.PAUSE);
			DownStateData.updateState(downState);
		}
		SingleThreadDownSvc.stopDown(downState);
		startWaitingsToStart(downState);
	}

	/**
	 * break down the all file by call trigger down file`s break
	 */
	public static void stopAllDown() {
		SingleThreadDownSvc.stopAllDown();
	}

	/**
	 * start the wating downs, except the one with the package name of the
	 * ignored down state
	 * 
	 * @param iggoreDownState
	 *            the down state to leave out
	 */
	public static void startWaitingsToStart(DownState iggoreDownState) {
		List<DownState> waitDownStateList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.WAIT);
		for (DownState eachDownState : waitDownStateList) {
			// iggoreDownState must not be null, since its package name is read for every waiting
			// entry.
			if (!eachDownState.getPackageName().equals(iggoreDownState.getPackageName())) {
				startDown(eachDownState);
			}
		}
	}

	/**
	 * start the first wating down, if there is one
	 */
	public static void startWaitingsToStart() {
		List<DownState> waitDownStateList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.WAIT);
		if (waitDownStateList.size() > 0) {
			startDown(waitDownStateList.get(0));
		}
	}

	/**
	 * stop all downs, remove down over entries whose game is not installed
	 * and whose file is gone, and set the downing ones to wating.
	 */
	public static void stopAllDownAndWaitState() {
		stopAllDown();
		List<DownState> downStateList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.DOWNED);
		for (DownState eachDownState : downStateList) {

			String pageageName = eachDownState.getPackageName();
			Intent downOverGameIntent = PhoneUtil.getlaunchIntent(pageageName);
			// A finished entry is kept while its game has a launch intent or its file still
			// exists. It is deleted only when both are gone.
			if (downOverGameIntent == null) {
				boolean isFileExist = FileUtil.isFileExist(eachDownState.getFileName());
				if (!isFileExist) {
					DownStateData.deleteDownState(eachDownState);
				}
			}
		}

		List<DownState> downStateDowingList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.DOWNING);
		for (DownState eachDownState : downStateDowingList) {
			eachDownState.setState(DownStateData.WAIT);
			DownStateData.updateState(eachDownState);
		}
	}

	/**
	 * stop all downs, remove down over entries whose game is not installed
	 * and whose file is gone, and set the downing and wating ones to paused.
	 */
	public static void stopAllDownAndPauseState() {
		stopAllDown();
		List<DownState> downStateList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.DOWNED);
		for (DownState eachDownState : downStateList) {

			String pageageName = eachDownState.getPackageName();
			Intent downOverGameIntent = PhoneUtil.getlaunchIntent(pageageName);
			if (downOverGameIntent == null) {
				boolean isFileExist = FileUtil.isFileExist(eachDownState.getFileName());
				if (!isFileExist) {
					DownStateData.deleteDownState(eachDownState);
				}
			}
		}

		List<DownState> downStateDowingList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.DOWNING);
		for (DownState eachDownState : downStateDowingList) {
			eachDownState.setState(DownStateData.PAUSE);
			DownStateData.updateState(eachDownState);
		}

		List<DownState> watingStateDownList = DownStateData.getDownStateListByOrderAndState(DownStateData.WAIT);
		for (DownState eachDownState : watingStateDownList) {
			eachDownState.setState(DownStateData.PAUSE);
			DownStateData.updateState(eachDownState);
		}

	}

	/**
	 * stop all downs, remove down over entries whose game is not installed
	 * and whose file is gone, then start the downing and wating ones again;
	 * startDown decides whether each begins or waits
	 */
	public static void resumeAllDownAndState() {
		stopAllDown();
		List<DownState> downStateList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.DOWNED);
		for (DownState eachDownState : downStateList) {

			String pageageName = eachDownState.getPackageName();
			Intent downOverGameIntent = PhoneUtil.getlaunchIntent(pageageName);
			if (downOverGameIntent == null) {
				boolean isFileExist = FileUtil.isFileExist(eachDownState.getFileName());
				if (!isFileExist) {
					DownStateData.deleteDownState(eachDownState);
				}
			}
		}

		List<DownState> downStateDowingList = DownStateData
				.getDownStateListByOrderAndState(DownStateData.DOWNING);
		for (DownState eachDownState : downStateDowingList) {
			// Changed in memory only, with no updateState here, before each entry goes through
			// startDown.
			eachDownState.setState(DownStateData.WAIT);
		}

		for (DownState eachDownState : downStateDowingList) {
			startDown(eachDownState);
		}

		List<DownState> watingStateDownList = DownStateData.getDownStateListByOrderAndState(DownStateData.WAIT);
		for (DownState eachDownState : watingStateDownList) {
			startDown(eachDownState);
		}
	}

	/**
	 * like resumeAllDownAndState, and also starts the paused downs
	 */
	public static void resumeAllDownAndStateAndPause() {
		resumeAllDownAndState();
		// Paused downs are started last, so they get a slot only if the max still allows it after
		// the downing and waiting ones.
		List<DownState> pausedStateDownList = DownStateData.getDownStateListByOrderAndState(DownStateData.PAUSE);
		for (DownState eachDownState : pausedStateDownList) {
			startDown(eachDownState);
		}
	}

	private static final DowningListenter DOWNING_LISTENTER = new DowningListenter() {

		@Override
		public void stop(DownInterface downInterface, int totalLength, int downedLength) {
		}

		@Override
		public void pause(DownInterface downInterface, int totalLength, int downedLength) {
			// Saves the state even when it is already paused.
			if (downInterface != null && downInterface instanceof DownState) {
				DownState outDownState = (DownState) downInterface;
				if (outDownState.getState() != DownStateData.PAUSE) {
					outDownState.setState(DownStateData.PAUSE);
				}
				DownStateData.updateState(outDownState);

			}
		}

		@Override
		public void dowing(DownInterface downInterface, int totalLength, int downedLength) {
			if (downInterface != null && downInterface instanceof DownState && totalLength > 0) {
				// Uses the stored state found by down id rather than the passed object, so the id
				// must have a stored entry.
				DownState downState = DownStateData.getDownState(downInterface.getDownId());

				// Marks the down over once the downed length reaches the total, e.g. 5000 of 5000.
				// The totalLength > 0 check means 0 of 0 never counts.
				if (downedLength >= totalLength) {
					if (downState.getState() != DownStateData.DOWNED && downedLength > 0) {
						downState.setState(DownStateData.DOWNED);
					}
				}
				downState.setDownLength(downedLength);
				downState.setTotalLength(totalLength);

				DownStateData.updateState(downState);
				if (downState.getState() == DownStateData.DOWNED) {

					// Waiting downs are started and the notice shows; only the install waits on auto
					// install. The install path is path + separator + file name.
					startWaitingsToStart();
					NoticeUtil.downloadCompleteNotice(downInterface);
					if (DownSettingData.isAutoInstanllWhenDowned()) {
						PhoneUtil.installAPK(
								downState.getPath() + File.separator + downState.getFileName());
					}
				}
			}
		}
	};
}
