/*
 * Lists everyone who has left messages for the user and opens a chat screen for the tapped person.
 * The list is fetched from messageBoardApp.action on every onResume, parsed into
 * CommentsListEntity objects and handed to the inner adapter, which draws avatar, name, latest
 * text and an unread badge. The tapped entity goes to CommentsChatActivity inside a Bundle, and
 * the reload on return refreshes the unread counts.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.CommentsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 留言列表：给我留过言的人，点击进入和他的留言板
 */
public class CommentsListActivity extends BaseTitleActivity {
	/**
	 * Created in onCreate, which runs before onResume, so the network callback started from
	 * onResume always finds it set.
	 */
	private CommentsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.comments_list_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.comments_name));
		adapter = new CommentsListAdapter();
		ListView listView = (ListView) findViewById(R.id.comments_list_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chat screen receives a one-element ArrayList under "SENDMESSAGE" inside the
				// "BUNDLE" extra rather than a bare entity. The position maps straight to adapter
				// data because this list adds no header views.
				ArrayList<CommentsListEntity> list = new ArrayList<CommentsListEntity>();
				list.add(adapter.getDataItem(position));
				Bundle bd = new Bundle();
				bd.putSerializable("SENDMESSAGE", list);
				Intent intent = new Intent(CommentsListActivity.this, CommentsChatActivity.class);
				intent.putExtra("BUNDLE", bd);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 看过留言回来时未读数要刷新
		loadDate();
	}

	/**
	 * 加载留言人列表
	 */
	private void loadDate() {
		// No extra keys are added, so the request carries only the values from
		// WebService.getParams.
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.setUrl("messageBoardApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<CommentsListEntity> list = new ArrayList<CommentsListEntity>();
				JsonArray jsonArr = GUtils.getAsJsonArray(result, "info");
				// A missing "info" array ends the loop at once, and an empty list is passed to
				// init instead of failing.
				for (int i = 0; jsonArr != null && i < jsonArr.size(); i++) {
					JsonObject json = jsonArr.get(i).getAsJsonObject();
					CommentsListEntity entity = new CommentsListEntity();
					entity.messageid = GUtils.getString(json, "messageid");
					entity.name = GUtils.getString(json, "name");
					entity.icon = GUtils.getString(json, "icon");
					entity.text = GUtils.getString(json, "text");
					entity.num = GUtils.getInt(json, "num");
					list.add(entity);
				}
				adapter.init(list);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				// On failure only a toast is shown, and the rows already in the adapter are left
				// as they were.
				base.toast(message);
			}
		});
		service.startTask();
	}

	/**
	 * Rows are recycled through convertView, and every field is set on each bind so a reused row
	 * shows only its new entity.
	 */
	private class CommentsListAdapter extends MyBaseAdapter<CommentsListEntity> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommentsListActivity.this).inflate(R.layout.comments_list_item,
						parent, false);
			}
			CommentsListEntity entity = getDataItem(position);
			imageLoader.displayImage(entity.icon, (ImageView) convertView.findViewById(R.id.treelist_img),
					fadeIn_options);
			((TextView) convertView.findViewById(R.id.treelist_name)).setText(entity.name);
			((TextView) convertView.findViewById(R.id.treelist_recent_message)).setText(entity.text);
			TextView num = (TextView) convertView.findViewById(R.id.treelist_red_num);
			// The badge shows only for a positive num. For example, num 3 shows "3", while num 0
			// hides the badge even though its text is still set.
			num.setVisibility(entity.num > 0 ? View.VISIBLE : View.GONE);
			num.setText(String.valueOf(entity.num));
			return convertView;
		}
	}
}
