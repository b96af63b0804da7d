/*
 * Lists leave requests fetched from leaveApp.action for the role that the subclass returns from
 * getRope, with pull-down refresh. onCreate wires the pull view and the adapter, then loads once
 * with a progress dialog. Later pull refreshes call the same loader without the dialog. Each
 * successful response replaces the whole adapter list with the objects in the "info" array, and
 * every request is given the pull view.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 请假列表：家长为孩子提交的请假，谁、哪几天、原因，下拉刷新；角色由子类的 getRope 给出
 */
public abstract class ShowLeaveActivity extends BaseTitleActivity implements PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Shared with loadLeave, which passes it to every request it starts.
	 */
	private PullToRefreshView pullToRefreshView;
	private LeaveAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.show_leave);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.leave_refresh);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		ListView listView = (ListView) findViewById(R.id.show_leave_listview);
		adapter = new LeaveAdapter();
		listView.setAdapter(adapter);
		// The first load passes true so a dialog is shown; onHeaderRefresh passes false.
		loadLeave(true);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadLeave(false);
	}

	/**
	 * The request is the common parameters from WebService.getParams plus roletype, and
	 * isShowDialog decides whether this request asks for a dialog.
	 */
	private void loadLeave(boolean isShowDialog) {
		NetRequest request = new NetRequest();
		request.setUrl("leaveApp.action");
		request.map = WebService.getParams(this);
		// getRope is called on every load, so the subclass must already return a non-null RoleType
		// when onCreate runs.
		request.map.put("roletype", getRope().ecode);
		request.isShowDialog = isShowDialog;
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				JsonArray arr = GUtils.getAsJsonArray(result, "info");
				// The null check lets a missing "info" array leave the list empty instead of
				// failing; each element must be a JSON object, or getAsJsonObject throws.
				for (int i = 0; arr != null && i < arr.size(); i++) {
					list.add(arr.get(i).getAsJsonObject());
				}
				// An empty result still reaches adapter.init, so rows from an earlier load are
				// cleared as well as the toast being shown.
				if (list.isEmpty()) {
					base.toast("暂无请假信息");
				}
				adapter.init(list);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				// On failure only the message is shown and the rows already listed stay as they
				// were.
				base.toast(message);
			}
		});
		service.setPullToRefreshView(pullToRefreshView);
		service.startTask();
	}

	public abstract RoleType getRope();

	/**
	 * 一条请假：孩子、班级、提交时间、请假时间和原因
	 */
	private class LeaveAdapter extends MyBaseAdapter<JsonObject> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			// Every field of the row is set again below, so a recycled row never keeps another
			// request's text or image.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShowLeaveActivity.this).inflate(R.layout.leave_item, parent, false);
			}
			JsonObject item = getDataItem(position);
			imageLoader.displayImage(GUtils.getString(item, "icon"),
					(ImageView) convertView.findViewById(R.id.show_leave_head_imageView), fadeIn_options);
			((TextView) convertView.findViewById(R.id.show_leave_head_name_textView)).setText(GUtils.getString(item, "name"));
			((TextView) convertView.findViewById(R.id.show_leave_head_time_textView)).setText(GUtils.getString(item, "time"));
			((TextView) convertView.findViewById(R.id.show_leave_head_class_textView)).setText(GUtils.getString(item, "classname"));
			((TextView) convertView.findViewById(R.id.show_leave_time)).setText(
					GUtils.getString(item, "start") + " 至 " + GUtils.getString(item, "end"));
			((TextView) convertView.findViewById(R.id.show_leave_message)).setText(GUtils.getString(item, "reason"));
			return convertView;
		}
	}
}
