/*
 * Shows the images of one album, passed in through NAME and IMAGES, and lets the user toggle
 * picks. Picks are kept in selected and are appended to the shared Bimp.selectedPaths only when
 * the finish button is pressed, after which the screen returns OK. Backing out leaves the shared
 * list untouched.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.utils.Bimp;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：一个相册里的图片，点击选中或取消，完成后加入Bimp.selectedPaths
 */
public class ImageGridActivity extends BaseTitleActivity {
	public static final String NAME = "NAME";
	public static final String IMAGES = "IMAGES";
	private final List<String> selected = new ArrayList<String>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_image_grid);
		setTitleShow(true, true);
		setTitleText(getIntent().getStringExtra(NAME));
		setRightText(getString(R.string.text_finsh));
		adapter = new ImageAdapter();
		adapter.init(getIntent().getStringArrayListExtra(IMAGES));
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = adapter.getDataItem(position);
				// remove returns true when the path was already picked, so one call both tests for
				// it and unselects it. Only new picks are checked against the limit.
				if (!selected.remove(path)) {
					// The limit counts earlier picks in Bimp plus the picks on this screen, so
					// with k paths already held, at most MAX_PICTURES minus k can be added here.
					if (Bimp.selectedPaths.size() + selected.size() >= BlogWriteActivity.MAX_PICTURES) {
						base.toast("最多只能选择" + BlogWriteActivity.MAX_PICTURES + "张图片");
						return;
					}
					selected.add(path);
				}
				// Redraws every cell so that the check marks follow the selected list.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		Bimp.selectedPaths.addAll(selected);
		setResult(RESULT_OK);
		finish();
	}

	private class ImageAdapter extends MyBaseAdapter<String> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.item_image_grid, parent,
						false);
			}
			String path = getDataItem(position);
			imageLoader.displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.image),
					fadeIn_options);
			convertView.findViewById(R.id.isselected).setVisibility(
					selected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
