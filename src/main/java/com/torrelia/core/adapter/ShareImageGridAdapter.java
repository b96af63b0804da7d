/*
 * Shows a grid of bitmaps and lets the user toggle each one in or out of a selection. Each tap
 * updates the selected list, redraws the grid so the tile backgrounds match, then reports the new
 * count through TextCallback. TextCallback must be set before the first tap.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享图片选择：点击图片选中或取消，选中数量通过 TextCallback 回调
 */
public class ShareImageGridAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<Bitmap> bitmaps;
	/**
	 * Holds the selected bitmaps in tap order; contains and remove match them by equals.
	 */
	private final List<Bitmap> selected = new ArrayList<Bitmap>();
	private TextCallback textCallback;

	public ShareImageGridAdapter(Activity activity, List<Bitmap> bitmaps) {
		this.activity = activity;
		this.bitmaps = bitmaps;
	}

	public void setTextCallback(TextCallback textCallback) {
		this.textCallback = textCallback;
	}

	/**
	 * 选中的图片
	 */
	public List<Bitmap> getBitmapList() {
		// Returns the live list, not a copy, so it reflects later taps.
		return selected;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Bitmap bitmap = bitmaps.get(position);
		final ImageView image = convertView == null ? new ImageView(activity) : (ImageView) convertView;
		// Each tile fills the column width and is 200 px tall. The 6 px padding leaves a frame
		// where the background color shows through.
		image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(6, 6, 6, 6);
		image.setImageBitmap(bitmap);
		image.setBackgroundColor(selected.contains(bitmap) ? Color.rgb(0x2E, 0x8B, 0x57) : Color.TRANSPARENT);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the bitmap was not selected, so one tap toggles it: a
				// selected bitmap becomes unselected and an unselected one becomes selected.
				if (!selected.remove(bitmap)) {
					selected.add(bitmap);
				}
				notifyDataSetChanged();
				textCallback.onListen(selected.size());
			}
		});
		return image;
	}

	/**
	 * 选中数量变化
	 */
	public interface TextCallback {
		void onListen(int count);
	}
}
