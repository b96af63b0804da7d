/*
 * Lists photo albums with a cover image, a name and a photo count. Tapping a row opens
 * PhotoAlbumReadActivity for that album, passing the album id and the class id set on this
 * adapter.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.PhotoAlbumReadActivity;
import com.torrelia.core.entity.PhotoAlbumListEntity;
import com.torrelia.indergarten.core.R;

import java.util.List;

public class PhotoAlbumListAdapter extends Tadapter<PhotoAlbumListEntity> {
	/**
	 * Read when a row is tapped, not when it is bound, so a value set after the list is drawn
	 * still reaches the next album that is opened; if it is never set, the extra is null.
	 */
	private String classid;
	

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public PhotoAlbumListAdapter(BaseActivity activity, int layoutRes,
			List<PhotoAlbumListEntity> date) {
		super(activity, layoutRes, date);
	}

	@Override
	public View handleView(ViewGroup parent, View converView,
			final PhotoAlbumListEntity t, int position,
			final Activity activity) {
		ImageView img=(ImageView) converView.findViewById(R.id.photoalbum_list_item_img);
		TextView name=(TextView) converView.findViewById(R.id.photoalbum_list_item_name);
		TextView num=(TextView) converView.findViewById(R.id.photoalbum_list_item_num);
		diapaly(t.getImg(), img);
		name.setText(t.getName());
		// The count is shown with a unit suffix appended.
		num.setText(t.getNum()+"张");
		converView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(activity, PhotoAlbumReadActivity.class);
				intent.putExtra("photoid",t.getMessageid());
				intent.putExtra("classid", classid);
				activity.startActivity(intent);
			}
		});
		return converView;
	}
}
