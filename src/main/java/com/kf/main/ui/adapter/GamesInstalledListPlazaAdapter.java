/*
 * Lists the packages returned by PackageInfoData.getLocalPackageInfoList(), one row per package
 * with icon, title, size and location. Each row has a button that starts the system uninstall
 * screen for that package. Tapping a row finds the matching GameServer, locally or through the
 * remote lookup, and opens the detail screen with a version label built from the local size.
 * notifyDataSetChangedRresh refetches the package list.
 */
package com.kf.main.ui.adapter;

import android.content.Intent;
import android.net.Uri;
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
import com.kf.main.ui.BaseActivity;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;

public class GamesInstalledListPlazaAdapter extends COBaseAdapter<PackageInfo>{

	public static final String TAG = "GamesInstalledListPlazaAdapter";
	
	public GamesInstalledListPlazaAdapter() {
		super(PackageInfoData.getLocalPackageInfoList());
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final PackageInfo packageInfo = getDataList().get(position);
		convertView = fillDataToPackageInfo(position, packageInfo, convertView);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageInfo packageInfo = getDataList().get(position);
				// Every entry in the list is a PackageInfo, so this check fails only when the
				// entry is null.
				if (packageInfo instanceof PackageInfo) {
					GameServer gs = GameServerData.getGameServerListByPackageName(packageInfo.getPackageName());
					// If both lookups miss, or the remote one throws, gs stays null and is passed
					// on as null. The version label is set only on a server that was found.
					if (gs == null) {
						try {
							gs = GameServerData.getGameServerListByPackageNameFromServer(packageInfo.getPackageName());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (gs != null) {
						// The version label is built from the local package size, e.g. size "12M"
						// gives "普通版(12M)", on a clone, so the lists keep the game's version.
						try {
							gs = (GameServer) gs.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						gs.setVersion("普通版("+packageInfo.getSize()+")");
					}
					ViewUtil.goToGamerServerDetailActivity(gs);
				}
			}
		});
		return convertView;
	}
	

	private View fillDataToPackageInfo(final int position, final PackageInfo packageInfo, View convertView) {
		ChildViewHolder holder = null;
		// A row is reused only when it carries a tag. Each bind sets the visibility of the icon,
		// title and time views again, so a reused row shows only the current package.
		if (convertView == null || convertView.getTag() == null ) {
			convertView = ViewUtil.buildListViewChildByDimen(R.layout.games_installed_list_plaza_row,R.dimen.games_server_list_plaza_row_height);
			holder = new ChildViewHolder();
			holder.kf_item_icon = (ImageView) convertView.findViewById(R.id.installed_pic_icon_id);
			holder.kf_item_toptime = (TextView)convertView.findViewById(R.id.installed_item_toptime_id);
			holder.kf_item_bottomtime = (TextView)convertView.findViewById(R.id.installed_item_bottomtime_id);
			holder.kf_item_name = (TextView)convertView.findViewById(R.id.installed_item_name_id);
			holder.kf_item_time = (TextView)convertView.findViewById(R.id.installed_item_time_id);
			holder.kf_item_btn = (Button)convertView.findViewById(R.id.installed_item_btn_id);
			convertView.setTag(holder);
		}else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		holder.kf_item_time.setVisibility(View.VISIBLE);
		String title = packageInfo.getTitle();
		holder.kf_item_time.setText(title);
		holder.kf_item_icon.setVisibility(View.VISIBLE);
		holder.kf_item_icon.setImageDrawable(packageInfo.getIconDrawable());
		holder.kf_item_toptime.setVisibility(View.GONE);
		holder.kf_item_bottomtime.setVisibility(View.GONE);
		// Joins two labelled values with two spaces, e.g. size "12M" and site "phone" give "<size
		// label>:12M  <site label>:phone".
		holder.kf_item_name.setText(
				String.format("%s  %s", 
						ValueUtil.getString(R.string.local_installed_size)+":"+packageInfo.getSize(),
						ValueUtil.getString(R.string.local_installed_site)+":"+packageInfo.getSite()
				)
						);
		// The listener is set on every bind so a reused row uninstalls its current package. The
		// "package:" URI, e.g. "package:com.example.game", goes with ACTION_DELETE to the system.
		// BaseActivity.currentActivity must be non-null.
		holder.kf_item_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMengUtils.onEvent(R.string.statistics_qie_game_installed_uninstalled);
				Uri packageURI = Uri.parse("package:"+packageInfo.getPackageName());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				BaseActivity.currentActivity.startActivity(uninstallIntent);
			}
		});
		return convertView;
	}
	
	public void notifyDataSetChangedRresh() {
		notifyDataSetChanged(PackageInfoData.getLocalPackageInfoList());
	}
	
	/**
	 * Caches a row's child views in its tag. As a non-static inner class, each holder also keeps a
	 * reference to its adapter.
	 */
	private  class ChildViewHolder {  
	      TextView kf_item_toptime;
	      TextView kf_item_bottomtime;
	      ImageView kf_item_icon;  
	      TextView kf_item_name;  
	      TextView kf_item_time;
	      Button kf_item_btn;
	 } 

}
