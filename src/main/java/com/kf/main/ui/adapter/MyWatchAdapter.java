/*
 * Shows the user's watched game servers. Each row describes either a server opening or an activity
 * with its time, and has a download-state button and an unwatch button. Tapping unwatch removes
 * the item through GameServerData and rebinds the adapter to the refreshed watch list.
 */
package com.kf.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.GameServer;
import com.kf.main.utils.FontUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ViewUtil;

import java.util.List;

public class MyWatchAdapter extends COBaseAdapter<GameServer> {

	/**
	 * Holds the row's widget references; it is attached as the view's tag, though each getView
	 * call builds a fresh view and holder.
	 */
	private class ViewHolder
	{
		TextView kf_name_title;
		TextView kf_time_title;
		TextView kf_server_info;
		TextView kf_actname_info;
		Button kf_down_btn;
		Button kf_setring_btn;
		TextView kf_item_version_id;
	}

	public MyWatchAdapter(List<GameServer> dataList)
	{
		super(dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = ViewUtil.buildView(R.layout.my_watch_row);
		ViewHolder holder = new ViewHolder();
		holder.kf_name_title = (TextView) view.findViewById(R.id.kf_name_title_id);
		holder.kf_time_title = (TextView) view.findViewById(R.id.kf_time_title_id);
		holder.kf_server_info = (TextView) view.findViewById(R.id.kf_server_info_id);
		holder.kf_actname_info = (TextView) view.findViewById(R.id.kf_actname_info_id);
		holder.kf_item_version_id = (TextView) view.findViewById(R.id.kf_item_version_id);
		holder.kf_down_btn = (Button) view.findViewById(R.id.kf_down_btn_id);
		holder.kf_setring_btn = (Button) view.findViewById(R.id.kf_setring_btn_id);
		view.setTag(holder);
		GameServer tempGameServer = getData(position);
		int watchType=tempGameServer.getWatchType();
		holder.kf_name_title.setText(tempGameServer.getContName());
		holder.kf_actname_info.setVisibility(View.VISIBLE);
		// Only kf_actname_info is shown; the branch below decides whether it carries the server
		// name or the activity name.
		holder.kf_server_info.setVisibility(View.GONE);
		// 101: watching a server opening, otherwise an activity
		if (watchType==GameServer.WATCH_TYPE_SERVER) {
			holder.kf_time_title.setText("开服时间"+" : "+tempGameServer.getKfTime());
			holder.kf_actname_info.setText(tempGameServer.getKfServer());
		}else {
			holder.kf_actname_info.setText(tempGameServer.getActName());
			holder.kf_time_title.setText("活动时间"+" : "+tempGameServer.getActTime());
		}
		// ViewUtil sets the download button's state from the server record; the version label
		// passed with it is hidden right after.
		ViewUtil.fillDownStateButton(holder.kf_down_btn,holder.kf_item_version_id,tempGameServer);
		holder.kf_item_version_id.setVisibility(View.GONE);
		FontUtil.fillFontToView(holder.kf_setring_btn);
		holder.kf_setring_btn.setText(R.string.operate_btn_title_un_ring);
		holder.kf_setring_btn.setBackgroundResource(R.drawable.botton_for_mywatch_unwatch);
		holder.kf_down_btn.setBackgroundResource(R.drawable.botton_for_mywatch_download);
		holder.kf_setring_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Position is re-read at click time. Unwatching must happen before the list is
				// fetched again, so the removed server no longer appears after the rebind.
				GameServer gameServer = getData(position);
				GameServerData.unWatchGameServer(gameServer);
				notifyDataSetChanged(GameServerData.getMyWatchGameServerList());
				UMengUtils.onEvent(R.string.statistics_my_attention_clock_cancle);
			}
		});
		return view;
	}
}
