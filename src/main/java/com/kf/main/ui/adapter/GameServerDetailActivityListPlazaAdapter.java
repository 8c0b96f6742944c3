/*
 * Binds a week of one game's activities, taken from GameActivityData for the static
 * GameServerDetailActivity.currentGameServer, as day group rows and activity rows. Group rows
 * toggle expansion on click and carry an all-reminders switch. Activity rows show time, name, type
 * and join condition with a reminder button. Reminders are watched GameServer entries:
 * getGameServerToAddAlarm rewrites the shared currentGameServer with the activity's name, next
 * trigger time and activity watch type before GameServerData checks, adds or removes it, and every
 * change reloads the list.
 */
package com.kf.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.GameActivityData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameActivityGroup;
import com.kf.main.domain.GameActivityInterface;
import com.kf.main.domain.GameServer;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.utils.DateUtil;
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.util.Calendar;

/**
 * 游戏详情页面一周活动的adapter.
 */
public class GameServerDetailActivityListPlazaAdapter extends
		COBaseAdapter<GameActivityInterface> {

	public static final String TAG = "GameServerDetailActivityListPlazaAdapter";

	/**
	 * The first data set is built from currentGameServer when the adapter is constructed, so that
	 * field must already be set.
	 */
	public GameServerDetailActivityListPlazaAdapter() {
		super(
				GameActivityData
						.getWeekGameActivityInterfaceList(GameServerDetailActivity.currentGameServer));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Neither row kind reuses convertView; both fill methods inflate a new view on every call.
		GameActivityInterface tempGameActivityInterface = getDataList().get(
				position);
		if (tempGameActivityInterface instanceof GameActivity) {
			GameActivity tempGameActivity = (GameActivity) tempGameActivityInterface;
			convertView = fillDataToGameActivity(position, tempGameActivity,
					convertView);
		} else if (tempGameActivityInterface instanceof GameActivityGroup) {
			GameActivityGroup tempGameActivityGroup = (GameActivityGroup) tempGameActivityInterface;
			convertView = fillDataToGameActivityGroup(position,
					tempGameActivityGroup);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only group rows react to a row click; activity rows respond only through their
				// reminder button.
				GameActivityInterface tempGameActivityInterface = getDataList()
						.get(position);
				// 组行展开收缩
				if (tempGameActivityInterface instanceof GameActivityGroup) {
					GameActivityGroup tempGameActivityGroup = (GameActivityGroup) tempGameActivityInterface;
					tempGameActivityGroup.setExpanding(!tempGameActivityGroup
							.isExpanding());
					notifyDataSetChangedRresh();
				}
			}
		});

		return convertView;
	}

	// 组行
	private View fillDataToGameActivityGroup(int position,
			final GameActivityGroup tempGameActivityGroup) {
		View convertView = ViewUtil.buildView(R.layout.base_activity_list_group);
		TextView tvGroupTitle = (TextView) convertView
				.findViewById(R.id.tvGroupTitle);
		TextView tvGroupTitle_current = (TextView) convertView
				.findViewById(R.id.tvGroupTitle_current);
		final ImageView tvGroupTitle_select = (ImageView) convertView
				.findViewById(R.id.tvGroupTitle_select);
		ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
		// 判定是否时当天
		if (position == 0) {
			if (tempGameActivityGroup.getType() == (Calendar.getInstance()
					.get(Calendar.DAY_OF_WEEK) - 1)) {
				tvGroupTitle_current.setVisibility(View.VISIBLE);
			}
		}

		// 填充字体
		FontUtil.fillFontToView(tvGroupTitle);
		// 根据列表内容设置选择或不选择

		if (!tempGameActivityGroup.isAllalarm()) {
			// The switch shows game_all_selected when isAllalarm is false; otherwise it keeps the
			// layout's own background.
			tvGroupTitle_select.setBackgroundResource(R.drawable.game_all_selected);
		}
		// 全部提醒切换
		tvGroupTitle_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置全部提醒
				for (GameActivityInterface gai : GameActivityData
						.getEveryDayGameActivityListByType(
								tempGameActivityGroup.getType(),
								GameServerDetailActivity.currentGameServer)) {
					// Each item in the day's list is cast to GameActivity, so that list must hold
					// activities only.
					GameActivity ga = (GameActivity) gai;
					// The same shared server object is retargeted at each activity before its
					// watch is checked or changed.
					GameServer currentGameServer = getGameServerToAddAlarm(ga);
					boolean isWatch = GameServerData
							.isMyWatchGameServer(currentGameServer);
					// 添加提醒
					if (tempGameActivityGroup.isAllalarm()) {
						if (!isWatch) {
							GameServerData
									.addMyWatchGameServer(currentGameServer);
							if (!tempGameActivityGroup.isAllalarm()) {
								tvGroupTitle_select
										.setBackgroundResource(R.drawable.game_all_selected);
							}
						}
					} else {
						// 取消提醒
						if (isWatch) {
							GameServerData
									.unWatchGameServer(currentGameServer);
							if (!tempGameActivityGroup.isAllalarm()) {
								tvGroupTitle_select
										.setBackgroundResource(R.drawable.game_all_unselected);
							}
						}
					}
				}
				UMengUtils
						.onEvent(R.string.statistics_qie_game_detail_activity_group);
				// The reload redraws the group row, so the switch and each button take their
				// drawables from the new watch state.
				notifyDataSetChangedRresh();
			}
		});
		tvGroupTitle.setText(tempGameActivityGroup.getTitleResId());
		// 展开控制
		if (tempGameActivityGroup.isExpanding()) {
			tvGroupTitle.setTextColor(BaseActivity.currentActivity
					.getResources().getColor(R.color.group_text_expend));
			ivArrow.setBackgroundResource(R.drawable.arrow_expend);
		} else {
			tvGroupTitle.setTextColor(BaseActivity.currentActivity
					.getResources().getColor(R.color.group_text_close));
			ivArrow.setBackgroundResource(R.drawable.arrow_close);
		}
		return convertView;
	}

	// 组元素行
	private View fillDataToGameActivity(int position,
			final GameActivity tempGameActivity, View convertView) {
		// Each call inflates a new row at the dimen height and a new holder, so rows are never
		// recycled.
		View view = ViewUtil
				.buildListViewChildByDimen(
						R.layout.game_server_detail_activity_row,
						R.dimen.games_activity_list_plaza_row_height);
		ChildViewHolder holder = new ChildViewHolder();
		holder.kf_item_icon = (AsynImageView) view
				.findViewById(R.id.kf_pic_icon_id);
		holder.kf_item_toptime = (TextView) view
				.findViewById(R.id.kf_item_toptime_id);
		holder.kf_item_bottomtime = (TextView) view
				.findViewById(R.id.kf_item_bottomtime_id);
		holder.kf_item_name = (TextView) view.findViewById(R.id.kf_item_name_id);
		holder.kf_item_time = (TextView) view.findViewById(R.id.kf_item_time_id);
		holder.kf_item_type = (TextView) view.findViewById(R.id.kf_item_type_id);
		holder.kf_item_condition = (TextView) view
				.findViewById(R.id.kf_item_condition_id);
		holder.kf_item_version = (TextView) view
				.findViewById(R.id.kf_item_version_id);
		holder.kf_item_btn = (Button) view.findViewById(R.id.kf_item_btn_id);

		// 填充字体
		FontUtil.fillFontToView(holder.kf_item_btn);

		GameServer btnGameServer = GameServerDetailActivity.currentGameServer;
		// The watch type actid + WATCH_TYPE_ACTIVITY must match the one set in getGameServerToAddAlarm, so the
		// button checks the same entry its click adds or removes. This also changes the shared
		// currentGameServer.
		btnGameServer.setWatchType(tempGameActivity.getActid() + GameServer.WATCH_TYPE_ACTIVITY);
		boolean isWatch = GameServerData.isMyWatchGameServer(btnGameServer);
		// The button is selected exactly when the watch entry for this activity's type exists.
		if (isWatch) {
			holder.kf_item_btn
					.setBackgroundResource(R.drawable.game_all_selected);
		} else {
			holder.kf_item_btn
					.setBackgroundResource(R.drawable.game_all_unselected);
		}
		holder.kf_item_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameServer currentGameServer = getGameServerToAddAlarm(tempGameActivity);
				boolean isWatch = GameServerData
						.isMyWatchGameServer(currentGameServer);
				// Inverts the current state into the target state: an unwatched activity is added,
				// and a watched one is removed.
				isWatch = (isWatch) ? false : true;
				int resId;
				if (isWatch) {
					GameServerData.addMyWatchGameServer(currentGameServer);
					resId = R.drawable.botton_for_cancelclock;
				} else {
					GameServerData.unWatchGameServer(currentGameServer);
					resId = R.drawable.button_for_setclock;
				}
				// The clock drawables set here last only until the reload below rebuilds the row
				// with the selected or unselected drawable.
				v.setBackgroundResource(resId);
				UMengUtils
						.onEvent(R.string.statistics_qie_game_detail_activity_one_clock);
				notifyDataSetChangedRresh();
			}
		});

		view.setTag(holder);

		// Activity rows hide the icon, single time and top time views, and show only the bottom
		// time.
		holder.kf_item_icon.setVisibility(View.GONE);
		holder.kf_item_time.setVisibility(View.GONE);
		holder.kf_item_toptime.setVisibility(View.GONE);
		holder.kf_item_bottomtime.setVisibility(View.VISIBLE);
		// getContTime is split on spaces; only a value with exactly two parts fills the bottom
		// time with the second part, and any other shape leaves it empty.
		String[] times = tempGameActivity.getContTime().split(" ");
		if (times != null && times.length == 2) {
			holder.kf_item_bottomtime.setText(times[1]);
		}
		// getContName is split on spaces: the first word becomes the name and the second the type,
		// so "Boss Raid" gives name Boss and type Raid.
		holder.kf_item_name.setText(tempGameActivity.getContName().split(" ")[0]);
		holder.kf_item_type.setText(tempGameActivity.getContName().split(" ")[1]);

		holder.kf_item_condition.setText(tempGameActivity.getActjion());

		return view;
	}

	/**
	 * 刷新页面
	 */
	public void notifyDataSetChangedRresh() {
		// Rebuilds the week list from GameActivityData for the current server, which picks up
		// changed expansion and watch state.
		notifyDataSetChanged(GameActivityData
				.getWeekGameActivityInterfaceList(GameServerDetailActivity.currentGameServer));
	}

	/**
	 * 获取GameServer 用于添加活动
	 */
	public static GameServer getGameServerToAddAlarm(
			GameActivity tempGameActivity) {
		// Works on the shared currentGameServer itself, so callers and later rows see the name,
		// time and watch type written here.
		GameServer currentGameServer = GameServerDetailActivity.currentGameServer;
		currentGameServer.setActName(tempGameActivity.getContName().split(" ")[0]);// 活动名字
		// Days from today to the activity's weekday. Sunday is 0 as in the group rows, so a Monday
		// activity (1) seen on Wednesday (DAY_OF_WEEK 4) gives 1 - 4 + 1 = -2.
		int dayOffset = tempGameActivity.getActtype()
				- Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1;
		Calendar calendar = Calendar.getInstance();
		// A negative offset wraps into next week, so -2 becomes 5 days ahead. Calendar's lenient
		// set rolls a day past the month's end into the next month.
		if (dayOffset < 0) {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayOffset
					+ 7);
		} else {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayOffset);
		}
		// The alarm string holds only the month and day in 月/日 form followed by the time part of
		// getContTime, the text after its first space or all of it when it has none; no year.
		String alarmTime = (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DATE) + "日 "
				+ tempGameActivity.getContTime().substring(tempGameActivity.getContTime().indexOf(" ") + 1);
		// DateUtil parses the month-day-time string into a timestamp that is compared with now.
		long triggerAtTime = DateUtil.getTimeByDateString(alarmTime);
		// 时间已过则顺延一周
		if (triggerAtTime < Calendar.getInstance().getTimeInMillis()) {
			// Moves the already shifted date forward by dayOffset plus 7 more days and rebuilds
			// the alarm string from it.
			calendar.set(Calendar.DATE,
					calendar.get(Calendar.DATE) + dayOffset + 7);
			alarmTime = (calendar.get(Calendar.MONTH) + 1) + "月"
					+ calendar.get(Calendar.DATE) + "日 "
					+ tempGameActivity.getContTime().substring(tempGameActivity.getContTime().indexOf(" ") + 1);
		}
		currentGameServer.setActTime(alarmTime);// 设置时间
		// The same actid plus WATCH_TYPE_ACTIVITY value the row button uses, so the add or remove
		// targets the entry that button checks.
		currentGameServer.setWatchType(tempGameActivity.getActid() + GameServer.WATCH_TYPE_ACTIVITY);// 设置活动id
		return currentGameServer;
	}

	// 列表中的视图
	static class ChildViewHolder {
		TextView kf_item_toptime;
		TextView kf_item_bottomtime;
		AsynImageView kf_item_icon;
		TextView kf_item_time;
		TextView kf_item_type;
		TextView kf_item_name;
		TextView kf_item_condition;
		TextView kf_item_version;
		Button kf_item_btn;
	}
}
