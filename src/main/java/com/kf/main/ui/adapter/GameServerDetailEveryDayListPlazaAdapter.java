/*
 * Builds list rows for one game server's daily activities. The constructor fetches that list once
 * from GameActivityData, using type 8 and the server held in
 * GameServerDetailActivity.currentGameServer. getView sends each entry by its runtime class.
 * GameActivity entries go to fillDataToGameActivity, which reuses a tagged row through
 * ChildViewHolder. GameActivityGroup entries go to fillDataToGameActivityGroup, which inflates a
 * new header on each call. Whether an activity row shows an icon or split times depends on the
 * activity's type.
 */
package com.kf.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.GameActivityData;
import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameActivityGroup;
import com.kf.main.domain.GameActivityInterface;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

public class GameServerDetailEveryDayListPlazaAdapter extends COBaseAdapter<GameActivityInterface>{

	public static final String TAG = "GameServerDetailEveryDayListPlazaAdapter";
	
	/**
	 * GameServerDetailActivity.currentGameServer must already be set when the adapter is built,
	 * because it is read only here to pick the list.
	 */
	public GameServerDetailEveryDayListPlazaAdapter() {
		super(GameActivityData.getEveryDayGameActivityListByType(8, GameServerDetailActivity.currentGameServer));
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final GameActivityInterface tempGameActivityInterface = getDataList().get(position);
		if (tempGameActivityInterface instanceof GameActivity) {
			final GameActivity tempGameActivity = (GameActivity)tempGameActivityInterface;
			convertView = fillDataToGameActivity(position, tempGameActivity, convertView);
		}else if (tempGameActivityInterface  instanceof GameActivityGroup) {
			final GameActivityGroup tempGameActivityGroup = (GameActivityGroup)tempGameActivityInterface;
			convertView = fillDataToGameActivityGroup(position, tempGameActivityGroup);
		}
		return convertView;
	}
	
	/**
	 * Inflates a new header on every call and never looks at convertView. The title comes from a
	 * string resource id, and the text color and arrow drawable follow isExpanding.
	 * BaseActivity.currentActivity must be non-null for the color lookups.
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
	 * A row is reused only when convertView carries a tag, and this class never tags a header
	 * view. A recycled header therefore fails the check and gets a new row, instead of having its
	 * tag cast to ChildViewHolder.
	 */
	private View fillDataToGameActivity(final int position, final GameActivity tempGameActivity, View convertView) {
		ChildViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null ) {
			convertView = ViewUtil.buildListViewChildByDimen(R.layout.game_server_detail_everyday_row,R.dimen.games_activity_list_plaza_row_height);
			holder = new ChildViewHolder();
			holder.kf_item_icon = (AsynImageView) convertView.findViewById(R.id.kf_pic_icon_id);
			holder.kf_item_toptime = (TextView)convertView.findViewById(R.id.kf_item_toptime_id);
			holder.kf_item_bottomtime = (TextView)convertView.findViewById(R.id.kf_item_bottomtime_id);
			holder.kf_item_name = (TextView)convertView.findViewById(R.id.kf_item_name_id);
			holder.kf_item_time = (TextView)convertView.findViewById(R.id.kf_item_time_id);
			holder.kf_item_type = (TextView)convertView.findViewById(R.id.kf_item_type_id);
			holder.kf_item_version = (TextView)convertView.findViewById(R.id.kf_item_version_id);
			holder.kf_item_btn = (Button)convertView.findViewById(R.id.kf_item_btn_id);
			// The button is hidden only when the row is created and is never shown again by this
			// adapter, so reused rows keep it hidden.
			holder.kf_item_btn.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// Each branch sets all four visibility flags because a reused row may still carry the
		// other branch's state. Type 201 shows the icon and a labelled time, e.g. label "Time" and
		// contTime "10:00" give "Time:10:00".
		if (tempGameActivity.getType() == 201) {
			holder.kf_item_time.setVisibility(View.VISIBLE);
			holder.kf_item_icon.setVisibility(View.VISIBLE);
			holder.kf_item_icon.setImageUrl(ValueUtil.getString(R.string.base_http)+tempGameActivity.getContIcon());
			holder.kf_item_time.setText(String.format(ValueUtil.getString(R.string.act_time_tag)+":%s", tempGameActivity.getContTime()));
			holder.kf_item_toptime.setVisibility(View.GONE);
			holder.kf_item_bottomtime.setVisibility(View.GONE);
		}else{
			// Hiding all four first means a row recycled from a 201 entry, or from a two-part
			// time, shows no stale views when the split below does not give exactly two parts.
			holder.kf_item_icon.setVisibility(View.GONE);
			holder.kf_item_time.setVisibility(View.GONE);
			holder.kf_item_toptime.setVisibility(View.GONE);
			holder.kf_item_bottomtime.setVisibility(View.GONE);
			// For these rows contTime is split on spaces, e.g. "A B" gives top "A" and bottom "B",
			// and both are shown. Any other number of parts leaves both hidden.
			String[] times = tempGameActivity.getContTime().split(" ");
			if (times != null && times.length == 2) {
				holder.kf_item_toptime.setText(times[0]);
				holder.kf_item_bottomtime.setText(times[1]);
				holder.kf_item_toptime.setVisibility(View.VISIBLE);
				holder.kf_item_bottomtime.setVisibility(View.VISIBLE);
			}
		}
		
		// The type text is hidden on every row, and kf_item_version is never written.
		holder.kf_item_type.setVisibility(View.GONE);
		// Spaces in the name become "---", e.g. "Big Boss" is shown as "Big---Boss".
		holder.kf_item_name.setText(tempGameActivity.getContName().replace(" ", "---"));
		return convertView;
	}
	
	public void notifyDataSetChangedRresh() {
	}
	
	/**
	 * Caches the row's child views in the view's tag, so findViewById runs only when a row is
	 * first built.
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
