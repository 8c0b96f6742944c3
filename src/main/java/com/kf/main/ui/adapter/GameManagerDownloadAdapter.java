/*
 * Binds the download manager list, which mixes group header rows and per-game download rows, each
 * built from one DownStateInterface in the adapter's data list. Group rows are inflated fresh each
 * time and show a title with a count of games in matching states. Game rows reuse a RowHolder kept
 * in the view tag and show icon, name, progress, status text, an operate button and an expandable
 * menu. A click toggles either the single expanded game row through expandIndex or a group's
 * expanding flag. Download actions go through DownHandler and DownStateData, and then the list is
 * reloaded from DownStateData.
 */
package com.kf.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.alarm.NoticeUtil;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.DownStateGroup;
import com.kf.main.domain.DownStateInterface;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.ui.BaseActivity;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.FileUtil;
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.io.File;
import java.util.List;

/**
 * 游戏下载适配器
 */
public class GameManagerDownloadAdapter extends COBaseAdapter<DownStateInterface> {

	/** 当前展开的菜单行的索引 没有展开任何行则是-1 */
	private int expandIndex = -1;

	/**
	 * The list is handed to COBaseAdapter, and getDataList and getData read it back by position.
	 */
	public GameManagerDownloadAdapter(List<DownStateInterface> dataList) {
		super(dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Dispatches on the runtime type of the item: game rows may reuse convertView, while group
		// rows ignore it and inflate a new view.
		DownStateInterface tempDownStateInterface = getDataList().get(position);
		if (tempDownStateInterface instanceof DownState) {
			DownState tempDownState = (DownState) tempDownStateInterface;
			convertView = fillDataToDownState(position, tempDownState,
					convertView);
		} else if (tempDownStateInterface instanceof DownStateGroup) {
			DownStateGroup tempDownStateGroup = (DownStateGroup) tempDownStateInterface;
			convertView = fillDataToDownStateGroup(position, tempDownStateGroup);
		}
		// 列表项点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read again by position at click time, so the listener acts on
				// whatever sits at that index after a refresh.
				DownStateInterface downStateInterface = getData(position);
				// 游戏行点击
				if (downStateInterface instanceof DownState) {
					// Only one game row can be expanded. Clicking the expanded row collapses it,
					// and clicking any other row moves the expansion there; on the redraw,
					// fillMenuViewRow applies expandIndex to every row.
					if (expandIndex == position) {
						expandIndex = -1;
						v.findViewById(R.id.llMenu).setVisibility(View.GONE);
					} else {
						expandIndex = position;
					}
					notifyDataSetChanged();
				}
				// 组行点击
				else if (downStateInterface instanceof DownStateGroup) {
					DownStateGroup downStateGroup = (DownStateGroup) downStateInterface;
					// Unlike a game row click, this reloads the whole list from DownStateData
					// instead of only redrawing the current items.
					downStateGroup.setExpanding(!downStateGroup.isExpanding());
					notifyDataSetChangedRresh();
				}
			}
		});
		return convertView;
	}

	/**
	 * 刷新
	 */
	public void notifyDataSetChangedRresh() {
		// Replaces the adapter's data with the list DownStateData builds for the download screen
		// and redraws; the cancel/delete action and group toggling end here.
		notifyDataSetChanged(DownStateData
				.getDownStateInterfaceListInDownloadActivity());
	}

	/**
	 * 填充数据到下载组
	 */
	private View fillDataToDownStateGroup(int position,
			DownStateGroup tempDownStateGroup) {
		// Group rows never recycle convertView, so no holder is needed and each call inflates
		// base_list_group.
		View convertView = ViewUtil.buildView(R.layout.base_list_group);
		TextView tvGroupTitle = (TextView) convertView
				.findViewById(R.id.tvGroupTitle);
		ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
		// 填充字体
		FontUtil.fillFontToView(tvGroupTitle);
		// The group's state picks its title and which game states it counts. The count walks every
		// DownState in the current data list, so a DOWNING group over two downing games and one
		// paused game counts 3.
		int state = tempDownStateGroup.getState();
		int btnTitleResid = -1;
		int number = -1;
		switch (state) {
		// 已下载
		case DownStateData.DOWNED:
			btnTitleResid = R.string.game_manager_down_group_title_downed;
			number = 0;
			for (DownStateInterface downStateInterface : getDataList()) {
				if (downStateInterface instanceof DownState) {
					DownState tempDownState = (DownState) downStateInterface;
					if (tempDownState.getState() == DownStateData.DOWNED) {
						number++;
					}
				}
			}
			break;
		// 下载中、暂停、等待
		case DownStateData.DOWNING:
		case DownStateData.PAUSE:
		case DownStateData.WAIT:
			btnTitleResid = R.string.game_manager_down_group_title_dowing;
			number = 0;
			for (DownStateInterface downStateInterface : getDataList()) {
				if (downStateInterface instanceof DownState) {
					DownState tempDownState = (DownState) downStateInterface;
					int eachState = tempDownState.getState();
					if (eachState == DownStateData.DOWNING
							|| eachState == DownStateData.PAUSE
							|| eachState == DownStateData.WAIT) {
						number++;
					}
				}
			}
			break;
		default:
			break;
		}
		String btnTitle = ValueUtil.getString(btnTitleResid);
		// A count of zero, or the -1 left by an unlisted state, adds no suffix; a count of 3
		// appends (3) to the title.
		if (number > 0) {
			btnTitle += "(" + number + ")";
		}
		tvGroupTitle.setText(btnTitle);
		// 展开控制
		if (tempDownStateGroup.isExpanding()) {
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

	/**
	 * 填充数据到下载
	 */
	private View fillDataToDownState(final int position,
			final DownState tempDownState, View convertView) {
		RowHolder holder = null;
		// A recycled view is reused only when its tag is a RowHolder, so a group row passed in as
		// convertView is replaced by a fresh download row.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof RowHolder) {
			holder = (RowHolder) convertView.getTag();
		} else {
			convertView = ViewUtil
					.buildView(R.layout.games_manager_download_row);
			holder = new RowHolder();
			holder.tvDownStateName = (TextView) convertView
					.findViewById(R.id.tvDownStateName);
			holder.pbDownState = (ProgressBar) convertView
					.findViewById(R.id.pbDownState);
			holder.tvDownStateMsg = (TextView) convertView
					.findViewById(R.id.tvDownStateMsg);
			holder.llMenu = (LinearLayout) convertView
					.findViewById(R.id.llMenu);
			holder.btnDeleteOrCancel = (Button) convertView
					.findViewById(R.id.btnDeleteOrCancel);
			holder.btnGotoDetail = (Button) convertView
					.findViewById(R.id.btnGotoDetail);
			holder.btnOperate = (Button) convertView
					.findViewById(R.id.btnOperate);
			holder.aivIcon = (AsynImageView) convertView
					.findViewById(R.id.aivIcon);
			convertView.setTag(holder);
		}
		// Any failure looking up the game or its icon, such as no server for this package, is
		// swallowed: the row shows the default icon, not one left from a recycled row.
		try {
			// 填充图标
			holder.aivIcon.setImageUrl(ValueUtil
					.getString(R.string.base_http)
					+ GameServerData.getGameServerListByPackageName(
							tempDownState.getPackageName()).getContIcon());
		} catch (Exception e) {
			holder.aivIcon.setImageUrl(null);
		}
		// 填充数据
		holder.tvDownStateName.setText(ValueUtil
				.cutFileNameWithOutAPK(tempDownState.getFileName()));
		// The max is set before the progress, so progress is measured against this download's
		// total; 512 of 2048 fills a quarter of the bar.
		holder.pbDownState.setMax(tempDownState.getTotalLength());
		holder.pbDownState.setProgress(tempDownState.getDownLength());
		holder.tvDownStateMsg.setText(DownStateData
				.getDownProcessText(tempDownState));
		// 填充按钮内容
		fillDownStateOperateButton(holder.btnOperate, position);
		fillMenuViewRow(holder, position);
		return convertView;
	}

	/**
	 * 填充菜单行
	 */
	private void fillMenuViewRow(RowHolder holder, final int position) {
		// Reads the item again by position instead of using the caller's DownState; both come from
		// the same index.
		DownStateInterface downStateInterface = getData(position);
		if (downStateInterface instanceof DownState) {
			DownState tempDownState = (DownState) downStateInterface;
			// 菜单
			holder.llMenu.setVisibility(expandIndex == position ? View.VISIBLE
					: View.GONE);
			// 按钮
			int titleResId;
			int bgResId;
			// Waiting, paused and downing downloads get a cancel button, and every other state
			// gets delete.
			switch (tempDownState.getState()) {
			// 下载中
			case DownStateData.WAIT:
			case DownStateData.PAUSE:
			case DownStateData.DOWNING:
				bgResId = R.drawable.btn_game_manager_row_bottom_cancel;
				titleResId = R.string.game_manager_down_row_bottom_left_title_cacel;
				break;
			// 删除
			default:
				titleResId = R.string.game_manager_down_row_bottom_left_title_delete;
				bgResId = R.drawable.btn_game_manager_row_bottom_delete;
				break;
			}
			holder.btnDeleteOrCancel.setText(titleResId);
			holder.btnDeleteOrCancel.setBackgroundResource(bgResId);
			// 删除或者取消按钮
			holder.btnDeleteOrCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownStateInterface downStateInterface = getData(position);
					if (downStateInterface instanceof DownState) {
						DownState tempDownState = (DownState) downStateInterface;
						int state = tempDownState.getState();
						// The download is stopped first whatever its state. For the four listed
						// states, the package name goes to AppPackageInfoUtil.removeUnUpdate, the
						// record is reset to UNDOWN with zero lengths and saved, the file is
						// deleted by its file name, and the list is reloaded. Any other state gets
						// only the stop.
						DownHandler.stopDownNoNoticeUtil(tempDownState);
						switch (state) {
						// 已下载或下载中
						case DownStateData.DOWNED:
						case DownStateData.WAIT:
						case DownStateData.PAUSE:
						case DownStateData.DOWNING:
							AppPackageInfoUtil
									.removeUnUpdate(tempDownState
											.getPackageName());
							tempDownState.setState(DownStateData.UNDOWN);
							tempDownState.setDownLength(0);
							tempDownState.setTotalLength(0);
							DownStateData.updateState(tempDownState);
							FileUtil.deleteFile(tempDownState.getFileName());
							notifyDataSetChangedRresh();
							break;
						default:
							break;
						}
					}
				}
			});
			// 查看详情按钮
			holder.btnGotoDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownStateInterface downStateInterface = getData(position);
					if (downStateInterface instanceof DownState) {
						DownState tempDownState = (DownState) downStateInterface;
						// The game is looked up with the download's id, and the result is passed
						// to the detail screen.
						GameServer gameServer = GameServerData
								.getGameServerListByPackageName(tempDownState
										.getDownId());
						ViewUtil.goToGamerServerDetailActivity(gameServer);
					}
				}
			});
		}
	}

	/**
	 * 填充下载状态操作按钮
	 */
	private void fillDownStateOperateButton(Button btnOperate, final int index) {
		DownStateInterface downStateInterface = getData(index);
		if (downStateInterface instanceof DownState) {
			DownState downState = (DownState) downStateInterface;
			// Starts from UNDOWN, and the label and drawable follow the state; any unlisted state
			// shows the download label.
			int statue = DownStateData.UNDOWN;
			if (downState != null) {
				statue = downState.getState();
			}
			int resId, btnTitleStringResid;
			switch (statue) {
			// 下载中
			case DownStateData.DOWNING:
				btnTitleStringResid = R.string.operate_btn_title_pause;
				resId = R.drawable.botton_for_downing;
				break;
			// 暂停
			case DownStateData.PAUSE:
				btnTitleStringResid = R.string.operate_btn_title_go_on_down;
				resId = R.drawable.botton_for_pause;
				break;
			// 已下载
			case DownStateData.DOWNED:
				resId = R.drawable.botton_for_install;
				btnTitleStringResid = R.string.operate_btn_title_install;
				break;
			// 等待
			case DownStateData.WAIT:
				btnTitleStringResid = R.string.operate_btn_title_pls_waiting;
				resId = R.drawable.botton_for_waiting;
				break;
			default:
				resId = R.drawable.botton_for_hugeclick;
				btnTitleStringResid = R.string.operate_btn_title_pls_down;
				break;
			}
			// 填充字体
			FontUtil.fillFontToView(btnOperate);
			btnOperate.setText(btnTitleStringResid);
			btnOperate.setBackgroundResource(resId);
			btnOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownStateInterface downStateInterface = getData(index);
					if (downStateInterface instanceof DownState) {
						DownState tempDownState = (DownState) downStateInterface;
						int state = tempDownState.getState();
						// Acts on the state at click time. DOWNING stops the download and WAIT
						// does nothing. DOWNED installs the APK at path plus separator plus file
						// name, for example a path of /dl and a file name of g.apk give /dl/g.apk.
						// PAUSE restarts the download and posts the start notice, and anything
						// else starts it without a notice.
						switch (state) {
						case DownStateData.DOWNING:
							DownHandler.stopDown(tempDownState);
							break;
						case DownStateData.WAIT:
							break;
						case DownStateData.DOWNED:
							if (tempDownState != null) {
								PhoneUtil.installAPK(tempDownState.getPath()
										+ File.separator
										+ tempDownState.getFileName());
							}
							break;
						case DownStateData.PAUSE:
							DownHandler.startDown(tempDownState);
							NoticeUtil.downloadStartNotice();
							break;
						default:
							DownHandler.startDown(tempDownState);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 列表row holder.
	 */
	private class RowHolder {
		AsynImageView aivIcon;
		TextView tvDownStateName;
		ProgressBar pbDownState;
		TextView tvDownStateMsg;
		LinearLayout llMenu;
		Button btnDeleteOrCancel;
		Button btnGotoDetail;
		Button btnOperate;
	}

}
