/*
 * Shows one student's assessment records, chosen by the studentid extra, from
 * physicalReadApp.action. Each record is kept as a raw JsonObject. RecordAdapter draws a record's
 * "time" as its heading and one name/value row for each entry in its "items" array. The request
 * runs once in onCreate, and nothing reloads it later.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看一个学生的身体素质记录，新的在前
 */
public class PhysicalQualityReadActivity extends BaseTitleActivity {
	private RecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is inflated without a parent, which drops its root layout params, so they are
		// set again once it is in the content area.
		ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.physicalquality_read_layout, null);
		initConetntView(listView);
		listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setTitleShow(true, false);
		setTitleText(getString(R.string.physicalquatily_title_name));
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.map.put("studentid", getIntent().getStringExtra("studentid"));
		request.setUrl("physicalReadApp.action");
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<JsonObject> records = new ArrayList<JsonObject>();
				// Every element must be a JSON object, since getAsJsonObject throws on anything
				// else.
				for (JsonElement e : GUtils.getAsJsonArray(result, "info")) {
					records.add(e.getAsJsonObject());
				}
				adapter.init(records);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
			}
		}).startTask();
	}

	/**
	 * 一次测评：日期和每一项的数值
	 */
	private class RecordAdapter extends MyBaseAdapter<JsonObject> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(PhysicalQualityReadActivity.this);
			View view = inflater.inflate(R.layout.physicalquality_read_item, parent, false);
			JsonObject record = getDataItem(position);
			((TextView) view.findViewById(R.id.physical_title_name)).setText(GUtils.getString(record, "time"));
			LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin_physical);
			// One row is added per entry, in the order the server sent them.
			for (JsonElement e : GUtils.getAsJsonArray(record, "items")) {
				View row = inflater.inflate(R.layout.physical_read_item, lin, false);
				((TextView) row.findViewById(R.id.physical_gender_part1)).setText(GUtils.getString(e.getAsJsonObject(), "name"));
				((TextView) row.findViewById(R.id.physical_gender_part2)).setText(GUtils.getString(e.getAsJsonObject(), "value"));
				lin.addView(row);
			}
			return view;
		}
	}
}
