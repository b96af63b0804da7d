/*
 * Shows the weekly schedule of one class in a list with a "no data" header. The class id comes
 * from the intent for a dean and from the user's businessid for any other role.
 * LoadScheduleAsyncTask calls ExpandService.scheduleApp in the background. It then fills the
 * adapter and hides the header, or shows the service's describe text in a toast. Pull refresh is
 * disabled, so the list is loaded once per onCreate.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.adapter.ListItemWeekListAdapter;
import com.torrelia.core.result.ResultSchedule;
import com.torrelia.core.service.ExpandService;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;
import com.torrelia.os.AsyncTask;

/**
 * 课程表
 * */
public class ScheduleActivity extends BaseTitleActivity {
	private String classid = "";

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classid = this.getIntent().getStringExtra("classid");
		initConetntView(R.layout.fragment_list);
		setTitleShow(true, false);
		setTitleText(getString(R.string.schedule));
		listView = (ListView) findViewById(R.id.listView);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		// Both refresh directions are off, so LoadScheduleAsyncTask runs only from onCreate.
		pullToRefreshView.setHeaderRefreshEnable(false);
		pullToRefreshView.setFooterRefreshEnable(false);
		adapter = new ListItemWeekListAdapter(ScheduleActivity.this);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.no_data_view, null);
		headerView.findViewById(R.id.icon).setVisibility(View.GONE);
		noDataText = (TextView) headerView.findViewById(R.id.text);
		noDataText.setText("暂无数据");
		// The header stays visible as the empty-list message until data arrives; it is added
		// before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		service = new ExpandService();
		if (!pro.getRolecode().equals(RoleType.DEAN.ecode)) {// 非教务主任时按本人所属班级查询课程安排
			classid = pre.getUser().getBusinessid();
		}
		new LoadScheduleAsyncTask().execute();
	}

	private TextView noDataText;
	private ExpandService service;
	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	private ListItemWeekListAdapter adapter;

	private class LoadScheduleAsyncTask extends
			AsyncTask<String, String, ResultSchedule> {

		@Override
		protected ResultSchedule doInBackground(String... params) {
			return service.scheduleApp(pre.getUser().getUserid(),
					pre.getPhoneImei(), classid);
		}

		@Override
		protected void onPostExecute(ResultSchedule result) {
			base.hideLoadingDialog();
			// A successful result with no rows leaves the "no data" header showing.
			if (result.isSuccess) {
				if (result.data != null && result.data.size() > 0) {
					noDataText.setVisibility(View.GONE);
					adapter.init(result.data);
					adapter.notifyDataSetChanged();
				}
			} else {
				base.toast(result.describe);
			}
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background call and hidden in onPostExecute, whatever the result.
			base.showLoadingDialog("请稍候,正在加载......");
		}

	}
}
