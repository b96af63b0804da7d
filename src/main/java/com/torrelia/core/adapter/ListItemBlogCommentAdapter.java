/*
 * Renders the comments under a blog post as list rows. The base class holds the BlogComment list,
 * and each bind reuses or inflates a row, then fills in the avatar, name, date and text. Images
 * load through the base class's shared loader with its fade-in options.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.entity.BlogComment;
import com.torrelia.indergarten.core.R;

/**
 * 博客详情中的评论
 */
public class ListItemBlogCommentAdapter extends MyBaseAdapter<BlogComment> {
	private final Activity activity;

	public ListItemBlogCommentAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has no recycled one to offer. attachToRoot is
			// false because the ListView attaches the row itself.
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_comment_row, parent, false);
		}
		BlogComment comment = getDataItem(position);
		imageLoader.displayImage(comment.icon, (ImageView) convertView.findViewById(R.id.icon), fadeIn_options);
		((TextView) convertView.findViewById(R.id.name)).setText(comment.name);
		((TextView) convertView.findViewById(R.id.time)).setText(comment.date);
		((TextView) convertView.findViewById(R.id.content)).setText(comment.text);
		return convertView;
	}
}
