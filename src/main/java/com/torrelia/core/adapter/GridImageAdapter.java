/*
 * Binds a grid of image addresses, with each cell loading its string through the inherited
 * imageLoader using fadeIn_options. The activity is used only for inflating.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrelia.indergarten.core.R;

/**
 * 缩略图网格的适配器：每一格显示一张图片地址
 */
public class GridImageAdapter extends MyBaseAdapter<String> {
	private Activity activity;

	public GridImageAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.gridimage_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.gridimage_item);
		imageLoader.displayImage(getDataItem(position), img, fadeIn_options);
		return convertView;
	}
}
