/*
 * Binds message board entries to rows that hold two blocks, one for each side. An entry with type
 * "1" fills and shows the comments_chat_real_2 block, while any other entry fills the
 * comments_chat_real_1 block. The picture, name and content are always written into the block that
 * is visible.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.entity.CommentsChatEntity;
import com.torrelia.indergarten.core.R;

import java.util.List;

/**
 * 留言板：老师的留言在右边，家长的在左边
 */
public class CommentsChatAdapter extends Tadapter<CommentsChatEntity> {

	public CommentsChatAdapter(BaseActivity activity, int layoutRes, List<CommentsChatEntity> date) {
		super(activity, layoutRes, date);
	}

	@Override
	public View handleView(ViewGroup parent, View converView, CommentsChatEntity t, int position, Activity activity) {
		// Only the exact string "1" counts as a teacher; null or any other value goes to the other
		// side.
		boolean teacher = "1".equals(t.type);
		// Both blocks have their visibility set on every bind, so a recycled row that was used for
		// the other side never shows both blocks.
		converView.findViewById(R.id.comments_chat_real_1).setVisibility(teacher ? View.GONE : View.VISIBLE);
		converView.findViewById(R.id.comments_chat_real_2).setVisibility(teacher ? View.VISIBLE : View.GONE);
		ImageView img = (ImageView) converView.findViewById(teacher ? R.id.comments_chat_real_2_img
				: R.id.comments_chat_real_1_img);
		TextView name = (TextView) converView.findViewById(teacher ? R.id.comments_chat_real_2_name
				: R.id.comments_chat_real_1_name);
		TextView content = (TextView) converView.findViewById(teacher ? R.id.comments_chat_real_2_content
				: R.id.comments_chat_real_1_content);
		diapaly(t.img, img);
		name.setText(t.name);
		content.setText(t.content);
		return converView;
	}
}
