/*
 * Shows each child's medicine reminders from pillsApp.action, one list row per child with one
 * sub-row per medicine, and lets a teacher confirm a medicine was given. loadPills fills the
 * adapter, and pillView builds the medicine rows. A click on a medicine's checkbox calls takePill,
 * which posts takePillApp.action with that medicine's id. Whether that post succeeds or fails, the
 * list is reloaded without a dialog, so what is shown always comes back from the server. The role
 * comes from the subclass's RoleType() and is used both in every request and to decide whether a
 * checkbox can be clicked.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 服药提醒：每个孩子要服的药、时间和备注；老师喂药后勾选，列表显示已服药。角色由子类的 RoleType 给出
 */
public abstract class ShowPills extends BaseTitleActivity implements PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView pullToRefreshView;
	private PillsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.show_pills);
		setTitleShow(true, false);
		setTitleText("服药提醒");
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pill_refresh);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		ListView listView = (ListView) findViewById(R.id.pill_listview);
		adapter = new PillsAdapter();
		listView.setAdapter(adapter);
		loadPills(true);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadPills(false);
	}

	/**
	 * Same flow as the leave list: the roletype parameter comes from RoleType(), and the dialog is
	 * shown only for the first load from onCreate.
	 */
	private void loadPills(boolean isShowDialog) {
		NetRequest request = new NetRequest();
		request.setUrl("pillsApp.action");
		request.map = WebService.getParams(this);
		request.map.put("roletype", RoleType().ecode);
		request.isShowDialog = isShowDialog;
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				JsonArray arr = GUtils.getAsJsonArray(result, "info");
				// A missing "medicines"-style null array is tolerated here too: a null "info" just
				// gives an empty list.
				for (int i = 0; arr != null && i < arr.size(); i++) {
					list.add(arr.get(i).getAsJsonObject());
				}
				// The empty list is still passed to init, so stale rows disappear while the
				// take_pill_tip text is toasted.
				if (list.isEmpty()) {
					base.toast(getString(R.string.take_pill_tip));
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
		service.setPullToRefreshView(pullToRefreshView);
		service.startTask();
	}

	/**
	 * 确认已给孩子服下这种药，然后刷新列表
	 */
	private void takePill(String messageid) {
		NetRequest request = new NetRequest();
		request.setUrl("takePillApp.action");
		request.map = WebService.getParams(this);
		request.map.put("roletype", RoleType().ecode);
		request.map.put("messageid", messageid);
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				base.toast(GUtils.getString(result, "describe"));
				// Reloading after success is what turns the row into the taken state, with its
				// badge, checked box and disabled box, since pillView reads that only from the
				// server data.
				loadPills(false);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
				// The reload also runs on failure because clicking the CheckBox has already
				// toggled it locally; rebuilding the rows resets it to the server's state.
				loadPills(false);
			}
		});
		service.setDialogMessage("正在提交......");
		service.startTask();
	}

	/**
	 * Called on every load, every submit and for every medicine row, so it should return the same
	 * role each time.
	 */
	public abstract RoleType RoleType();

	/**
	 * 一个孩子的服药提醒：头像、姓名、日期、班级，下面每种药一行
	 */
	private class PillsAdapter extends MyBaseAdapter<JsonObject> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ShowPills.this).inflate(R.layout.show_pill_item, parent, false);
			}
			JsonObject item = getDataItem(position);
			imageLoader.displayImage(GUtils.getString(item, "icon"),
					(ImageView) convertView.findViewById(R.id.show_pill_head_imageView), fadeIn_options);
			((TextView) convertView.findViewById(R.id.show_pill_head_name_textView)).setText(GUtils.getString(item, "name"));
			((TextView) convertView.findViewById(R.id.show_pill_head_time_textView)).setText(GUtils.getString(item, "date"));
			((TextView) convertView.findViewById(R.id.show_pill_head_class_textView)).setText(GUtils.getString(item, "classname"));
			LinearLayout pillList = (LinearLayout) convertView.findViewById(R.id.show_pill_button_list);
			// Needed because a recycled row still holds the previous child's medicine views;
			// without it, sub-rows would pile up on each scroll.
			pillList.removeAllViews();
			JsonArray medicines = GUtils.getAsJsonArray(item, "medicines");
			// The null check lets a child without a "medicines" array show only the header part.
			for (int i = 0; medicines != null && i < medicines.size(); i++) {
				pillList.addView(pillView(medicines.get(i).getAsJsonObject(), pillList));
			}
			return convertView;
		}

		/**
		 * 一种药：药名和用量、服药时间、备注、是否已服
		 */
		private View pillView(JsonObject medicine, ViewGroup parent) {
			// Medicine views are inflated fresh on every bind and are never reused.
			View view = LayoutInflater.from(ShowPills.this).inflate(R.layout.pill_view, parent, false);
			// Final so the click listener below captures this medicine's id.
			final String messageid = GUtils.getString(medicine, "id");
			// Only the exact string "1" counts as taken; any other value, including null, shows
			// "未服药".
			boolean taken = "1".equals(GUtils.getString(medicine, "taken"));
			((TextView) view.findViewById(R.id.show_pills_front)).setText(
					GUtils.getString(medicine, "name") + "  " + GUtils.getString(medicine, "dosage"));
			((TextView) view.findViewById(R.id.show_pills_back)).setText(GUtils.getString(medicine, "time"));
			((TextView) view.findViewById(R.id.pill_beizhu)).setText(GUtils.getString(medicine, "note"));
			TextView isTake = (TextView) view.findViewById(R.id.show_pill_is_take);
			isTake.setText(taken ? "已服药" : "未服药");
			isTake.setBackgroundResource(taken ? R.drawable.have_take_pill : R.drawable.no_take_pill);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			checkBox.setChecked(taken);
			// Enabled only for a teacher on a medicine not yet taken: for a teacher, taken "0"
			// gives an unchecked, clickable box, while taken "1" gives a checked, disabled one;
			// other roles always get a disabled box.
			checkBox.setEnabled(!taken && RoleType() == RoleType.TEACHER);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePill(messageid);
				}
			});
			return view;
		}
	}
}
