/*
 * Fetches the class's students from physicalStudentListApp.action, parses the info array with Gson
 * and passes the list to the adapter's init. The request runs in onCreate and again in onRestart,
 * and a failure only shows its message.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrelia.core.adapter.PhysicalStudentListAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.entity.PhysicalStudentListEntity;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 身体素质：本班学生列表，回到本页时重新加载
 */
public class PhysicalQualityListActivity extends BaseTitleActivity {
	private PhysicalStudentListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.physicalquality_list_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.physicalquatily_title_name));
		ListView listView = (ListView) findViewById(R.id.physicalquality_listView);
		adapter = new PhysicalStudentListAdapter(this);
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
		request.setUrl("physicalStudentListApp.action");
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				// Each element of the info array maps field by field onto a
				// PhysicalStudentListEntity.
				List<PhysicalStudentListEntity> list = new Gson().fromJson(GUtils.getAsJsonArray(result, "info"),
						new TypeToken<List<PhysicalStudentListEntity>>() {
						}.getType());
				adapter.init(list);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				// On failure the list already shown stays, and only the message is shown.
				base.toast(message);
			}
		}).startTask();
	}
}
