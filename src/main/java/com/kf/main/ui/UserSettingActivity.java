/*
 * Shows and edits alarm and download preferences. onCreate reads each stored value from
 * ClockManagerDataHandler or DownSettingData and paints the matching label or on/off background.
 * Each toggle handler re-reads the stored flag, inverts it, repaints the tapped view and writes it
 * back, so the store rather than the view holds the state. The two dialog handlers keep a pending
 * index apart from the confirmed one and commit only on OK. Changing the concurrent download count
 * also restarts running and waiting downloads under the new limit.
 */
package com.kf.main.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.ClockManagerDataHandler;
import com.kf.main.datamanager.DownSettingData;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.domain.DownState;
import com.kf.main.handler.DownHandler;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.UMengUtils;

import java.util.List;

public class UserSettingActivity extends BaseActivity {

	private TextView ring_time_notifaction_curtime_id; // 闹钟提醒时间
	private TextView tvSynDownNumber;

	/**
	 * newIndex holds the radio choice while the alarm dialog is open. selectIndex is the confirmed
	 * choice and changes only on OK.
	 */
	private int newIndex; // 用户点击选择项后的新下标
	private int selectIndex; // 当前选择的项的 下标
	/**
	 * This is the same pending and confirmed pair, used by the concurrent-download dialog.
	 */
	private int synDownNumbersNewIndex;
	private int synDownNumberSelectIndex;

	/**
	 * These labels are indexed by the position the dialog reports. They must therefore list the
	 * options in the same order as the clock_mamanger_time_contents array.
	 */
	private String clockTimeContents[]; // 闹钟提醒时间选项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_setting);

		// 1 init views
		ring_time_notifaction_curtime_id = (TextView) findViewById(R.id.ring_time_notifaction_curtime_id);

		// init data
		// 0. Clock
		clockTimeContents = ClockManagerDataHandler.getClockWakeContents();
		// The stored index is used directly into clockTimeContents, so it has to lie within that
		// array.
		selectIndex = ClockManagerDataHandler.getClockWakeTimeIndex();
		String currentTimeContent = clockTimeContents[selectIndex];
		ring_time_notifaction_curtime_id.setText(currentTimeContent);
		// 震动
		boolean isVibrate = ClockManagerDataHandler.canVibrate();
		// Every switch here uses clock_button_on for true and clock_button_off for false, and the
		// toggle handlers below repaint with the same pair.
		int resId = isVibrate ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;
		this.findViewById(R.id.launch_vibrate_btn_id).setBackgroundResource(
				resId);
		// 音乐

		boolean isSound = ClockManagerDataHandler.canSound();
		resId = isSound ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;
		this.findViewById(R.id.launch_sound_btn_id).setBackgroundResource(
				resId);

		// 1. downsettings
		boolean aotoInstallWhenDowned = DownSettingData
				.isAutoInstanllWhenDowned();
		resId = aotoInstallWhenDowned ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;
		this.findViewById(R.id.btnAutoInstallWhenDowned)
				.setBackgroundResource(resId);

		boolean autoDeleteWhenInstalled = DownSettingData
				.isAutoDeleteFileWhenInstanlled();
		resId = autoDeleteWhenInstalled ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;
		this.findViewById(R.id.btnDeleteWhenInstalled).setBackgroundResource(
				resId);

		this.tvSynDownNumber = (TextView) findViewById(R.id.tvSynDownNumber);
		// The index decides the dialog's preselected row, while the label shows the count itself
		// from getMaxDowningNumber().
		synDownNumberSelectIndex = DownSettingData.getMaxDowingNumberIndex();
		tvSynDownNumber.setText(DownSettingData.getMaxDowningNumber() + "");

		// When the download feature is hidden, both the section title and its container become
		// GONE, which removes them from the layout rather than only hiding them.
		int visibility = ConfigUtil.isHideDownFunction() ? View.GONE
				: View.VISIBLE;

		this.findViewById(R.id.tvDownSettingTitle).setVisibility(visibility);
		this.findViewById(R.id.llDownSetting).setVisibility(visibility);

	}

	@Override
	public void onClickBackBtn(View view) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.onEvent(R.string.statistics_qie_setup);
	}

	/**
	 * Reads the stored flag instead of the view, inverts it, repaints and saves it, so two taps
	 * return to the starting value.
	 */
	public void onClickSoundBtn(View view) {
		boolean isSound = ClockManagerDataHandler.canSound();
		isSound = !isSound;

		int resId = isSound ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;
		view.setBackgroundResource(resId);
		ClockManagerDataHandler.setSound(isSound);

		UMengUtils.onEvent(R.string.statistics_qie_setup_voice);
	}

	/**
	 * Uses the same read, invert, repaint and save cycle as the sound switch, logging the vibrate
	 * event before the repaint.
	 */
	public void onClickVibrateBtn(View view) {
		boolean isVibrate = ClockManagerDataHandler.canVibrate();
		isVibrate = !isVibrate;
		int resId = isVibrate ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;

		UMengUtils.onEvent(R.string.statistics_qie_setup_shock);

		view.setBackgroundResource(resId);
		ClockManagerDataHandler.setVibrate(isVibrate);
	}

	/**
	 * Builds a single-choice dialog preselected at selectIndex. Radio taps only record newIndex.
	 * OK commits a changed index to ClockManagerDataHandler, the label and selectIndex, while
	 * Cancel leaves everything unchanged.
	 */
	public void onClickShowTimeDialog(View view) {
		UMengUtils.onEvent(R.string.statistics_qie_setup_clocktime);

		// 未重新选择时保持当前选项
		newIndex = selectIndex;

		new AlertDialog.Builder(this)
				.setTitle(R.string.notification_time_single_choice_string)
				.setSingleChoiceItems(R.array.clock_mamanger_time_contents,
						selectIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								debug("选中了" + whichButton);
								newIndex = whichButton;
							}
						})

				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// If the already-selected row is confirmed, the save, the label
								// update and the analytics event are all skipped.
								if (newIndex != selectIndex) {
									ClockManagerDataHandler
											.setClockWakeTimeIndex(newIndex);
									selectIndex = newIndex;
									String currentTimeContent = clockTimeContents[newIndex];
									ring_time_notifaction_curtime_id
											.setText(currentTimeContent);

									// umeng 代码
									int eventResId = -1;
									// Only indices 0 to 3 map to an event id. Any other index
									// leaves eventResId at -1.
									switch (newIndex) {
									case 0:
										eventResId = R.string.statistics_qie_setup_clocktime_none;
										break;
									case 1:
										eventResId = R.string.statistics_qie_setup_clocktime_5;
										break;
									case 2:
										eventResId = R.string.statistics_qie_setup_clocktime_15;
										break;
									case 3:
										eventResId = R.string.statistics_qie_setup_clocktime_30;
										break;

									}

									UMengUtils.onEvent(eventResId);
								}

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						}).create().show();

	}

	/**
	 * Toggles whether finished downloads install automatically, with the same read, invert,
	 * repaint and save cycle. No analytics event is sent.
	 */
	public void onClickAutonInstallWhenDownedBtn(View view) {
		boolean isAutoInstanllWhenDowned = DownSettingData
				.isAutoInstanllWhenDowned();
		isAutoInstanllWhenDowned = !isAutoInstanllWhenDowned;
		int resId = isAutoInstanllWhenDowned ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;
		view.setBackgroundResource(resId);
		DownSettingData.setAutoInstanllWhenDowned(isAutoInstanllWhenDowned);
	}

	/**
	 * Toggles whether the downloaded file is deleted after install, in the same way as the switch
	 * above.
	 */
	public void onClickDeleteWhenInstalledBtn(View view) {
		boolean isAutoDeleteFileWhenInstanlled = DownSettingData
				.isAutoDeleteFileWhenInstanlled();
		isAutoDeleteFileWhenInstanlled = !isAutoDeleteFileWhenInstanlled;
		int resId = isAutoDeleteFileWhenInstanlled ? R.drawable.clock_button_on
				: R.drawable.clock_button_off;
		view.setBackgroundResource(resId);
		DownSettingData
				.setAutoDeleteFileWhenInstanlled(isAutoDeleteFileWhenInstanlled);
	}

	/**
	 * Uses the same pending and confirmed dialog pattern as the alarm dialog, over
	 * user_setting_down_setting_contents. Confirming a new value also reorders the download queue.
	 */
	public void onClickShowSynDownNumberDialog(View view) {
		UMengUtils.onEvent(R.string.statistics_qie_setup_downloadnums);

		// 未重新选择时保持当前选项
		synDownNumbersNewIndex = synDownNumberSelectIndex;

		new AlertDialog.Builder(this)
				.setTitle(R.string.notification_time_single_choice_string)
				.setSingleChoiceItems(
						R.array.user_setting_down_setting_contents,
						synDownNumberSelectIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								debug("选中了" + whichButton);
								synDownNumbersNewIndex = whichButton;
							}
						})

				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								if (synDownNumbersNewIndex != synDownNumberSelectIndex) {
									DownSettingData
											.setMaxDowningNumberByIndex(synDownNumbersNewIndex);
									// The label is read back from DownSettingData after the index
									// is saved, so it shows the count the store derives from that
									// index.
									tvSynDownNumber.setText(DownSettingData
											.getMaxDowningNumber() + "");
									synDownNumberSelectIndex = synDownNumbersNewIndex;
									// 重新下载
									DownHandler.stopAllDown(); // 暂停当前全部下载
									{
										// After the stop, downloads that were running are marked
										// WAIT and passed to startDown. Then every WAIT entry is
										// passed to startDown, so each restart follows the order
										// from getDownStateListByOrderAndState under the new
										// limit.
										List<DownState> downStateDowingList = DownStateData
												.getDownStateListByOrderAndState(DownStateData.DOWNING);
										for (DownState eachDownState : downStateDowingList) {
											eachDownState.setState(DownStateData.WAIT);
											DownHandler
													.startDown(eachDownState);
										}
									}

									{
										List<DownState> watingStateDownList = DownStateData
												.getDownStateListByOrderAndState(DownStateData.WAIT);
										for (DownState eachDownState : watingStateDownList) {
											DownHandler
													.startDown(eachDownState);
										}
									}

									int eventResId = -1;
									// Indices 0 to 4 map to event ids. Any other index leaves eventResId
									// at -1.
									switch (synDownNumbersNewIndex) {
									case 0:
										eventResId = R.string.statistics_qie_setup_downloadnums_1;
										break;
									case 1:
										eventResId = R.string.statistics_qie_setup_downloadnums_2;
										break;
									case 2:
										eventResId = R.string.statistics_qie_setup_downloadnums_3;
										break;
									case 3:
										eventResId = R.string.statistics_qie_setup_downloadnums_4;
										break;
									case 4:
										eventResId = R.string.statistics_qie_setup_downloadnums_5;
										break;

									}
									UMengUtils.onEvent(eventResId);

								}

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						}).create().show();
	}

}
