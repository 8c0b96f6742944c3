/*
 * Binds a mixed list of game-server rows and collapsible group header rows, read from
 * GameServerData, to list item views. getView picks the row builder by the element's runtime type.
 * It then attaches a click listener that either opens a server's detail screen or flips a group's
 * expanding flag and reloads the list. Rows whose package name is "moregames" act as a loading
 * placeholder: they hide most widgets and do not open a detail screen. Header colors and arrow
 * images come from BaseActivity.currentActivity's resources, so that activity must be set before
 * rows are built.
 */
package com.kf.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameServer;
import com.kf.main.domain.GameServerGroup;
import com.kf.main.domain.GameServerInterface;
import com.kf.main.ui.BaseActivity;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

public class GamesServerListPlazaAdapter extends COBaseAdapter<GameServerInterface>{
	
	public final static String TAG = "GamesServerListPlazaAdapter";
	
	public GamesServerListPlazaAdapter() {
		// The adapter starts with the shared interface list from GameServerData, and
		// notifyDataSetChangedRresh re-reads that same source later.
		super(GameServerData.getGameServerInterfaceList());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GameServerInterface tempGameServerInterface = getDataList().get(position);
		// The element's concrete type decides the layout: a GameServer gets a full server row and
		// a GameServerGroup gets a header row.
		if(tempGameServerInterface instanceof GameServer){

			final GameServer tempGameServer = (GameServer)tempGameServerInterface;
			
			//1. 从视图加载view
			convertView = fillDataToGameServer(position, tempGameServer,
					convertView);
		}else if(tempGameServerInterface instanceof GameServerGroup){

			GameServerGroup tempGameServerGroup = (GameServerGroup)tempGameServerInterface;
			
			//1. 从视图加载view
			convertView = fillDataToGameServerGroup(position, tempGameServerGroup);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item is fetched again at click time by the captured position, so the action
				// follows whatever the list holds then, not necessarily the element that was
				// bound.
				GameServerInterface tempGameServerInterface = getDataList().get(position);
				if(tempGameServerInterface instanceof GameServer){
					//1. 转换服务器
					GameServer tempGameServer = (GameServer)tempGameServerInterface;
					
					// ===========================================================
					// ===                       详情页面                       ===
					// ===========================================================
					if(!tempGameServer.getPackageName().equals("moregames")){
						// Placeholder rows named "moregames" are skipped here, so only real
						// servers open the detail screen.
						ViewUtil.goToGamerServerDetailActivity(tempGameServer);
					}
				}else if(tempGameServerInterface instanceof GameServerGroup){
					//1. 转换服务器
					GameServerGroup tempGameServerGroup = (GameServerGroup)tempGameServerInterface;
					
					// ===========================================================
					// ===                       修改展开状态                    ===
					// ===========================================================
					tempGameServerGroup.setExpanding(!tempGameServerGroup.isExpanding());
					
					// ===========================================================
					// ===                       刷新页面                    ===
					// ===========================================================
					notifyDataSetChangedRresh();
				}
				
			}
		});
		return convertView;
	}
	
	/**
	 * 从视图加载分组行的view
	 */
	private View fillDataToGameServerGroup(int position,
			GameServerGroup tempGameServerGroup) {
		// A new header view is built on every call. Its title color and arrow image depend only on
		// the group's expanding flag: an expanded group gets the group_text_expend color and the
		// arrow_expend image, and a collapsed one gets the close variants.
		View convertView = ViewUtil.buildView(R.layout.base_list_group);
		TextView tvGroupTitle = (TextView)convertView.findViewById(R.id.tvGroupTitle);
		ImageView ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
		//1. 赋值
		tvGroupTitle.setText(tempGameServerGroup.getTitleResId());
		
		//2. 显示
		if(tempGameServerGroup.isExpanding()){
			tvGroupTitle.setTextColor(BaseActivity.currentActivity.getResources().getColor(R.color.group_text_expend));
			ivArrow.setBackgroundResource(R.drawable.arrow_expend);
		}else{
			tvGroupTitle.setTextColor(BaseActivity.currentActivity.getResources().getColor(R.color.group_text_close));
			ivArrow.setBackgroundResource(R.drawable.arrow_close);
		}
		
		return convertView;
	}
	/**
	 * 从视图加载开服行的view
	 */
	private View fillDataToGameServer(int position,
			GameServer tempGameServer, View convertView) {
		// Each call inflates a fresh row sized by games_server_list_plaza_row_height and replaces
		// whatever convertView was passed in, so widgets start from the layout's own visibility.
		convertView = ViewUtil.buildListViewChildByDimen(R.layout.games_server_list_plaza_row, R.dimen.games_server_list_plaza_row_height);
		
		// ===========================================================
		// ===                       保存viewHolder         ===
		// ===========================================================
		ChildViewHolder holder = new ChildViewHolder();
		// Every widget is looked up once and gathered in the holder, which is then stored as the
		// row's tag.
		holder.kf_item_icon=(AsynImageView)convertView.findViewById(R.id.kf_pic_icon_id_s);
		holder.kf_item_toptime=(TextView)convertView.findViewById(R.id.kf_item_toptime_id_s);
		holder.kf_item_bottomtime=(TextView)convertView.findViewById(R.id.kf_item_bottomtime_id_s);
		holder.kf_item_name=(TextView)convertView.findViewById(R.id.kf_item_name_id_s);
		holder.kf_item_time=(TextView)convertView.findViewById(R.id.kf_item_time_id_s);
		holder.kf_item_type=(TextView)convertView.findViewById(R.id.kf_item_type_id_s);
		holder.kf_pic_icon_installed=(ImageView)convertView.findViewById(R.id.kf_pic_icon_installed_id_s);
		holder.kf_pic_icon_gift=(ImageView)convertView.findViewById(R.id.kf_pic_icon_gift_id_s);
		holder.kf_item_version=(TextView)convertView.findViewById(R.id.kf_item_version_id_s);
		holder.kf_item_btn=(Button)convertView.findViewById(R.id.kf_item_btn_id_s);
		convertView.setTag(holder);
	
		//2. 游戏开服列表
		if(tempGameServer.getPackageName().equals("moregames")){
			// For the placeholder row, the icon, type, time, version, install mark and button are
			// made INVISIBLE, which keeps their space. Only the name shows the loading message.
			holder.kf_item_type.setVisibility(View.INVISIBLE);
			holder.kf_item_time.setVisibility(View.INVISIBLE);
			holder.kf_item_icon.setVisibility(View.INVISIBLE);
			holder.kf_pic_icon_installed.setVisibility(View.INVISIBLE);
			holder.kf_item_btn.setVisibility(View.INVISIBLE);
			holder.kf_item_version.setVisibility(View.INVISIBLE);
			holder.kf_item_name.setText("正在加载更多游戏内容...");
		}else{
			holder.kf_item_time.setVisibility(View.VISIBLE);
			String time=tempGameServer.getContTime();
			// Prefixes the open time with the kf_time_tag label. For example, label "T" and time
			// "10:00" give "T:10:00".
			holder.kf_item_time.setText(String.format("%s:%s", ValueUtil.getString(R.string.kf_time_tag),time));
			holder.kf_item_icon.setVisibility(View.VISIBLE);
			// Icon paths are relative, so the base_http string is prepended to form the image URL.
			holder.kf_item_icon.setImageUrl(ValueUtil.getString(R.string.base_http)+tempGameServer.getContIcon());
			holder.kf_item_toptime.setVisibility(View.GONE);
			holder.kf_item_bottomtime.setVisibility(View.GONE);
			// Only a gift value of 2 shows the gift icon; any other value leaves it as the freshly
			// inflated layout sets it.
			if(tempGameServer.getContGift()==2){
				holder.kf_pic_icon_gift.setVisibility(View.VISIBLE);
			}
			// The game name and the server name are joined with two spaces.
			holder.kf_item_name.setText(String.format("%s  %s", tempGameServer.getContName(),tempGameServer.getContServer()));
			
			
			holder.kf_item_type.setVisibility(View.VISIBLE);
			// Type and operator share one line, and the space appended to the type separates them.
			// For example, tags "Type" and "Op", type "RPG" and operator "X" give "Type:RPG Op:X".
			holder.kf_item_type.setText(String.format("%s:%s%s:%s",ValueUtil.getString(R.string.kf_type_tag),tempGameServer.getContType()+" ",ValueUtil.getString(R.string.kf_opteraor_tag),tempGameServer.getContCO()));
			
			// ViewUtil sets the install mark, the action button and the version text together from
			// this server's data.
			ViewUtil.fillServerListActivityDownStateButton(holder.kf_pic_icon_installed,holder.kf_item_btn,holder.kf_item_version,tempGameServer);
		}
		return convertView;
	}

	public void notifyDataSetChangedRresh() {
		// Hands the current GameServerData list to the base adapter's notifyDataSetChanged. The
		// group click relies on this step to redraw headers with their new expanding state.
		notifyDataSetChanged(GameServerData.getGameServerInterfaceList());
	}
	
	/**
	 * Holds the widget references for one server row.
	 */
	private class ChildViewHolder
	{
		AsynImageView kf_item_icon;
		TextView kf_item_toptime,kf_item_bottomtime,kf_item_name,kf_item_time,kf_item_type,kf_item_version;
		Button kf_item_btn;
		ImageView kf_pic_icon_installed,kf_pic_icon_gift;
	}
}
