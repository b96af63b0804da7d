/*
 * Shows album entries grouped by time, each with a grid of thumbnails. Tapping a thumbnail opens
 * the full-image pager at that picture. Each bind builds a new grid adapter from the entry's
 * thumbnail list.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.BaseChacheImagePageActivity;
import com.torrelia.core.entity.PhotoAlbumReadEntity;
import com.torrelia.core.view.NoScrollGridView;
import com.torrelia.indergarten.core.R;

import java.util.List;

public class PhotoAlbumReadAdapter extends Tadapter<PhotoAlbumReadEntity> {
	public PhotoAlbumReadAdapter(BaseActivity activity, int layoutRes,
			List<PhotoAlbumReadEntity> date) {
		super(activity, layoutRes, date);
	}

	/**
	 * Holds only the grid adapter created by the most recent handleView call.
	 */
	private GridImageAdapter adapter;
	@Override
	public View handleView(ViewGroup parent, View converView, final PhotoAlbumReadEntity t,
			int position, final Activity activity) {
		adapter = new GridImageAdapter(activity);
		NoScrollGridView grid=(NoScrollGridView) converView.findViewById(R.id.photoalbum_read_item_gridview);
		TextView time=(TextView) converView.findViewById(R.id.photoalbum_read_item_time);
		time.setText(t.getTime());
		grid.setAdapter(adapter);
		// Filled after being attached and then notified, so the grid draws this entry's
		// thumbnails.
		adapter.init(t.getMiniature_list());
		adapter.notifyDataSetChanged();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Nothing opens when the entry has no full-size images. The clicked thumbnail's
				// index becomes the start page, so index 2 opens the third full image; thumbnails
				// and full images are matched by order.
				if (t.getImages_list() != null
						&& t.getImages_list().size() > 0) {
					Intent intent = new Intent(activity, BaseChacheImagePageActivity.class);
					intent.putExtra("maxClose", false);
					intent.putExtra("ARRAY_STRING_IMAGES", t.getImages_list());
					intent.putExtra("IS_SHOW_TIP", true);					
					intent.putExtra("CURRENTITEM", position);
					activity.startActivity(intent);
				}
				
			}
		});
		return converView;
	}

}
