/*
 * Lets the user send feedback text and lists earlier feedback with any replies. The input box and
 * send button sit in a list header, so they scroll with the history. Sending runs
 * FeedbackAsyncTask off the main thread, and only a successful reply clears the box and calls
 * loadFeedback to fetch the list again from feedbackListApp.action.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.result.Result;
import com.torrelia.core.service.FeedbackService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.indergarten.core.R;
import com.torrelia.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 意见反馈：写下意见发给服务器，下面列出已发送的反馈和处理情况
 */
public class FeedBackActivity extends BaseTitleActivity {
	private EditText contentEdit;
	private FeedbackAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_feedback);
		setTitleShow(true, false);
		setTitleText(getString(R.string.feedback));
		ListView listView = (ListView) findViewById(R.id.id_blog_write_faceback_listview);
		// Inflated with the ListView as parent but not attached, so the header gets list layout
		// params and is attached later by addHeaderView.
		View header = LayoutInflater.from(this).inflate(R.layout.faceback_header, listView, false);
		contentEdit = (EditText) header.findViewById(R.id.faceback_header_content);
		header.findViewById(R.id.faceback_header_img2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is what gets sent, so an entry made only of spaces is rejected
				// and outer spaces never leave the device.
				String text = contentEdit.getText().toString().trim();
				if (StringUtils.isBlank(text)) {
					base.toast("请输入反馈内容");
					return;
				}
				new FeedbackAsyncTask().execute(text);
			}
		});
		// The header is added before setAdapter, which is the order older Android releases require
		// for header views.
		listView.addHeaderView(header);
		adapter = new FeedbackAdapter();
		listView.setAdapter(adapter);
		loadFeedback();
	}

	/**
	 * 已发送的反馈
	 */
	private void loadFeedback() {
		NetRequest request = new NetRequest();
		request.setUrl("feedbackListApp.action");
		request.map = WebService.getParams(this);
		// This fetch shows no loading dialog, both when the screen opens and after each successful
		// submit.
		request.isShowDialog = false;
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				JsonArray arr = GUtils.getAsJsonArray(result, "info");
				for (int i = 0; arr != null && i < arr.size(); i++) {
					list.add(arr.get(i).getAsJsonObject());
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
		}).startTask();
	}

	private class FeedbackAsyncTask extends AsyncTask<String, Void, Result> {
		@Override
		protected void onPreExecute() {
			base.showLoadingDialog("正在提交,请稍候......");
		}

		@Override
		protected Result doInBackground(String... params) {
			// Sends the app version name, the feedback text, the stored user id and the device
			// IMEI, in that order, on a background thread.
			return new FeedbackService().feedback(pre.getVersionName(), params[0], pre.getUser().getUserid(),
					PhoneUtil.getImei(getApplication()));
		}

		@Override
		protected void onPostExecute(Result result) {
			base.hideLoadingDialog();
			// The server's describe text is toasted on every outcome. The box is cleared and the
			// list reloaded only when the call succeeded and status is "1", so a rejected entry
			// stays editable.
			base.toast(result.describe);
			if (result.isSuccess && "1".equals(result.status)) {
				contentEdit.setText("");
				loadFeedback();
			}
		}
	}

	/**
	 * 一条反馈：内容，有回复时显示处理结果
	 */
	private class FeedbackAdapter extends MyBaseAdapter<JsonObject> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.faceback_item, parent, false);
			}
			JsonObject item = getDataItem(position);
			String reply = GUtils.getString(item, "reply");
			((TextView) convertView.findViewById(R.id.faceback_message)).setText(GUtils.getString(item, "text"));
			((TextView) convertView.findViewById(R.id.faceback_chuli)).setText(reply);
			// Both text views are set on every bind, but the reply row is hidden when the reply is
			// blank, so an unanswered entry shows only its message.
			convertView.findViewById(R.id.faceback_chuli_lin).setVisibility(StringUtils.isBlank(reply) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
