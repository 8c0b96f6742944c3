/*
 * Renders each locally running package as a row with its icon and title. Tapping the icon asks
 * ActivityManager to kill that package's background processes and records an analytics event. The
 * list can be reloaded from PackageInfoData's running-package query, gated by the shared static
 * isRefresh flag. System services are reached through BaseActivity.currentActivity, so it must be
 * set whenever rows are clicked or refreshed.
 */
package com.kf.main.ui.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.PackageInfo;
import com.kf.main.ui.BaseActivity;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.util.List;

public class LiteRunningAdapter extends COBaseAdapter<PackageInfo>
{
	public static final String TAG = "LiteRunningAdapter";
	/**
	 * Static, so every instance of the adapter shares one value; any nonzero value makes
	 * notifyDataSetChangedRresh do nothing.
	 */
	public static int isRefresh = 0;
	
	public LiteRunningAdapter(List<PackageInfo> dataList)
	{
		super(dataList);
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; convertView is not consulted.
		final View view = ViewUtil.buildView(R.layout.games_lite_my_game_row);

		final ImageView ivRow = (ImageView) view
				.findViewById(R.id.lite_ivRow);
		ImageView recom = (ImageView) view
				.findViewById(R.id.lite_recom_mygame_icon);
		final AsynImageView ivUrlRow = (AsynImageView) view
				.findViewById(R.id.lite_ivUrlRow);
		TextView tvRow = (TextView) view.findViewById(R.id.lite_tvRow);

		PackageInfo eachInfo = getData(position);
		ivUrlRow.setVisibility(View.GONE);
		recom.setVisibility(View.GONE);
		
		ivRow.setBackgroundDrawable(eachInfo.getIconDrawable());
		ivRow.setTag(eachInfo);
		ivRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up again at click time, so the kill targets whatever package
				// holds this position when tapped.
				PackageInfo eachInfo = getData(position);
				ActivityManager am = (ActivityManager) BaseActivity.currentActivity
						.getSystemService(Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(eachInfo.getPackageName());
				UMengUtils.onEvent(R.string.statistics_qie_game_lite_memory_clean_one);
			}
		});
		tvRow.setText(eachInfo.getTitle());
		return view;
	}

	public void notifyDataSetChangedRresh() {
		if (isRefresh==0) {
			ActivityManager am = (ActivityManager) BaseActivity.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			notifyDataSetChanged(PackageInfoData.getLocalRunPackageInfoList(am));
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored rather than passed to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
