/*
 * Binds product comments to rows showing avatar, name, school, date and text. The avatar is loaded
 * through the inherited imageLoader with fadeIn_options, and the text fields are set directly. The
 * context given at construction is used only for inflating.
 */
package com.torrelia.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.entity.BabyGoodsComment;
import com.torrelia.indergarten.core.R;

/**
 * 商品评价列表：头像、姓名、学校、时间、内容
 */
public class BabyGoodsCommentsAdapter extends MyBaseAdapter<BabyGoodsComment> {
	private Context context;

	public BabyGoodsCommentsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_goods_datails_item, parent, false);
		}
		BabyGoodsComment comment = getDataItem(position);
		// Universal Image Loader ties each request to its ImageView, so on a recycled row this new
		// request replaces the earlier one instead of letting the previous avatar land here later.
		imageLoader.displayImage(comment.getIcon(),
				(ImageView) convertView.findViewById(R.id.baby_goods_datails_head_imageView), fadeIn_options);
		((TextView) convertView.findViewById(R.id.baby_goods_datails_head_name_textView)).setText(comment.getName());
		((TextView) convertView.findViewById(R.id.baby_goods_datails_head_class_textView)).setText(comment.getSchool());
		((TextView) convertView.findViewById(R.id.baby_goods_datails_head_time_textView)).setText(comment.getDate());
		((TextView) convertView.findViewById(R.id.baby_goods_datails_head_content_textView)).setText(comment.getText());
		return convertView;
	}
}
