/*
 * Shows game activities under collapsible group headers, using
 * GameActivityData.getGameActivityInterfaceList(). getView builds each row by its runtime class
 * and then puts a click listener on the whole row. Tapping an activity opens the server detail
 * screen, and tapping a header flips its expanded flag and refetches the list through
 * notifyDataSetChangedRresh. An activity row's button opens the same screen and also records a
 * statistics event. Both paths find the server by package name: first locally, then through
 * getGameServerListByPackageNameFromServer, and, if that throws, by converting the activity
 * itself.
 */
package com.kf.main.ui.adapter;

import android.util.Log;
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
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

public class GamesActivityListPlazaAdapter extends COBaseAdapter<GameActivityInterface>{

	public static final String TAG = "GamesActivityListPlazaAdapter";
	
	public GamesActivityListPlazaAdapter() {
		super(GameActivityData.getGameActivityInterfaceList());
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// The click listener below reads the entry again by position when clicked, so it acts on
		// whatever entry sits at that position at click time.
		final GameActivityInterface tempGameActivityInterface = getDataList().get(position);
		if (tempGameActivityInterface instanceof GameActivity) {
			final GameActivity tempGameActivity = (GameActivity)tempGameActivityInterface;
			convertView = fillDataToGameActivity(position, tempGameActivity, convertView);
		}else if (tempGameActivityInterface  instanceof GameActivityGroup) {
			final GameActivityGroup tempGameActivityGroup = (GameActivityGroup)tempGameActivityInterface;
			convertView = fillDataToGameActivityGroup(position, tempGameActivityGroup);
		}
		// A new listener is set on every call and replaces any listener left on a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final GameActivityInterface tempGameActivityInterface = getDataList().get(position);
				if (tempGameActivityInterface instanceof GameActivity) {
					GameActivity tempGameActivity = (GameActivity)tempGameActivityInterface;
					GameServer tempGameServer = GameServerData.getGameServerListByPackageName(tempGameActivity.getPackageName());
					Log.d("aaaa", "12133aaaaaaaaaaaaa");
					// A null remote result also ends in the catch block, because getContServer()
					// on null throws. The activity is then converted into a server object.
					if (tempGameServer == null) {
						try {
							Log.d("aaaa", "12133aaaaaaaaaaaaa");
							tempGameServer = GameServerData.getGameServerListByPackageNameFromServer(tempGameActivity.getPackageName());
							Log.d(tempGameServer.getContServer(), "12133aaaaaaaaaaaaa");
						} catch (Exception e) {
							e.printStackTrace();
							tempGameServer = GameServerData.changeActvityToServer(tempGameActivity);
						}
					}
					// The activity's type is copied onto a clone of the server object, which is
					// passed to the detail screen, so the lists keep the game as it was.
					try {
						tempGameServer = (GameServer) tempGameServer.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					tempGameServer.setType(tempGameActivity.getType());
					ViewUtil.goToGamerServerDetailActivity(tempGameServer);
				}else if(tempGameActivityInterface  instanceof GameActivityGroup){
					GameActivityGroup tempGameActivityGroup = (GameActivityGroup)tempGameActivityInterface;
					// The flag is flipped on the group object itself. notifyDataSetChangedRresh
					// then refetches the list, and the next getView draws the header's arrow and
					// color from the new state.
					tempGameActivityGroup.setExpanding(!tempGameActivityGroup.isExpanding());
					notifyDataSetChangedRresh();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Inflates a new header on each call. The title comes from a resource id, and the color and
	 * arrow follow isExpanding, which the row click toggles.
	 */
	private View fillDataToGameActivityGroup(final int position, final GameActivityGroup tempGameActivityGroup) {
		View convertView;
		TextView tvGroupTitle;
		ImageView ivArrow;
		convertView = ViewUtil.buildView(R.layout.base_list_group);
		tvGroupTitle = (TextView)convertView.findViewById(R.id.tvGroupTitle);
		ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
		FontUtil.fillFontToView(tvGroupTitle);
		tvGroupTitle.setText(tempGameActivityGroup.getTitleResId());
		if (tempGameActivityGroup.isExpanding()) {
			tvGroupTitle.setTextColor(BaseActivity.currentActivity.getResources().getColor(R.color.group_text_expend));
			ivArrow.setBackgroundResource(R.drawable.arrow_expend);
		}else {
			tvGroupTitle.setTextColor(BaseActivity.currentActivity.getResources().getColor(R.color.group_text_close));
			ivArrow.setBackgroundResource(R.drawable.arrow_close);
		}
		return convertView;
	}

	/**
	 * Always inflates a new row and ignores the convertView passed in, so each call creates new
	 * views and a new button listener. The tag is set but never read in this class.
	 */
	private View fillDataToGameActivity(final int position, final GameActivity tempGameActivity, View convertView) {
		
		convertView = ViewUtil.buildListViewChildByDimen(R.layout.games_activity_list_plaza_row,R.dimen.games_activity_list_plaza_row_height);
		ChildViewHolder holder = new ChildViewHolder();
			holder.kf_item_icon = (AsynImageView) convertView.findViewById(R.id.kf_pic_icon_id);
			holder.kf_item_toptime = (TextView)convertView.findViewById(R.id.kf_item_toptime_id);
			holder.kf_item_bottomtime = (TextView)convertView.findViewById(R.id.kf_item_bottomtime_id);
			holder.kf_item_name = (TextView)convertView.findViewById(R.id.kf_item_name_id);
			holder.kf_item_time = (TextView)convertView.findViewById(R.id.kf_item_time_id);
			holder.kf_item_type = (TextView)convertView.findViewById(R.id.kf_item_type_id);
			holder.kf_item_version = (TextView)convertView.findViewById(R.id.kf_item_version_id);
			holder.kf_item_btn = (Button)convertView.findViewById(R.id.kf_item_btn_id);
			FontUtil.fillFontToView(holder.kf_item_btn);
			// The button repeats the row click's lookup chain and then sends the
			// statistics_hd_join event after opening the detail screen.
			holder.kf_item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the row is built, and the entry is read again from
					// the current list when the button is pressed.
					GameActivityInterface tempGameActivityInterface = getDataList().get(position);
					if (tempGameActivityInterface instanceof GameActivity) {
						GameActivity tempGameActivity = (GameActivity)tempGameActivityInterface;
						GameServer tempGameServer = GameServerData.getGameServerListByPackageName(tempGameActivity.getPackageName());
						if (tempGameServer == null) {
							try {
								tempGameServer = GameServerData.getGameServerListByPackageNameFromServer(tempGameActivity.getPackageName());
							} catch (Exception e) {
								tempGameServer = GameServerData.changeActvityToServer(tempGameActivity);
							}
						}
						try {
							tempGameServer = (GameServer) tempGameServer.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						tempGameServer.setType(tempGameActivity.getType());
						ViewUtil.goToGamerServerDetailActivity(tempGameServer);
						UMengUtils.onEvent(R.string.statistics_hd_join);
					}
				}
			});
			convertView.setTag(holder);
			
			// Whatever the activity's type, every row shows the icon and a labelled time, e.g.
			// label "Time" and contTime "10:00" give "Time:10:00". The top and bottom time views
			// stay hidden.
			holder.kf_item_time.setVisibility(View.VISIBLE);
			holder.kf_item_icon.setVisibility(View.VISIBLE);
			holder.kf_item_icon.setImageUrl(ValueUtil.getString(R.string.base_http)+tempGameActivity.getContIcon());
			holder.kf_item_time.setText(String.format(ValueUtil.getString(R.string.act_time_tag)+":%s", tempGameActivity.getContTime()));
			holder.kf_item_toptime.setVisibility(View.GONE);
			holder.kf_item_bottomtime.setVisibility(View.GONE);
		// The type text is set from getActjion but hidden straight away, so it never appears.
		holder.kf_item_type.setText(tempGameActivity.getActjion());
		holder.kf_item_type.setVisibility(View.GONE);
		holder.kf_item_name.setText(tempGameActivity.getContName());
		return convertView;
	}
	
	/**
	 * Refetches the grouped list from GameActivityData and passes it to the base class, so a
	 * group's new expanded state shows up.
	 */
	public void notifyDataSetChangedRresh() {
		notifyDataSetChanged(GameActivityData.getGameActivityInterfaceList());
	}
	
	/**
	 * Holds the looked-up child views of a row, which is stored as the row's tag.
	 */
	static class ChildViewHolder {  
	      TextView kf_item_toptime;
	      TextView kf_item_bottomtime;
	      AsynImageView kf_item_icon;  
	      TextView kf_item_name;  
	      TextView kf_item_type;
	      TextView kf_item_time;  
	      TextView kf_item_version;
	      Button kf_item_btn;
	 } 

}
