/*
 * Binds blog entries to list rows with author avatar, name, date, class, text, a thumbnail grid
 * and the like count. Each row is given its own GridItemImageAdapter over that blog's thumbs and
 * images. Clicking a row opens BlogDetailsActivity for a result, passing the blog's id and tel
 * along with the blog type and role codes that were fixed at construction.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrelia.core.activity.BlogDetailsActivity;
import com.torrelia.core.entity.Blog;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.type.RoleType;
import com.torrelia.indergarten.core.R;

/**
 * 博客列表：发布人、时间、班级、内容、缩略图和赞数，点击打开博客详情
 */
public class ListItemBlogAdapter extends MyBaseAdapter<Blog> {
	private final Activity activity;
	private final BlogType blogType;
	private final RoleType roleType;

	public ListItemBlogAdapter(Activity activity, BlogType blogType, RoleType roleType, String userid, String imei,
			ImageLoader imageLoader) {
		this.activity = activity;
		this.blogType = blogType;
		this.roleType = roleType;
		// Stored in the inherited imageLoader field, which both this adapter's binds and the grid
		// adapters use.
		this.imageLoader = imageLoader;
	}

	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_bolg_row, parent, false);
		}
		final Blog blog = getDataItem(position);
		imageLoader.displayImage(blog.icon, (ImageView) convertView.findViewById(R.id.id_head_imageView),
				fadeIn_options);
		((TextView) convertView.findViewById(R.id.id_head_name_textView)).setText(blog.name);
		((TextView) convertView.findViewById(R.id.id_head_time_textView)).setText(blog.date);
		((TextView) convertView.findViewById(R.id.id_head_class_textView)).setText(blog.classname);
		TextView text = (TextView) convertView.findViewById(R.id.id_bolg_content);
		text.setText(blog.text);
		// blog.text must be non-null; empty text hides the view.
		text.setVisibility(blog.text.length() == 0 ? View.GONE : View.VISIBLE);
		GridView images = (GridView) convertView.findViewById(R.id.id_image_grid);
		// A new grid adapter on every bind keeps a recycled row from showing another blog's
		// thumbnails.
		images.setAdapter(new GridItemImageAdapter(blog.thumbs, blog.images, activity, imageLoader));
		// blog.thumbs must be non-null; with no thumbnails the grid is hidden.
		images.setVisibility(blog.thumbs.length == 0 ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.id_zan_num)).setText(String.valueOf(blog.zan));
		// Set again on every bind so the listener captures this row's blog, not the blog a
		// recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BlogDetailsActivity.class);
				// messageid is boxed, so it must be non-null for intValue.
				intent.putExtra(BlogDetailsActivity.MESSAGEID, blog.messageid.intValue());
				intent.putExtra(BlogDetailsActivity.TYPE, blogType.ecode);
				intent.putExtra(BlogDetailsActivity.ROLETYPE, roleType.ecode);
				intent.putExtra(BlogDetailsActivity.TEL, blog.tel);
				// Started for a result with request code 0, so the result goes back to the
				// activity given at construction.
				activity.startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}
}
