/*
 * Groups the device's images by album and lets the user open one album's images in
 * ImageGridActivity. queryAlbums runs once in onCreate and fills the albums map from MediaStore
 * before the adapter is built from its keys. The tapped album's path list is passed on, and an OK
 * result from the grid closes this screen with OK too, so the caller sees a single result.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 选择图片：手机里的相册，点击进入相册选图
 */
public class ImageAlbumActivity extends BaseTitleActivity {
	/** 相册名到图片路径，最新的在前 */
	private final LinkedHashMap<String, ArrayList<String>> albums = new LinkedHashMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_image_album);
		setTitleShow(true, false);
		setTitleText(getString(R.string.bolg_take_picture));
		queryAlbums();
		final AlbumAdapter adapter = new AlbumAdapter();
		// The key list is a snapshot, but albums is only filled inside queryAlbums, so the adapter
		// and the map stay in step.
		adapter.init(new ArrayList<String>(albums.keySet()));
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getDataItem(position);
				Intent intent = new Intent(ImageAlbumActivity.this, ImageGridActivity.class);
				intent.putExtra(ImageGridActivity.NAME, name);
				intent.putStringArrayListExtra(ImageGridActivity.IMAGES, albums.get(name));
				startActivityForResult(intent, 0);
			}
		});
	}

	private void queryAlbums() {
		// Column 0 is the file path and column 1 the album name, following the projection order.
		// Rows come newest first by DATE_ADDED.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			ArrayList<String> images = albums.get(name);
			// An album is added at its first row, which is its newest image, so the map's
			// insertion order puts the album with the most recent picture first.
			if (images == null) {
				images = new ArrayList<String>();
				albums.put(name, images);
			}
			images.add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选好图片后一起返回写博客界面
		if (resultCode == RESULT_OK) {
			// requestCode is not checked, so any OK result closes this screen too.
			setResult(RESULT_OK);
			finish();
		}
	}

	private class AlbumAdapter extends MyBaseAdapter<String> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageAlbumActivity.this).inflate(R.layout.item_image_album,
						parent, false);
			}
			String name = getDataItem(position);
			ArrayList<String> images = albums.get(name);
			// Every album list holds at least one path, because a list is only created just before
			// a path is added to it. So images.get(0), the album's newest image, is always
			// present.
			imageLoader.displayImage("file://" + images.get(0), (ImageView) convertView.findViewById(R.id.image),
					fadeIn_options);
			((TextView) convertView.findViewById(R.id.name)).setText(name);
			((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(images.size()));
			return convertView;
		}
	}
}
