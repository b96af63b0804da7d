/*
 * Binds toys to grid cells showing picture, original price with a strike-through, current price
 * and title. Both prices are prefixed by "￥", and the context is used only for inflating.
 */
package com.torrelia.core.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.indergarten.core.R;

/**
 * 玩具格子：图片、原价（划线）、现价
 */
public class BabyToyDetailsAdapter extends MyBaseAdapter<BabyGoodsListEntity> {
	private Context context;

	public BabyToyDetailsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_toy_details_item, parent, false);
		}
		BabyGoodsListEntity item = getDataItem(position);
		imageLoader.displayImage(item.getIcon(), (ImageView) convertView.findViewById(R.id.baby_souptoys_old_img),
				fadeIn_options);
		TextView oldPrice = (TextView) convertView.findViewById(R.id.baby_souptoys_old_price);
		oldPrice.setText("￥" + item.getOldprice());
		// OR-ing in the flag keeps the view's other paint flags, and applying it again to a
		// recycled cell changes nothing.
		oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) convertView.findViewById(R.id.baby_souptoys_new_price)).setText("￥" + item.getPrice());
		((TextView) convertView.findViewById(R.id.baby_souptoys_buy)).setText(item.getTitle());
		return convertView;
	}
}
