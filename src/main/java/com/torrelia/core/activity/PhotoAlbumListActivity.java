/*
 * Loads the class albums from photoAlbumListApp.action into a PhotoAlbumListAdapter that starts
 * empty. The request runs in onCreate and again on every restart, so coming back from an album
 * fetches the list anew. Each response is parsed from its info array with Gson and replaces the
 * adapter's contents.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrelia.core.adapter.PhotoAlbumListAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.entity.PhotoAlbumListEntity;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级相册列表
 */
public class PhotoAlbumListActivity extends BaseTitleActivity {
	private PhotoAlbumListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.photoalbum_list_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.photoalbum_name));
		ListView listView = (ListView) findViewById(R.id.photoalbum_list_listview);
		adapter = new PhotoAlbumListAdapter(this, R.layout.photoablumlist_item, new ArrayList<PhotoAlbumListEntity>());
		listView.setAdapter(adapter);
		loadDate();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		loadDate();
	}

	private void loadDate() {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.setUrl("photoAlbumListApp.action");
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<PhotoAlbumListEntity> list = new Gson().fromJson(GUtils.getAsJsonArray(result, "info"),
						new TypeToken<List<PhotoAlbumListEntity>>() {
						}.getType());
				// The classid is set before initRefresh, so rows built from the new list already
				// see it.
				adapter.setClassid(GUtils.getString(result, "classid"));
				adapter.initRefresh(list);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				// On failure the list already shown is left as it was, and only the message is
				// shown.
				base.toast(message);
			}
		}).startTask();
	}
}
