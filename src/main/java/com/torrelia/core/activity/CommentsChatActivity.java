/*
 * Shows a chat-style thread of message-board entries for a set of messages passed in the intent,
 * and lets the user post to it. onCreate reads the CommentsListEntity list from the "BUNDLE"
 * extra, and initView joins their ids into messageList, the comma-separated string sent with every
 * request. loadDate fetches a page and records messid_min and messid_max from the first and last
 * rows received. A header pull requests sizetype "0" from messid_min and puts the rows in front; a
 * footer pull requests sizetype "1" from messid_max and appends them. sendMessage posts text, then
 * reloads from messid_max so the new entry is appended.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.CommentsChatAdapter;
import com.torrelia.core.entity.CommentsChatEntity;
import com.torrelia.core.entity.CommentsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentsChatActivity extends BaseTitleActivity {

	private CommentsChatAdapter mAdapter;
	private List<CommentsChatEntity> mDate = new ArrayList<CommentsChatEntity>();
	private ListView mListView;
	private TextView send;
	private EditText edit;
	private ArrayList<CommentsListEntity> sendMessage = new ArrayList<CommentsListEntity>();
	private PullToRefreshView pullToRefreshView;
	private String messageList;
	/**
	 * Boundary ids of the loaded rows, updated only in loadDate's success; messid_max is 0 until
	 * the first page arrives.
	 */
	private int messid_min = 0;
	private int messid_max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = this.getIntent().getBundleExtra("BUNDLE");
		sendMessage = (ArrayList<CommentsListEntity>) bd.getSerializable("SENDMESSAGE");
		initConetntView(R.layout.comments_chatlist_layout);
		setTitleShow(true, false);
		setTitleText(this.getString(R.string.comments_name));
		initView();
	}

	private void initView() {
		messageList = getMessageid();
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The rows fetched here are placed before the current list in loadDate, and the
				// view keeps the previous top row in place.
				loadDate(messid_min, "0", messageList, false);
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadDate(messid_max, "1", messageList, false);
			}
		});

		mAdapter = new CommentsChatAdapter(this, R.layout.comments_chatlist_item, mDate);
		mListView = (ListView) findViewById(R.id.comments_chatlist_listview);
		edit = (EditText) findViewById(R.id.comments_chatlist_edit);
		send = (TextView) findViewById(R.id.comments_chatlist_send);
		mListView.setAdapter(mAdapter);

		// An empty 70dp footer row leaves space after the last message in the list.
		View v = new View(this);
		AbsListView.LayoutParams par = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dp2px(this, 70));
		v.setLayoutParams(par);
		mListView.addFooterView(v);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = edit.getText().toString();
				if (!TextUtils.isEmpty(message)) {
					sendMessage(message);
					hideInputBoard();// 隐藏键盘
					// Jumps to the last row at once; the list changes again when the reload
					// started in sendMessage returns.
					mListView.setSelection(mAdapter.getCount() - 1);
				} else {
					base.toast("发送内容不可以为空！");
				}
			}

		});

		// -1 marks the first load: its success sets both messid_min and messid_max and scrolls to
		// the bottom, and only this call shows a dialog.
		loadDate(-1, "0", messageList, true);
	}

	private void getDate() {
		CommentsChatEntity entity1 = new CommentsChatEntity();
		entity1.content = "老师你好，孩子天天在家里耍，我想给他周末找点正经事请做，请问，孩子周末可以看什么书籍呢？老师给推荐下吧、、呵呵";
		entity1.name = "王小丽家长";
		entity1.type = "0";
		mDate.add(entity1);

		CommentsChatEntity entity2 = new CommentsChatEntity();
		entity2.content = "可以看一些益智方面的书，比如十万个为什么，新华书店就有卖的，当当网也有的,挑选书的时候一定要选择趣味性比较强的那种，不要图价格便宜的，市面上的同种书籍很多，如果条件可以的话，可以买一个步步高点读机的，那个使用起来就更方面饿了！";
		entity2.name = "陈老师";
		entity2.type = "1";
		mDate.add(entity2);

		CommentsChatEntity entity3 = new CommentsChatEntity();
		entity3.content = "那我这个周末就去买，谢谢老师了哈！~";
		entity3.name = "王小丽家长";
		entity3.type = "0";
		mDate.add(entity3);

		CommentsChatEntity entity4 = new CommentsChatEntity();
		entity4.content = "不用客气，呵呵！";
		entity4.name = "陈老师";
		entity4.type = "1";
		mDate.add(entity4);
	}

	/**
	 * 加载留言列表
	 */
	private void loadDate(int messageid, String sizetype, String communiticationid, boolean isShowDialog) {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("messageid", messageid + "");
		map.put("sizetype", sizetype);
		if (!TextUtils.isEmpty(communiticationid)) {
			map.put("receivingid", communiticationid);
		}
		request.map = map;
		request.isShowDialog = isShowDialog;
		request.setUrl("messageBoardDetailApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void success(JsonObject result) {
				List<CommentsChatEntity> loaded = new ArrayList<CommentsChatEntity>();
				List<CommentsChatEntity> previous = new ArrayList<CommentsChatEntity>();
				JsonArray jsonArr = GUtils.getAsJsonArray(result, "info");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.size(); i++) {
						JsonObject json = jsonArr.get(i).getAsJsonObject();
						CommentsChatEntity entity = new CommentsChatEntity();
						String id = GUtils.getString(json, "messageid", "");
						String name = GUtils.getString(json, "name", "");
						String type = GUtils.getString(json, "type", "");
						String icon = GUtils.getString(json, "icon", "");
						String text = GUtils.getString(json, "text", "");
						entity.messageid = id;
						entity.img = icon;
						entity.name = name;
						entity.type = type;
						entity.content = text;
						// Example: a first load (-1) returning ids 10, 11, 12 sets min 10 at i 0
						// and max 12 at the last index; a later footer load of 13, 14 moves only
						// max to 14, and a header load of 7, 8, 9 moves only min to 7.
						if ((sizetype.equals("0") || messageid == -1) && i == 0) {
							messid_min = Integer.parseInt(id);
						}
						if ((sizetype.equals("1") || messageid == -1) && i == jsonArr.size() - 1) {
							messid_max = Integer.parseInt(id);
						}
						loaded.add(entity);
					}
					// 增加adapter显示
					if (sizetype.equals("1")) {
						// For sizetype "1" new rows go after the existing ones.
						mDate.addAll(loaded);
					} else {
						// Otherwise the current rows are copied aside, the list is cleared, and
						// loaded rows are placed first with the old rows after them.
						previous.addAll(mDate);
						mDate.clear();
						mDate.addAll(loaded);
						mDate.addAll(previous);
					}
					mAdapter.initRefresh(mDate);
					// First loads and appends scroll to the bottom. A prepend selects index
					// loaded.size(), which is the row that was on top before, so the view does not
					// jump.
					if ((messageid == -1) || (sizetype.equals("1"))) {
						mListView.setSelection(mAdapter.getCount() - 1);
					} else {
						mListView.setSelection(loaded.size());
					}
				} else {
					// With no "info" array the list is redrawn unchanged and both boundary ids
					// keep their values.
					mAdapter.initRefresh(mDate);
				}
			}

			@Override
			public void failure(String result) {

			}
		});
		service.setPullToRefreshView(pullToRefreshView);
		service.startTask();
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(String message) {
		// The input is cleared before the request, so on failure the typed text is gone and only
		// the toast remains.
		edit.setText("");
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("text", message);
		if (!TextUtils.isEmpty(messageList)) {
			// The same joined id string that loadDate sends as receivingid; it is left out when
			// the intent list was empty.
			map.put("messageid", messageList);
		}
		request.map = map;
		request.setUrl("addMessageApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void success(JsonObject result) {
				// Reloading with sizetype "1" from the newest known id appends what arrived since,
				// including the new entry, and scrolls to the bottom.
				loadDate(messid_max, "1", messageList, false);
			}

			@Override
			public void failure(String result) {
				base.toast("发送失败！");
			}
		});
		service.setDialogMessage("正在发送消息...");
		service.startTask();
	}

	private String getMessageid() {
		// Ids are joined with commas and no trailing comma, so ids 5, 8, 9 give "5,8,9"; an empty
		// list gives "", which makes loadDate and sendMessage leave out their id parameter.
		StringBuffer buf = new StringBuffer();
		if (sendMessage.size() > 0) {
			for (int i = 0; i < sendMessage.size(); i++) {
				CommentsListEntity entity = sendMessage.get(i);
				buf.append(entity.messageid);
				if (i < sendMessage.size() - 1) {
					buf.append(",");
				}
			}
		}
		return buf.toString();
	}
}
