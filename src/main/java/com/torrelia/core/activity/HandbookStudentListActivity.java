/*
 * Lists the students of the class for the contact book. loadDate calls
 * handbookStudentListApp.action with only the base parameters, Gson maps the "info" array to
 * HandbookStudentListEntrty objects, and the adapter's contents are replaced. It runs on create
 * and again on every onRestart, so the list reflects changes made in later screens.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrelia.core.adapter.HandbookStudentListAdapter;
import com.torrelia.core.entity.HandbookStudentListEntrty;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 家园联系册：本班学生列表，回到本页时重新加载
 */
public class HandbookStudentListActivity extends BaseTitleActivity {
	private HandbookStudentListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.handbook_studentlist_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.handbook_title_name));
		ListView listView = (ListView) findViewById(R.id.handbook_student_listview);
		adapter = new HandbookStudentListAdapter(this);
		listView.setAdapter(adapter);
		loadDate();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart is not called on first launch, so the list is not fetched twice when the
		// screen opens.
		loadDate();
	}

	private void loadDate() {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.setUrl("handbookStudentListApp.action");
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<HandbookStudentListEntrty> list = new Gson().fromJson(GUtils.getAsJsonArray(result, "info"),
						new TypeToken<List<HandbookStudentListEntrty>>() {
						}.getType());
				adapter.init(list);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				// A failed reload only shows a toast, and the students already shown remain.
				base.toast(message);
			}
		}).startTask();
	}
}
