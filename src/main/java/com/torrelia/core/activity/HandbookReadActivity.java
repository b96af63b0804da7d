/*
 * Shows one student's contact-book entries, with pull-down refresh and pull-up paging. Every load
 * goes through loadDate, whose sizetype and messageid decide between replacing the list with the
 * newest entries and appending older ones after the last messageid shown. Returning to the screen,
 * or an UPLOADSUCCESS intent passed to loadSuccess, also fetches a fresh first page.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrelia.core.adapter.HandbookReadAdapter;
import com.torrelia.core.entity.HandbookReadEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 一个学生的联系册：老师的评语和家长的回复，下拉刷新、上拉加载更早的
 */
public class HandbookReadActivity extends BaseTitleActivity {
	private String studentid;
	private HandbookReadAdapter adapter;
	private PullToRefreshView pullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		studentid = getIntent().getStringExtra("studentid");
		initConetntView(R.layout.handbook_read_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.handbook_title_name));
		ListView listView = (ListView) findViewById(R.id.handbook_read_list);
		adapter = new HandbookReadAdapter(this);
		// ISDEAN defaults to false when the caller leaves it out.
		adapter.setDean(getIntent().getBooleanExtra("ISDEAN", false));
		listView.setAdapter(adapter);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView_handbook);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadDate("1", "0");
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				int count = adapter.getCount();
				// Pages from the oldest loaded entry; for example, with 20 rows it sends the 20th
				// row's messageid. An empty list sends "0" instead, which loadDate treats as a
				// full replace.
				loadDate("0", count == 0 ? "0" : adapter.getDataItem(count - 1).messageid);
			}
		});
		loadDate("1", "0");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the first page again on return, so changes made while another screen was on top
		// show up here.
		loadDate("1", "0");
	}

	/**
	 * 图片上传完成后刷新
	 */
	@Override
	public void loadSuccess(Intent data) {
		if ("UPLOADSUCCESS".equals(data.getAction())) {
			loadDate("1", "0");
		}
	}

	/**
	 * sizetype "1" 与 messageid "0" 取最新的并替换列表；sizetype "0" 取 messageid 之前的并加在后面
	 */
	private void loadDate(String sizetype, final String messageid) {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.map.put("studentid", studentid);
		request.map.put("sizetype", sizetype);
		request.map.put("messageid", messageid);
		request.setUrl("handbookReadApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<HandbookReadEntity> list = new Gson().fromJson(GUtils.getAsJsonArray(result, "info"),
						new TypeToken<List<HandbookReadEntity>>() {
						}.getType());
				// Replace versus append is chosen by messageid alone, so a footer pull on an empty
				// list still replaces the list.
				if ("0".equals(messageid)) {
					adapter.init(list);
				} else {
					adapter.addAll(list);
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
		// The refresh view is passed on every request, since header pulls, footer pulls and plain
		// reloads all share this method.
		service.setPullToRefreshView(pullToRefreshView);
		service.startTask();
	}
}
