/*
 * Lets the user enter one student's assessment. physicalItemApp.action supplies the gender, the
 * age and the items, each a JsonObject with name, unit, messageid and possibly a value. Tapping an
 * item opens a popup that writes the typed text back into that same JsonObject, and the adapter is
 * refreshed to show it. submit checks that every item has a value, posts the date text and two
 * comma-joined lists to physicalWriteApp.action, and closes the screen on success.
 */
package com.torrelia.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 填写一个学生的身体素质：测评日期和每一项的数值，每一项都要填写
 */
public class PhysicalQualityWriteActivity extends BaseTitleActivity {
	/**
	 * Taken from the studentid extra; sent with both the item load and the submit.
	 */
	private String studentid;
	/**
	 * Holds the chosen date as yyyy-MM-dd text, which submit sends unchanged.
	 */
	private TextView time;
	private ItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		studentid = getIntent().getStringExtra("studentid");
		initConetntView(R.layout.physical_write_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.physicalquatily_title_name));
		((TextView) findViewById(R.id.physical_title_studentname)).setText(getIntent().getStringExtra("studentname"));
		time = (TextView) findViewById(R.id.physical_write_time_select);
		Calendar c = Calendar.getInstance();
		// The date starts at today's date on the device.
		setTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		adapter = new ItemAdapter();
		((ListView) findViewById(R.id.physical_write_list)).setAdapter(adapter);
		findViewById(R.id.physical_write_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		loadItems();
	}

	private void setTime(int year, int month, int day) {
		// Calendar and DatePicker months start at 0, so 1 is added: month 0 shows as 01, day 5 as
		// 05, and the year is padded to four digits.
		time.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
	}

	private void showDateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.common_datetime, null);
		final DatePicker picker = (DatePicker) view.findViewById(R.id.datepicker);
		new AlertDialog.Builder(this).setTitle("测评日期").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker reports the same zero-based month as Calendar, so the same
						// setTime serves both.
						setTime(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 在弹出框中输入一项的数值
	 */
	private void showValuePop(final JsonObject item) {
		final EditText input = (EditText) LayoutInflater.from(this).inflate(R.layout.physical_write_pop, null);
		input.setHint(GUtils.getString(item, "name") + "(" + GUtils.getString(item, "unit") + ")");
		input.setText(GUtils.getString(item, "value"));
		// The popup is focusable so the EditText can take keyboard input.
		final PopupWindow pop = new PopupWindow(input, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Only the Done action stores the value; closing the popup any other way
					// discards what was typed. Writing into item changes the adapter's own object,
					// so notifyDataSetChanged shows the new value.
					item.addProperty("value", input.getText().toString().trim());
					adapter.notifyDataSetChanged();
					pop.dismiss();
				}
				// Returning false also leaves the action to the editor's default handling.
				return false;
			}
		});
		pop.showAtLocation((View) findViewById(R.id.physical_write_lin_all), Gravity.CENTER, 0, 0);
	}

	private void loadItems() {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.map.put("studentid", studentid);
		request.setUrl("physicalItemApp.action");
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				((TextView) findViewById(R.id.physical_write_gender)).setText(GUtils.getString(result, "gender"));
				((TextView) findViewById(R.id.physical_write_age)).setText(GUtils.getString(result, "age") + "岁");
				List<JsonObject> items = new ArrayList<JsonObject>();
				// This order drives both the rows and the order of the submitted lists.
				for (JsonElement e : GUtils.getAsJsonArray(result, "info")) {
					items.add(e.getAsJsonObject());
				}
				adapter.init(items);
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

	private void submit() {
		StringBuilder itemids = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			JsonObject item = adapter.getDataItem(i);
			String value = GUtils.getString(item, "value");
			// Stops at the first empty item, naming it in the message, and sends nothing.
			if (TextUtils.isEmpty(value)) {
				base.toast("请填写" + GUtils.getString(item, "name") + "！");
				return;
			}
			// Ids and values are joined in the same order so they pair by position. Example: items
			// with messageid 3 and 5 and values 10 and 12 give itemids "3,5" and values "10,12";
			// with no items both are empty.
			itemids.append(i == 0 ? "" : ",").append(GUtils.getString(item, "messageid"));
			values.append(i == 0 ? "" : ",").append(value);
		}
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.map.put("studentid", studentid);
		request.map.put("date", time.getText().toString());
		request.map.put("itemids", itemids.toString());
		request.map.put("values", values.toString());
		request.setUrl("physicalWriteApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				base.toast("保存成功");
				finish();
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
			}
		});
		// The waiting text is set before the request starts.
		service.setDialogMessage("正在提交...");
		service.startTask();
	}

	/**
	 * 测评项目：名称和单位，点按钮填写数值
	 */
	private class ItemAdapter extends MyBaseAdapter<JsonObject> {
		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so everything below is bound again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(PhysicalQualityWriteActivity.this)
						.inflate(R.layout.physical_write_list_item, parent, false);
			}
			final JsonObject item = getDataItem(position);
			((TextView) convertView.findViewById(R.id.physical_write_hint))
					.setText(GUtils.getString(item, "name") + "(" + GUtils.getString(item, "unit") + ")");
			TextView btn = (TextView) convertView.findViewById(R.id.physical_write_btn);
			String value = GUtils.getString(item, "value");
			btn.setText(TextUtils.isEmpty(value) ? "填写" : value);
			// The listener is replaced on every bind, so a recycled row opens the item now at its
			// position.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showValuePop(item);
				}
			});
			return convertView;
		}
	}
}
