/*
 * Binds goods entries to rows with icon, title, summary and a price prefixed by "￥". The mode
 * given at construction decides whether a play count line is shown. The context is used only for
 * inflating.
 */
package com.torrelia.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.indergarten.core.R;

/**
 * 宝贝商品列表：图标、名称、简介、价格；mode 1 另显示播放次数
 */
public class BabyListAdapter extends MyBaseAdapter<BabyGoodsListEntity> {
	private Context context;
	/**
	 * Only 1 shows the play count; any other value hides it on every row.
	 */
	private int mode;

	public BabyListAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_goods_list_item, parent, false);
		}
		BabyGoodsListEntity item = getDataItem(position);
		imageLoader.displayImage(item.getIcon(), (ImageView) convertView.findViewById(R.id.baby_goods_list_icon),
				fadeIn_options);
		((TextView) convertView.findViewById(R.id.baby_goods_list_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.baby_goods_list_content)).setText(item.getContent());
		TextView price = (TextView) convertView.findViewById(R.id.baby_goods_list_status);
		// A price of 12.5 shows as "￥12.5".
		price.setText("￥" + item.getPrice());
		TextView playNum = (TextView) convertView.findViewById(R.id.baby_goods_list_playnum);
		playNum.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		// Set even when hidden; a play count of 30 reads "播放 30 次".
		playNum.setText("播放 " + item.getPlayNum() + " 次");
		return convertView;
	}
}
