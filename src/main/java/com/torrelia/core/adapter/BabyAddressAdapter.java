/*
 * Binds saved delivery addresses to list rows, showing name, details, code and phone. The context
 * given at construction is used only to inflate rows, and the data arrives through the
 * MyBaseAdapter base.
 */
package com.torrelia.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrelia.core.entity.BabyAddressItem;
import com.torrelia.indergarten.core.R;

/**
 * 常用收货地址列表
 */
public class BabyAddressAdapter extends MyBaseAdapter<BabyAddressItem> {
	private Context context;

	public BabyAddressAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given; all four fields are set on every bind, so a recycled row
		// shows no stale text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_toy_address_item, parent, false);
		}
		BabyAddressItem item = getDataItem(position);
		((TextView) convertView.findViewById(R.id.baby_address_item_list_title_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.baby_address_item_list_address)).setText(item.getDetails());
		((TextView) convertView.findViewById(R.id.baby_address_item_list_code)).setText(item.getCode());
		((TextView) convertView.findViewById(R.id.baby_address_item_list_phone)).setText(item.getPhone());
		return convertView;
	}
}
