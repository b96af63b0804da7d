/*
 * Shows one album's photos, chosen by the photoid and classid extras, paged from
 * photoAlbumReadApp.action. Pulling the header reloads the newest page and replaces the list.
 * Pulling the footer asks for photos older than the last entry's messageid and appends them.
 * Uploads go through the shared Bimp.selectedPaths list: it is cleared, filled by
 * ImageAlbumActivity, copied into an UploadService intent, and cleared again. A later loadSuccess
 * carrying UPLOADSUCCESS reloads the first page.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrelia.core.adapter.PhotoAlbumReadAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.entity.PhotoAlbumReadEntity;
import com.torrelia.core.service.UploadService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.Bimp;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 一个相册的照片：按日期分组，下拉刷新、上拉加载更早的照片；选好的照片交给UploadService上传到本相册
 */
public class PhotoAlbumReadActivity extends BaseTitleActivity {
	private String photoid;
	private String classid;
	private PhotoAlbumReadAdapter adapter;
	private PullToRefreshView pullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoid = getIntent().getStringExtra("photoid");
		classid = getIntent().getStringExtra("classid");
		initConetntView(R.layout.photoalbum_read_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.photoalbum_name));
		ListView listView = (ListView) findViewById(R.id.photoalbum_read_listview);
		adapter = new PhotoAlbumReadAdapter(this, R.layout.photoalbum_read_item, new ArrayList<PhotoAlbumReadEntity>());
		listView.setAdapter(adapter);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView_photoalbum_read);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadDate("1", "0");
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				List<PhotoAlbumReadEntity> date = adapter.getDate();
				// The last entry's messageid is the paging cursor; with an empty list "0" is sent,
				// which success treats as a fresh load and replaces the list.
				loadDate("0", date.isEmpty() ? "0" : date.get(date.size() - 1).getMessageid());
			}
		});
		findViewById(R.id.photoalbum_read_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MyApplication.isUpload is a global flag, so no second upload is started while
				// one is running anywhere in the app.
				if (MyApplication.isUpload) {
					base.toast("正在上传文件，请稍后再传");
				} else {
					// Cleared before picking, so paths from an earlier choice are not uploaded
					// again.
					Bimp.selectedPaths.clear();
					startActivityForResult(new Intent(PhotoAlbumReadActivity.this, ImageAlbumActivity.class), 0);
				}
			}
		});
		loadDate("1", "0");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick starts nothing, but the shared list is still cleared below.
		if (resultCode == RESULT_OK && !Bimp.selectedPaths.isEmpty()) {
			// The request parameters go into a HashMap, which can travel as a serializable intent
			// extra, with this album's ids added.
			HashMap<String, String> map = new HashMap<String, String>(WebService.getParams(this));
			map.put("photoid", photoid);
			map.put("classid", classid);
			Intent intent = new Intent(this, UploadService.class);
			intent.putExtra(UploadService.UPLOAD_URL, "photoAlbumUploadApp.action");
			intent.putExtra(UploadService.UPLOAD_PARAMS, map);
			// A separate list is passed because the shared list is cleared right after.
			intent.putStringArrayListExtra(UploadService.UPLOAD_FILEPATH, new ArrayList<String>(Bimp.selectedPaths));
			// Album photos use type "0"; the voice blog screen sends "1".
			intent.putExtra(UploadService.UPLOAD_TYPE, "0");
			startService(intent);
			base.toast("正在上传照片...");
		}
		Bimp.selectedPaths.clear();
	}

	/**
	 * 照片上传完成后刷新
	 */
	@Override
	public void loadSuccess(Intent data) {
		if ("UPLOADSUCCESS".equals(data.getAction())) {
			loadDate("1", "0");
		}
	}

	/**
	 * sizetype "1" 与 messageid "0" 取最新的照片并替换列表；sizetype "0" 取 messageid 那天之前的照片并加在后面
	 */
	private void loadDate(final String sizetype, final String messageid) {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.map.put("photoid", photoid);
		request.map.put("classid", classid);
		request.map.put("sizetype", sizetype);
		request.map.put("messageid", messageid);
		request.setUrl("photoAlbumReadApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<PhotoAlbumReadEntity> list = new Gson().fromJson(GUtils.getAsJsonArray(result, "info"),
						new TypeToken<List<PhotoAlbumReadEntity>>() {
						}.getType());
				// The replace-or-append choice keys on messageid alone: any "0" cursor replaces,
				// any other value appends.
				if ("0".equals(messageid)) {
					adapter.initRefresh(list);
				} else {
					adapter.addRefresh(list);
				}
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
			}
		});
		// Header pulls, footer pulls and upload reloads all start their requests here, so the pull
		// view goes with every request.
		service.setPullToRefreshView(pullToRefreshView);
		service.startTask();
	}
}
