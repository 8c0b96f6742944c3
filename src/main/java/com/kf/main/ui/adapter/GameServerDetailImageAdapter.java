/*
 * Builds gallery cells that each show one remote image. Each entry is a path appended to the
 * base_http string resource to form the URL, e.g. path "a.png" gives base_http followed by
 * "a.png". A recycled cell is kept, and only its URL is set again.
 */
package com.kf.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.kf.main.R;
import com.kf.main.utils.ValueUtil;
import com.kf.main.utils.ViewUtil;
import com.kf.main.utils.component.asynimageview.AsynImageView;

import java.util.List;

public class GameServerDetailImageAdapter extends COBaseAdapter<String>{
	
	public GameServerDetailImageAdapter(List<String> dataList) {
		super(dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ViewUtil.buildGalleryChildByDimen(R.layout.games_server_detail_image_row,-1);
		}
		AsynImageView aivImage = (AsynImageView) convertView.findViewById(R.id.aivImage);
		aivImage.setImageUrl(ValueUtil.getString(R.string.base_http)+getDataList().get(position));
		return convertView;
	}
}
