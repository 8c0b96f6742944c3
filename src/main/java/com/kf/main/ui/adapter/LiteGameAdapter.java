/*
 * Fills a grid of game tiles: a manager tile, recommended games, installed games and, when online
 * with downloads allowed, an add-games tile. notifyDataSetChangedRresh builds that list in this
 * order, and getView picks each tile's look and click action from its package name and title.
 * Installed games launch directly. Recommended games show a server icon and their download state,
 * and a tap installs, launches, opens details or starts a download depending on that state. The
 * static isRefresh flag gates list refreshes, and every tile click resets it to 0.
 */
package com.kf.main.ui.adapter;

import android.content.Intent;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.handler.DownHandler;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameManagerActivityGroup;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiteGameAdapter extends COBaseAdapter<PackageInfo> {

	public final static String TAG = "LiteGameAdapter";

	/**
	 * The flag is static, so all instances share it. notifyDataSetChangedRresh applies a new list
	 * only while it is 0, and each tile click here sets it back to 0.
	 */
	public static int isRefresh = 0;

	public LiteGameAdapter(List<PackageInfo> dataList) {
		super(dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 1. 从视图加载view
		convertView = ViewUtil.buildView(R.layout.games_lite_my_game_row);
		LinearLayout stateLin = (LinearLayout) convertView
				.findViewById(R.id.down_state);
		ImageView stateIV = (ImageView) convertView
				.findViewById(R.id.down_state_img);
		TextView stateTV = (TextView) convertView
				.findViewById(R.id.down_state_text);
		ImageView ivRow = (ImageView) convertView.findViewById(R.id.lite_ivRow);
		ImageView recom = (ImageView) convertView
				.findViewById(R.id.lite_recom_mygame_icon);
		AsynImageView ivUrlRow = (AsynImageView) convertView
				.findViewById(R.id.lite_ivUrlRow);
		TextView tvRow = (TextView) convertView.findViewById(R.id.lite_tvRow);
		final PackageInfo eachInfo = getData(position);

		// 2. 按条目类型填充
		ivUrlRow.setVisibility(View.GONE);
		// The URL icon and the recommendation mark stay hidden unless the recommended-game branch
		// turns them back on.
		recom.setVisibility(View.GONE);
		// "gameManager" and "addGames" are sentinel entries added by notifyDataSetChangedRresh,
		// not real packages.
		if (eachInfo.getPackageName().equals("gameManager")) {
			ivRow.setBackgroundResource(R.drawable.game_lite_manager);
			
			ivRow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					BaseActivity.setLiteIsRuning(1);
					isRefresh = 0;
					UMengUtils.onEvent(R.string.statistics_qie_game_lite_manager);

					Intent intent = new Intent(BaseActivity.currentActivity,
							GameManagerActivityGroup.class);

					// If any download is in the DOWNING state, the manager opens with viewIndex 2;
					// otherwise it opens with no index extra.
					if (DownStateData.getDownStateListByOrderAndState(
							DownStateData.DOWNING).size() > 0)
						intent.putExtra("viewIndex", 2);
					BaseActivity.currentActivity.startActivity(intent);
				}
			});
			tvRow.setText(R.string.game_lite_manage);
			stateLin.setVisibility(View.GONE);
		} else if (eachInfo.getPackageName().equals("addGames")) {
			
			ivRow.setBackgroundResource(R.drawable.game_lite_addgame);
			
			// The add-games tile opens HomeActivityGroup and, unlike the manager tile, passes no
			// extras.
			ivRow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					isRefresh =0;
					BaseActivity.setLiteIsRuning(1);
					Intent intent = new Intent(BaseActivity.currentActivity,
							HomeActivityGroup.class);
					BaseActivity.currentActivity.startActivity(intent);
					
					UMengUtils.onEvent(R.string.statistics_qie_game_lite_add);

				}
			});
			tvRow.setText(R.string.game_lite_add);
			stateLin.setVisibility(View.GONE);
		} else if (eachInfo.getTitle() != null && !eachInfo.getTitle().equals("")) {
			ivRow.setBackgroundDrawable(eachInfo.getIconDrawable());
			ivRow.setTag(eachInfo);
			ivRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isRefresh=0;
					PackageInfo eachInfo = getData(position);
					AppPackageInfoUtil.savePackageInfoToLocal(eachInfo
							.getPackageName());
					PhoneUtil.launchGame(eachInfo.getPackageName());
				}
			});
			tvRow.setText(eachInfo.getTitle());
		}else {
			// The remaining entries are recommended games without a title. Their icon and name
			// come from the GameServer matched by package name.
			final GameServer gameServer = GameServerData.getGameServerListByPackageName(eachInfo.getPackageName());
			ivUrlRow.setVisibility(View.VISIBLE);
			ivRow.setVisibility(View.GONE);
			recom.setVisibility(View.VISIBLE);
			ivUrlRow.setImageUrl(ValueUtil.getString(R.string.base_http)
					+ gameServer.getContIcon());
			ivUrlRow.setTag(eachInfo);
			ivUrlRow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					PackageInfo eachInfo = getData(position);
					isRefresh=0;
					DownState ds = DownStateData.getDownState(eachInfo
							.getPackageName());

					// The tap is handled in this order: a finished download is installed from its
					// path and file name; otherwise an installed game is launched; otherwise, with
					// downloads hidden, the detail screen opens; otherwise a download starts.
					if (ds != null
							&& ds.getState() == DownStateData.DOWNED) {
						// 安装程序
						PhoneUtil.installAPK(ds.getPath() + File.separator
								+ ds.getFileName());
					} else {

						Intent packageNameIntent = PhoneUtil
								.getlaunchIntent(eachInfo.getPackageName());
						if (packageNameIntent != null) {
							PhoneUtil
									.launchGame(eachInfo.getPackageName());
							UMengUtils
									.onEvent(R.string.statistics_qie_game_lite_run);
						} else {
							// 判断是否隐藏下游
							if (ConfigUtil
									.isHideDownFunction()) {
								ViewUtil
										.goToGamerServerDetailActivity(gameServer);
							} else {
								DownHandler
										.startDown(gameServer);
								UMengUtils
										.onEvent(R.string.statistics_qie_game_lite_download);
							}
						}
					}
				}
			});
			tvRow.setText(gameServer.getContName());
			DownState ds = DownStateData.getDownState(eachInfo.getPackageName());
			stateLin.setVisibility(View.VISIBLE);
			// The state badge follows the download state. DOWNING shows a percentage, PAUSE shows
			// only an icon and DOWNED shows an install label. All three hide the recommendation
			// mark, which stays visible only when there is no such state.
			if (ds != null&& ds.getState() == DownStateData.DOWNING) {
				stateIV.setVisibility(View.VISIBLE);
				stateIV.setBackgroundResource(R.drawable.game_recom_dowing);
				stateTV.setText(getDownProcessText(ds.getTotalLength(), ds.getDownLength()));
				recom.setVisibility(View.GONE);
			} else if (ds != null
					&& ds.getState() == DownStateData.PAUSE) {
				stateIV.setVisibility(View.VISIBLE);
				stateIV.setBackgroundResource(R.drawable.game_recom_pause);
				stateTV.setVisibility(View.GONE);
				recom.setVisibility(View.GONE);
			} else if (ds != null
					&& ds.getState() == DownStateData.DOWNED) {
				stateIV.setVisibility(View.VISIBLE);
				stateIV.setBackgroundResource(R.drawable.game_recom_finish);
				stateTV.setText("安装");
				recom.setVisibility(View.GONE);
			}else{
				stateLin.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void notifyDataSetChangedRresh() {
		List<PackageInfo> packageInfoLists = new ArrayList<PackageInfo>();
		packageInfoLists.add(new PackageInfo("gameManager"));
		// The string starts with a space so that the first name is also space-bounded in the
		// membership test below.
		String recomPackageName = " ";
		// An empty recommendation list is reloaded once via relRecomList before it is read.
		if(PackageInfoData.getRecomDataList().size()==0){
			PackageInfoData.relRecomList();
		}
		for(PackageInfo pi : PackageInfoData.getRecomDataList()){
			packageInfoLists.add(pi);
			// Recommended names are joined with spaces. A local package whose whole name occurs in
			// that string is not added again.
			recomPackageName+=pi.getPackageName()+" ";
		}
		
		for (PackageInfo pi : PackageInfoData.getLocalPackageInfoList()) {
			// For example, recommended a.b and c.d give " a.b c.d ". Local c.d matches " c.d " and
			// is skipped, while local c gives " c ", which is not found, so it is added.
			if(recomPackageName.indexOf(" " + pi.getPackageName() + " ")<0) {
				packageInfoLists.add(pi);
			}
		}

		// The add-games tile is appended last, and only when there is a network connection and
		// downloads are not hidden.
		if (PhoneUtil.isConnectionNet()&&!ConfigUtil.isHideDownFunction()) {
			packageInfoLists.add(new PackageInfo("addGames"));
		}
		// While isRefresh is non-zero, the built list is discarded and the adapter keeps its old
		// data.
		if (isRefresh == 0) {
			notifyDataSetChanged(packageInfoLists);

			Log.d("aaaaa:" + packageInfoLists.size(), "12133aaaaaaa");

			// Once the grid exists in the current activity, the progress indicator is hidden and
			// the grid is shown.
			if (BaseActivity.currentActivity
					.findViewById(R.id.games_lite_cont_grid) != null
					&& packageInfoLists.size() > 0) {

				BaseActivity.currentActivity.findViewById(
						R.id.clock_progress_id).setVisibility(View.GONE);
				BaseActivity.currentActivity
						.findViewById(R.id.games_lite_cont_grid).setVisibility(
								View.VISIBLE);
			}
		}

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored because the framework's observable throws on a null observer.
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}

	// 計算進度
	public static String getDownProcessText(int totalLength, int downLength) {
		// For example, 50 of 200 gives 25.0 and " 25%". A zero or negative total forces the value
		// to 0, giving " 0%". The returned text always starts with a space.
		float percentage = (((float) downLength) / ((float) totalLength)) * 100;
		if (totalLength <= 0) {
			percentage = 0;
		}
		return " " + Math.round(percentage) + "%";
	}
}
