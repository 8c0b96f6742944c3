/*
 * Lists installed games as rows of icon and title, and launches a game when its icon is tapped.
 * For each package, getView checks GameServerData. When server data exists, the icon is loaded
 * from the network; otherwise the package's stored drawable is used. Both paths attach the same
 * click and touch behaviour. A new-installed flag from AppPackageInfoUtil shows a badge and is
 * cleared on launch. notifyDataSetChangedRresh reloads rows from PackageInfoData's local package
 * list.
 */
package com.kf.main.ui.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.PackageInfo;
import com.kf.main.ui.BaseActivity;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.PhoneUtil;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.util.List;

public class MyGameAdapter extends COBaseAdapter<PackageInfo>
{
	public MyGameAdapter(List<PackageInfo> dataList)
	{
		super(dataList);
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final View view = ViewUtil.buildView(R.layout.games_manager_my_game_row);

		LinearLayout stateLin = (LinearLayout) view
				.findViewById(R.id.down_state);
		ImageView stateIV = (ImageView) view
				.findViewById(R.id.down_state_img);
		TextView stateTV = (TextView) view
				.findViewById(R.id.down_state_text);
		final ImageView ivRow = (ImageView) view
				.findViewById(R.id.ivRow);
		ImageView recom = (ImageView) view
				.findViewById(R.id.recom_mygame_icon);
		final AsynImageView ivUrlRow = (AsynImageView) view
				.findViewById(R.id.ivUrlRow);
		TextView tvRow = (TextView) view.findViewById(R.id.tvRow);

		final PackageInfo eachInfo = getData(position);
		ivUrlRow.setVisibility(View.GONE);
		recom.setVisibility(View.GONE);
		// The optional widgets start hidden, so each branch below only turns on what it needs.
		stateLin.setVisibility(View.GONE);
		if (AppPackageInfoUtil.getNewInstalled(eachInfo
				.getPackageName())) {
			recom.setVisibility(View.VISIBLE);
		}
		// A non-null server entry selects the remote icon; the base URL string resource is
		// prefixed to its icon path.
		if (GameServerData.getGameServerListByPackageName(eachInfo
				.getPackageName()) != null) {
			ivUrlRow.setVisibility(View.VISIBLE);
			ivRow.setVisibility(View.GONE);
			ivUrlRow
					.setImageUrl(ValueUtil.getString(R.string.base_http)
							+ GameServerData.getGameServerListByPackageName(
									eachInfo.getPackageName())
									.getContIcon());
			ivUrlRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Re-reads the item at click time, then clears its new-installed flag and
					// saves the package locally before launching the game.
					PackageInfo eachInfo = getData(position);
					AppPackageInfoUtil.delNewInstalled(eachInfo
							.getPackageName());
					AppPackageInfoUtil.savePackageInfoToLocal(eachInfo.getPackageName());
					PhoneUtil.launchGame(eachInfo.getPackageName());
				}
			});

			ivUrlRow.setOnTouchListener(new View.OnTouchListener() {
				// Runs on every touch event, restarting the animation each time; returning false
				// leaves the event unconsumed, so the click listener still fires.
				public boolean onTouch(View v, MotionEvent event) {
					Animation animation = AnimationUtils.loadAnimation(BaseActivity.currentActivity,
							R.anim.changesize);
					v.startAnimation(animation);
					return false;
				}
			});

			tvRow.setText(eachInfo.getTitle());
		} else {
			ivRow.setBackgroundDrawable(eachInfo.getIconDrawable());
			ivRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					PackageInfo eachInfo = getData(position);
					AppPackageInfoUtil.delNewInstalled(eachInfo.getPackageName());
					AppPackageInfoUtil.savePackageInfoToLocal(eachInfo.getPackageName());
					PhoneUtil.launchGame(eachInfo.getPackageName());
				}
			});

			ivRow.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Animation animation = AnimationUtils.loadAnimation(BaseActivity.currentActivity,
							R.anim.changesize);
					v.startAnimation(animation);
					return false;
				}
			});

			tvRow.setText(eachInfo.getTitle());
		}

		return view;

	}

	public void notifyDataSetChangedRresh()
	{
		notifyDataSetChanged(PackageInfoData.getLocalPackageInfoList());
	}

	public static String getDownProcessText(int totalLength, int downLength)
	{
		// The ratio is computed before totalLength is checked; a zero total makes the float
		// division non-finite, and the check then replaces it with 0. Example: 50 of 200 gives
		// 25.0 and returns " 25%"; a total of 0 returns " 0%".
		float percentage = (float) downLength / totalLength * 100;

		if (totalLength <= 0)
		{
			percentage = 0;
		}
		return " " + Math.round(percentage) + "%";
	}
}
