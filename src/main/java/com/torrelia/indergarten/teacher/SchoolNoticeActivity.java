/*
 * Lists school notices in a pull-to-refresh list. onCreate sets up the title bar and binds a
 * NoticeAdapter. Both onResume and a pull on the list run onHeaderRefresh, which requests
 * interactionListApp.action with the common parameters from WebService.getParams. On success the
 * "info" array is parsed into NotificationEntity objects and handed to the adapter in one piece;
 * on failure the message is shown as a toast. The title's right button opens
 * SchoolNoticeWriteActivity, and the reload in onResume shows a new notice on return.
 */
package com.torrelia.indergarten.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.entity.NotificationEntity;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.mj.kindergarten.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 学校通知：老师发出和收到的通知，最新的在前。标题右侧的按钮写新通知，回到本页时重新加载。
 */
public class SchoolNoticeActivity extends BaseTitleActivity implements PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView pullToRefreshView;
	private NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.fragment_list);
		setTitleShow(false, true);
		setTitleText(getString(R.string.tab_menu_school_notice));
		setRightText("写通知");
		setRightDrawable(R.drawable.notifacation_write_icon, 0, 0, 0);
		findViewById(R.id.basecontent_top_lin).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.listView);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start as well as on every return to this screen.
		onHeaderRefresh(pullToRefreshView);
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		startActivity(new Intent(this, SchoolNoticeWriteActivity.class));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.setUrl("interactionListApp.action");
		WebService task = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success(JsonObject result) {
				JsonArray array = GUtils.getAsJsonArray(result, "info");
				List<NotificationEntity> list = new ArrayList<NotificationEntity>();
				// A result with no "info" array still hands an empty list to the adapter.
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						list.add(GUtils.fromJson(array.get(i).toString(), NotificationEntity.class));
					}
				}
				adapter.init(list);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
			}
		});
		task.setPullToRefreshView(pullToRefreshView);
		task.startTask();
	}

	/**
	 * 一条通知：发送人、接收对象、内容和时间
	 */
	private static class NoticeAdapter extends MyBaseAdapter<NotificationEntity> {
		private Context context;

		NoticeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, but the four TextViews are looked up again on
			// every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
			}
			NotificationEntity notice = getDataItem(position);
			((TextView) convertView.findViewById(R.id.notification_fromname)).setText(notice.sendname);
			((TextView) convertView.findViewById(R.id.notification_toname)).setText("发给：" + notice.receivename);
			((TextView) convertView.findViewById(R.id.notification_text)).setText(notice.text);
			((TextView) convertView.findViewById(R.id.notification_time)).setText(notice.date);
			return convertView;
		}
	}
}
