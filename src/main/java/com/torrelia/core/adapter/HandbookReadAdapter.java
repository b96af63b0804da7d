/*
 * Builds one row per handbook entry. Each row pairs a teacher's comment (item1: avatar, name,
 * date, text, star rating and thumbnails) with a parent's reply (item2) under the entry's time
 * heading. Every call inflates a fresh row and gives each thumbnail grid its own GridImageAdapter,
 * and tapping a thumbnail opens BaseChacheImagePageActivity on the matching full image list. The
 * parent's isreply value picks the row's styling and whether the write button launches
 * HandbookWriteActivity. setDean only affects rows built after it is called.
 */
package com.torrelia.core.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelia.core.activity.BaseChacheImagePageActivity;
import com.torrelia.core.activity.HandbookWriteActivity;
import com.torrelia.core.entity.HandbookReadEntity;
import com.torrelia.core.view.NoScrollGridView;
import com.torrelia.indergarten.core.R;

public class HandbookReadAdapter extends MyBaseAdapter<HandbookReadEntity> {
	/**
	 * Serves as the inflation context, as the source of the extras forwarded to the writer, and as
	 * the starter of every activity launched from a row.
	 */
	private Activity avtivity;
	/**
	 * Reassigned on every ininView call, so these fields only refer to the grids of the most
	 * recently built row; each row's grid keeps its own instance through setAdapter.
	 */
	private GridImageAdapter adapter1;
	private GridImageAdapter adapter2;

	public HandbookReadAdapter(Activity avtivity) {
		this.avtivity = avtivity;
	}

	private boolean isDean = false;

	public void setDean(boolean isDean) {
		this.isDean = isDean;
	}

	@SuppressLint("InflateParams")
	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		final HandbookReadEntity entity = getDataItem(position);
		LayoutInflater inflater = LayoutInflater.from(avtivity);
		View view = inflater.inflate(R.layout.handbook_read_item, null);
		LinearLayout lin = (LinearLayout) view.findViewById(R.id.handbook_lin_all);
		TextView write = (TextView) view.findViewById(R.id.handbook_read_item__write_tea);
		TextView title = (TextView) view.findViewById(R.id.handbook_read_item_title);
		adapter1 = new GridImageAdapter(avtivity);
		adapter2 = new GridImageAdapter(avtivity);
		ImageView img1 = (ImageView) view.findViewById(R.id.handbook_read_item_img_tea);
		TextView name = (TextView) view.findViewById(R.id.handbook_read_item_name_tea);
		TextView date = (TextView) view.findViewById(R.id.handbook_read_item_date_tea);
		TextView contennt = (TextView) view.findViewById(R.id.handbook_read_item_content_tea);
		RatingBar rating = (RatingBar) view.findViewById(R.id.handbook_read_item_ratingbar_tea);
		NoScrollGridView grid1 = (NoScrollGridView) view.findViewById(R.id.handbook_read_item_grid_tea);
		grid1.setAdapter(adapter1);
		// The grid shows item1.miniature, but a tap passes the tapped index as the start page of
		// item1.image, so both lists are expected in the same order; nothing opens when image is
		// null or empty.
		grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
				if (entity.item1.image != null && entity.item1.image.size() > 0) {
					Intent intent = new Intent(avtivity, BaseChacheImagePageActivity.class);
					intent.putExtra("maxClose", false);
					intent.putExtra("ARRAY_STRING_IMAGES", entity.item1.image);
					intent.putExtra("IS_SHOW_TIP", true);
					intent.putExtra("CURRENTITEM", positions);
					avtivity.startActivity(intent);
				}

			}
		});
		ImageView img2 = (ImageView) view.findViewById(R.id.handbook_read_item_img_par);
		TextView name2 = (TextView) view.findViewById(R.id.handbook_read_item_name_par);
		TextView date2 = (TextView) view.findViewById(R.id.handbook_read_item_date);
		TextView contennt2 = (TextView) view.findViewById(R.id.handbook_read_item_content);
		RelativeLayout par_lin = (RelativeLayout) view.findViewById(R.id.handbook_read_item_par);
		NoScrollGridView grid2 = (NoScrollGridView) view.findViewById(R.id.handbook_read_item_grid);
		grid2.setAdapter(adapter2);
		// Works like the teacher grid, using item2's thumbnail and full image lists.
		grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
				if (entity.item2.image != null && entity.item2.image.size() > 0) {
					Intent intent = new Intent(avtivity, BaseChacheImagePageActivity.class);
					intent.putExtra("maxClose", false);
					intent.putExtra("ARRAY_STRING_IMAGES", entity.item2.image);
					intent.putExtra("IS_SHOW_TIP", true);
					intent.putExtra("CURRENTITEM", positions);
					avtivity.startActivity(intent);
				}

			}
		});
		/* 设置教师数据 */
		imageLoader.displayImage(entity.item1.icon, img1, fadeIn_options);
		name.setText(entity.item1.name);
		date.setText(entity.item1.date);
		contennt.setText(entity.item1.text);
		// rating is a numeric string, e.g. "4" gives four stars; a null or non-numeric value makes
		// parseFloat throw, and the row is not built.
		rating.setRating(Float.parseFloat(entity.item1.rating));

		/* 设置图片 */
		if (entity.item1.miniature != null && entity.item1.miniature.size() > 0) {
			grid1.setVisibility(View.VISIBLE);
			adapter1.init(entity.item1.miniature);
			adapter1.notifyDataSetChanged();
		} else {
			grid1.setVisibility(View.GONE);
		}
		/* 设置家长的数据 */

		imageLoader.displayImage(entity.item2.icon, img2, fadeIn_options);
		name2.setText(entity.item2.name);
		date2.setText(entity.item2.date);
		contennt2.setText(entity.item2.text);

		/* 设置图片 */
		if (entity.item2.miniature != null && entity.item2.miniature.size() > 0) {
			grid2.setVisibility(View.VISIBLE);
			adapter2.init(entity.item2.miniature);
			adapter2.notifyDataSetChanged();
		} else {
			grid2.setVisibility(View.GONE);
		}

		title.setText(entity.time);
		// INVISIBLE rather than GONE keeps the button's space, so a dean's row keeps the same
		// layout as a teacher's.
		if (isDean) {
			write.setVisibility(View.INVISIBLE);
		} else {
			write.setVisibility(View.VISIBLE);
		}
		// isreply must be non-null. "0" means no parent reply yet: the reply block is hidden and
		// the button opens the writer for this messageid. Any other value shows the reply and
		// disables the button. The writer gets the entry's text, stars and week, and the student's
		// name and icon that the read page was opened with.
		if (entity.item2.isreply.equals("0")) {
			lin.setBackgroundResource(R.drawable.handbook_shape_);
			title.setBackgroundColor(Color.parseColor("#6bcf8e"));
			par_lin.setVisibility(View.GONE);
			write.setBackgroundResource(R.drawable.handbook_shape_green);
			write.setClickable(true);
			write.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(avtivity, HandbookWriteActivity.class);
					intent.putExtras(avtivity.getIntent());
					intent.putExtra("messageid", entity.messageid);
					intent.putExtra("text", entity.item1.text);
					intent.putExtra("rating", entity.item1.rating);
					intent.putExtra("time", entity.time);
					avtivity.startActivity(intent);

				}
			});

		} else {
			lin.setBackgroundResource(R.drawable.handbook_shape_2);
			title.setBackgroundColor(Color.parseColor("#ff8f8f"));
			par_lin.setVisibility(View.VISIBLE);
			write.setBackgroundResource(R.drawable.handbook_shape_gray);
			// No listener is attached in this branch, and since the row was freshly inflated, none
			// remains from an earlier entry.
			write.setClickable(false);
		}

		return view;
	}

	@Override
	public String getPrimaryKey(int position) {
		final HandbookReadEntity entity = getDataItem(position);
		// The key is messageid followed by position as text, e.g. messageid 57 at position 2 gives
		// "572".
		return new StringBuilder(String.valueOf(entity.messageid)).append(position).toString();
	}

}
