/*
 * Screen for writing a blog post: the user types text and adds photos from the camera or the
 * album, or attaches a recorded video. All attached files live in the shared static list
 * Bimp.selectedPaths. PictureAdapter draws that list plus a trailing add cell, and tapping the add
 * cell opens the picture menu. Sending posts a text-only blog directly through WebService.
 * Otherwise it hands the URL, parameters and file paths to UploadService and closes at once.
 * onDestroy clears the shared list so the next post starts empty.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.BlogService;
import com.torrelia.core.service.UploadService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.utils.Bimp;
import com.torrelia.core.utils.Utils;
import com.torrelia.indergarten.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 写博客：文字加图片，或录好的视频（Bimp.selectedPaths）；有文件时交给UploadService在后台上传
 */
public class BlogWriteActivity extends BaseTitleActivity {
	/** 最多可选的图片数 */
	public static final int MAX_PICTURES = 9;
	/**
	 * Request codes that tell onActivityResult which source returned.
	 */
	private static final int TAKE_PICTURE = 0x01;
	private static final int SELECT_PICTURE = 0x02;

	/**
	 * From the Blog_Type extra; chooses the title and the publish URL.
	 */
	private String blogType;
	/** 内容类型：0 图文，1 视频，2 语音 */
	private int cType;
	private EditText content;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_blog_write);
		setTitleShow(true, false);
		blogType = getIntent().getStringExtra("Blog_Type");
		cType = getIntent().getIntExtra("Blog_CType", 0);
		setTitleText(getString(BlogType.format(blogType) == BlogType.FoodBlog ? R.string.tab_menu_food
				: R.string.tab_menu_blog));
		content = (EditText) findViewById(R.id.id_blog_write_content);
		GridView gridView = (GridView) findViewById(R.id.id_blog_thumb_noscrollgv);
		adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell reacts, because its position equals the file count; taps on
				// existing files do nothing. With no add cell (not cType 0, or the list is full)
				// no position reaches that count.
				if (position == Bimp.selectedPaths.size()) {
					showPictureMenu();
				}
			}
		});
		findViewById(R.id.id_blog_write_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * 拍照或从相册选择
	 */
	private void showPictureMenu() {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_pictrue, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup, or the back key, can
		// dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setOutsideTouchable(true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// The cancel button matches neither id and only dismisses the popup.
				if (v.getId() == R.id.id_blog_take_carmae) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
				} else if (v.getId() == R.id.id_blog_take_photo) {
					startActivityForResult(new Intent(BlogWriteActivity.this, ImageAlbumActivity.class),
							SELECT_PICTURE);
				}
			}
		};
		view.findViewById(R.id.id_blog_take_carmae).setOnClickListener(listener);
		view.findViewById(R.id.id_blog_take_photo).setOnClickListener(listener);
		view.findViewById(R.id.id_blog_take_cancel).setOnClickListener(listener);
		pop.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null
				&& data.getParcelableExtra("data") != null) {
			// 相机只返回缩略图，存成文件后上传
			Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
			// A timestamped name in the cache directory keeps successive photos from overwriting
			// one another.
			File file = new File(getCacheDir(), "blog_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Saved as JPEG at quality 90; the path is added to the list only after the file
				// is written and closed.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				Bimp.selectedPaths.add(file.getPath());
			} catch (IOException e) {
				base.toast("保存照片失败！");
			}
		}
		// Runs for every request code and result, so the grid shows whatever Bimp.selectedPaths
		// now holds, including after the album screen returns.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 发布：只有文字时直接提交，有文件时后台上传
	 */
	private void send() {
		String text = content.getText().toString().trim();
		// Needs text or at least one file; either one alone is enough.
		if (TextUtils.isEmpty(text) && Bimp.selectedPaths.isEmpty()) {
			base.toast("请输入内容或添加图片");
			return;
		}
		String url = BlogService.getPublishUrl(blogType);
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("text", text);
		// filetype carries cType: 0 for image and text, 1 for video, 2 for voice.
		map.put("filetype", String.valueOf(cType));
		if (Bimp.selectedPaths.isEmpty()) {
			NetRequest request = new NetRequest();
			request.map = map;
			request.setUrl(url);
			WebService service = new WebService(this, request, new WebService.CallBack() {
				@Override
				public void success(JsonObject result) {
					base.toast(getString(R.string.publish_success));
					// RESULT_OK tells the calling screen that a post was made.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void success2(JSONObject result) {
				}

				@Override
				public void failure(String message) {
					base.toast(message);
				}
			});
			service.setDialogMessage("正在发布......");
			service.startTask();
		} else if (MyApplication.isUpload) {
			base.toast("正在上传文件，请稍后再发");
		} else {
			Intent intent = new Intent(this, UploadService.class);
			intent.putExtra(UploadService.UPLOAD_URL, url);
			// The parameters and paths are copied into new collections, so clearing
			// Bimp.selectedPaths in onDestroy, which follows finish, does not change what the
			// service receives.
			intent.putExtra(UploadService.UPLOAD_PARAMS, new HashMap<String, String>(map));
			intent.putStringArrayListExtra(UploadService.UPLOAD_FILEPATH, new ArrayList<String>(Bimp.selectedPaths));
			intent.putExtra(UploadService.UPLOAD_TYPE, "0");
			startService(intent);
			base.toast(getString(R.string.text_uploading));
			setResult(RESULT_OK);
			// Finishes right away; the upload continues in the service after this screen is gone.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both Bimp fields are static, so they are reset here or they would carry over into the
		// next post.
		Bimp.selectedPaths.clear();
		Bimp.openWriterAfterRecord = true;
	}

	/**
	 * 选中的文件，图文博客最后一格是添加图片
	 */
	private class PictureAdapter extends BaseAdapter {

		private boolean hasAddItem() {
			// The add cell appears only for cType 0 with fewer than MAX_PICTURES files; with 9
			// files the grid shows just the files.
			return cType == 0 && Bimp.selectedPaths.size() < MAX_PICTURES;
		}

		@Override
		public int getCount() {
			return Bimp.selectedPaths.size() + (hasAddItem() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item and returns null.
			return position < Bimp.selectedPaths.size() ? Bimp.selectedPaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BlogWriteActivity.this).inflate(R.layout.grid_item_image_row,
						parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.id_bolg_image);
			View play = convertView.findViewById(R.id.id_play_icon_ibtn);
			// Cancels any pending load on a recycled cell, so an old image cannot land after the
			// cell is rebound.
			imageLoader.cancelDisplayTask(image);
			if (position < Bimp.selectedPaths.size()) {
				String path = Bimp.selectedPaths.get(position);
				// Files that Utils.isBitmap rejects are shown with the video drawable and a
				// visible play icon.
				boolean picture = Utils.isBitmap(path);
				play.setVisibility(picture ? View.GONE : View.VISIBLE);
				if (picture) {
					imageLoader.displayImage("file://" + path, image);
				} else {
					image.setImageResource(R.drawable.ic_blog_video);
				}
			} else {
				play.setVisibility(View.GONE);
				image.setImageResource(R.drawable.addpic);
			}
			return convertView;
		}
	}
}
