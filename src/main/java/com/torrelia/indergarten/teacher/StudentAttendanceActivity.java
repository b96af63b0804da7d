/*
 * Shows teachers the in-school status list of students and lets them sign a student in or out on
 * the student's behalf. onResume and pull-down both run QueryInSchoolAsyncTask, which fills the
 * adapter. The adapter calls action with a student id and type, and AttendTask posts these to
 * allographApp.action, reloading the list when the server answers status 1. The loading dialog
 * opened in onCreate is closed by the first query, which onResume starts.
 */
package com.torrelia.indergarten.teacher;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.result.ResultInSchool;
import com.torrelia.core.service.InSchoolService;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.teacher.adapter.ListItemStudentAttendanceAdapter;
import com.torrelia.mj.kindergarten.R;

import java.util.LinkedHashMap;

public class StudentAttendanceActivity extends BaseTitleActivity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, ListItemStudentAttendanceAdapter.attendComplete {

	private ListItemStudentAttendanceAdapter adapter;
	private PullToRefreshView pullToRefreshView;
	private InSchoolService schoolService;
	private ListView listView;
	private LinearLayout lin_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.fragment_list);
		setTitleText(getString(R.string.student_attendance));
		listView = (ListView) findViewById(R.id.listView);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		adapter = new ListItemStudentAttendanceAdapter(this);
		adapter.setAttend(this);
		pullToRefreshView.setFooterRefreshEnable(false);
		listView.setAdapter(adapter);
		schoolService = new InSchoolService();
		lin_top = (LinearLayout) findViewById(R.id.basecontent_top_lin);
		lin_top.setVisibility(View.GONE);
		base.showLoadingDialog("请稍候,正在加载......");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen resumes, including the first start.
		onHeaderRefresh(pullToRefreshView);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new QueryInSchoolAsyncTask().execute();
	}

	/**
	 * Footer paging is disabled, so this only ends both spinners.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
	}
	
	private class QueryInSchoolAsyncTask extends AsyncTask<String, String, ResultInSchool> {

		@Override
		protected ResultInSchool doInBackground(String... params) {
			return schoolService.queryInSchool(pre.getUser().getUserid(), PhoneUtil.getImei(getApplication()));
		}

		@Override
		protected void onPostExecute(ResultInSchool result) {
			// Both spinners end and the dialog closes before the result is checked; only a
			// successful result changes the list, and a success with no inschool data shows a
			// toast instead.
			base.hideLoadingDialog();
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			if (result.isSuccess) {
				if (result.inschool != null) {
					adapter.init(result.inschool);
					adapter.notifyDataSetChanged();
				} else {
					base.toast("没有找到学生信息");
				}
			}
		}
	}

	@Override
	public void action(String studentId, String type) {
		new AttendTask().execute(studentId, type);
	}
	
	/**
	 * Keeps type and json as fields because doInBackground sets them and onPostExecute reads them.
	 * The params are the student message id and then the type: 1 for sign-in and 2 for sign-out,
	 * as the toasts show.
	 */
	class AttendTask extends AsyncTask<String, Void, Boolean> {
		
		String type;
		
		JsonObject json;
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			base.showLoadingDialog("正在加载数据...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			LinkedHashMap<String, String> paramss = new LinkedHashMap<String, String>();
			paramss.put("userid", pre.getUser().getUserid());
			paramss.put("imei", pre.getPhoneImei());
			paramss.put("messageid", params[0]);
			paramss.put("type", params[1]);
			type = params[1];
			String url = "allographApp.action";
			json = CustomerHttpClient.execute(paramss, url);
			// Any non-null response counts as a completed request; the status is checked
			// afterwards on the UI thread.
			if (json != null) {
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			base.hideLoadingDialog();
			if (result == true) {
				if (GUtils.getString(json, "status").equals("1")) {
					if (type.equals("1")) {
						base.toast("代签到成功，快滑动到列表底部看看吧！");
					} else if (type.equals("2")) {
						base.toast("代签退成功！");
					}
					// A fresh query refreshes the list after a successful sign action.
					new QueryInSchoolAsyncTask().execute();
				} else {
					base.toast(GUtils.getString(json, "describe"));
				}
			} else {
				base.toast("数据请求失败，请重试!");
			}
		}
	}

}
