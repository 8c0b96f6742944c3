/*
 * Lists locally installed packages that have an update, taken from PackageInfoData, with an update
 * button and a decline button on each row. Rows are recycled through a tagged view holder, and
 * each bind re-attaches the button listeners so they act on the row's current package. Update
 * starts a download for the matching GameServer, records the package with
 * AppPackageInfoUtil.addUnUpdate, reloads the list and switches to GameManagerActivityGroup.
 * Decline only records the package and reloads. Tapping the row itself opens the game's detail
 * screen.
 */
package com.kf.main.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.datamanager.PackageInfoData;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.handler.DownHandler;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameManagerActivityGroup;
import com.kf.main.utils.AppPackageInfoUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;

public class GamesUpdateListPlazaAdapter extends COBaseAdapter<PackageInfo>{
	
	public final static String TAG = "GamesUpdateListPlazaAdapter";
	
	public GamesUpdateListPlazaAdapter() {
		// Starts from PackageInfoData's local update list, and notifyDataSetChangedRresh re-reads
		// that same source.
		super(PackageInfoData.getLocalUpdatePackageInfoList());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PackageInfo packageInfo = getDataList().get(position);
		
		convertView = fillDataToPackageInfo(position, packageInfo,
					convertView);

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The package is fetched again by position at click time, so a reloaded list
				// decides which package opens.
				PackageInfo packageInfo = getDataList().get(position);
				if(packageInfo instanceof PackageInfo){
					// The local server list is searched first. Only when it has no match is
					// getGameServerListByPackageNameFromServer tried.
					GameServer gs = GameServerData.getGameServerListByPackageName(packageInfo.getPackageName());
					if(gs==null){
						try {
							gs=GameServerData.getGameServerListByPackageNameFromServer(packageInfo.getPackageName());
						} catch (Exception e) {
							// Exceptions from the fallback lookup are printed and not rethrown,
							// and the click still goes on to the detail call.
							e.printStackTrace();
						}
					}
					// ===========================================================
					// ===                       详情页面                       ===
					// ===========================================================

					ViewUtil.goToGamerServerDetailActivity(gs);
				}
			}
		});
		return convertView;
	}
	
	private View fillDataToPackageInfo(int position,
			final PackageInfo packageInfo, View convertView) {
		ChildViewHolder holder;
		
		// A recycled row is reused only when it carries a holder tag. Otherwise a new row is
		// inflated and its holder is built and tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ChildViewHolder) convertView.getTag();
		}else{
			convertView = ViewUtil.buildListViewChildByDimen(R.layout.games_update_list_plaza_row, R.dimen.games_update_list_plaza_row_height);
			
			// ===========================================================
			// ===                       保存viewHolder         ===
			// ===========================================================
			holder = new ChildViewHolder();
			holder.kf_item_icon=(ImageView)convertView.findViewById(R.id.update_pic_icon_id);
			holder.kf_item_toptime=(TextView)convertView.findViewById(R.id.update_item_toptime_id);
			holder.kf_item_bottomtime=(TextView)convertView.findViewById(R.id.update_item_bottomtime_id);
			holder.kf_item_name=(TextView)convertView.findViewById(R.id.update_item_name_id);
			holder.kf_item_time=(TextView)convertView.findViewById(R.id.update_item_time_id);
			holder.kf_item_type=(TextView)convertView.findViewById(R.id.update_item_type_id);
			holder.kf_item_version=(TextView)convertView.findViewById(R.id.update_item_local_version);
			holder.kf_item_new_version=(TextView)convertView.findViewById(R.id.update_item_new_version);
			holder.kf_item_btn=(Button)convertView.findViewById(R.id.update_item_btn_id);
			holder.kf_item_no_btn=(Button)convertView.findViewById(R.id.update_item_btn_no_id);
			convertView.setTag(holder);
		}
	
		// Every field is rewritten on each bind because a recycled row may still show another
		// package's values.
		holder.kf_item_time.setVisibility(View.VISIBLE);
		
		String title=packageInfo.getTitle();
		holder.kf_item_time.setText(title);
		holder.kf_item_icon.setVisibility(View.VISIBLE);
		holder.kf_item_icon.setImageDrawable(packageInfo.getIconDrawable());
		holder.kf_item_toptime.setVisibility(View.GONE);
		holder.kf_item_bottomtime.setVisibility(View.GONE);
		
		// Shows the installed size after the local_installed_size label. For example, label "Size"
		// and size "12M" give "Size:12M".
		holder.kf_item_name.setText(ValueUtil.getString(R.string.local_installed_size)+":"+packageInfo.getSize());
		holder.kf_item_version.setText(packageInfo.getLocalVersion());
		holder.kf_item_new_version.setText(packageInfo.getVersion());
		// Listeners are set on each bind and replace the ones from the row's previous use, so each
		// closure captures this bind's packageInfo.
		holder.kf_item_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GameServer gsr=GameServerData.getGameServerListByPackageName(packageInfo.getPackageName());
				DownHandler.startDown(gsr);
				// The package is recorded before the reload, so the refreshed list is built after
				// the change.
				AppPackageInfoUtil.addUnUpdate(packageInfo.getPackageName());
				notifyDataSetChangedRresh();
				Intent intent=new Intent(BaseActivity.currentActivity,GameManagerActivityGroup.class);
				// GameManagerActivityGroup receives viewIndex 2, and the current activity is
				// finished so the update screen is left behind.
				intent.putExtra("viewIndex", 2);
				BaseActivity.currentActivity.startActivity(intent);
				BaseActivity.currentActivity.finish();
				UMengUtils.onEvent(R.string.statistics_qie_game_update_update);
			}
		});
		holder.kf_item_no_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Declining records the package the same way as updating, but it starts no
				// download and stays on this screen.
				AppPackageInfoUtil.addUnUpdate(packageInfo.getPackageName());
				notifyDataSetChangedRresh();
				UMengUtils.onEvent(R.string.statistics_qie_game_update_cancel);
			}
		});
		return convertView;
	}

	public void notifyDataSetChangedRresh() {
		notifyDataSetChanged(PackageInfoData.getLocalUpdatePackageInfoList());
	}
	
	private class ChildViewHolder
	{
		ImageView kf_item_icon;
		TextView kf_item_toptime,kf_item_bottomtime,kf_item_name,kf_item_time,kf_item_type,kf_item_version,kf_item_new_version;
		Button kf_item_btn,kf_item_no_btn;
	}
}
