/*
 * Shows the thumbnails for one blog's attachments from two parallel arrays: the count comes from
 * thumbs, and each item is its entry in bigimages, so bigimages must be at least as long as
 * thumbs. Whatever Utils.isBitmap accepts is a picture and shows its thumbnail; anything else
 * shows a voice or video icon with a play overlay. Clicking a picture opens
 * BaseChacheImagePageActivity with only the picture addresses; clicking anything else hands the
 * address to the system player.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrelia.core.activity.BaseChacheImagePageActivity;
import com.torrelia.core.utils.Utils;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;

/**
 * 博客的缩略图：点图片看大图，视频、语音交给系统播放
 */
public class GridItemImageAdapter extends BaseAdapter {
	private final String[] thumbs;
	private final String[] bigimages;
	private final Activity activity;
	private final ImageLoader imageLoader;

	public GridItemImageAdapter(String[] thumbs, String[] bigimages, Activity activity, ImageLoader imageLoader) {
		this.thumbs = thumbs;
		this.bigimages = bigimages;
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return thumbs.length;
	}

	@Override
	public Object getItem(int position) {
		return bigimages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.grid_item_image_row, parent, false);
		}
		final String url = bigimages[position];
		boolean picture = Utils.isBitmap(url);
		ImageView image = (ImageView) convertView.findViewById(R.id.id_bolg_image);
		if (picture) {
			imageLoader.displayImage(thumbs[position], image);
		} else {
			// Cancels any pending thumbnail load on this recycled view, so a late picture cannot
			// overwrite the icon set next.
			imageLoader.cancelDisplayTask(image);
			// A case-sensitive ".amr" ending means voice; any other non-picture gets the video
			// icon.
			image.setImageResource(url.endsWith(".amr") ? R.drawable.ic_blog_voice : R.drawable.ic_blog_video);
		}
		convertView.findViewById(R.id.id_play_icon_ibtn).setVisibility(picture ? View.GONE : View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isBitmap(url)) {
					// 只翻看图片
					ArrayList<String> pictures = new ArrayList<String>();
					int current = 0;
					for (int i = 0; i < bigimages.length; i++) {
						// current is read before the add: with bigimages [a.jpg, b.mp4, c.jpg] and
						// position 2, pictures holds one entry at i=2, so current is 1 and points
						// at c.jpg.
						if (i == position) {
							current = pictures.size();
						}
						if (Utils.isBitmap(bigimages[i])) {
							pictures.add(bigimages[i]);
						}
					}
					Intent intent = new Intent(activity, BaseChacheImagePageActivity.class);
					intent.putExtra("ARRAY_STRING_IMAGES", pictures);
					intent.putExtra("CURRENTITEM", current);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), url.endsWith(".amr") ? "audio/*" : "video/*");
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
