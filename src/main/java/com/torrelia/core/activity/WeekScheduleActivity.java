/*
 * Loads the week plans in a background task and shows each week as a titled table. The table's
 * first row holds the day titles, and each further row is one distinct time, with a column for
 * each of up to five days. LoadWeekScheduleAsyncTask fetches the plans through ExpandService with
 * the user id and phone IMEI while a loading dialog is up, and hands non-empty results to the
 * adapter. A list header carrying the "暂无数据" text stays visible until data arrives.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.ScheduleList;
import com.torrelia.core.entity.ScheduleRow;
import com.torrelia.core.entity.WeekScheduleEntity;
import com.torrelia.core.result.ResultWeekSchedule;
import com.torrelia.core.service.ExpandService;
import com.torrelia.indergarten.core.R;
import com.torrelia.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 周计划：每周一张表，行为时间，列为星期一至星期五
 */
public class WeekScheduleActivity extends BaseTitleActivity {
	/**
	 * The five day columns of every row; addRow fills them in this order, and any day beyond the
	 * fifth in a week's data is never shown.
	 */
	private static final int[] DAY_IDS = { R.id.schedule_week_day_1, R.id.schedule_week_day_2,
			R.id.schedule_week_day_3, R.id.schedule_week_day_4, R.id.schedule_week_day_5 };
	private TextView noDataText;
	private WeekListAdapter adapter;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.week_schedule_layout);
		setTitleShow(true, false);
		setTitleText(getString(R.string.weekschedule_title_name));
		ListView listView = (ListView) findViewById(R.id.week_schedule_listview);
		// Inflated with a null parent, which the InflateParams suppression on onCreate covers; the
		// header stays in the list, and later only its text is hidden.
		View headerView = LayoutInflater.from(this).inflate(R.layout.no_data_view, null);
		headerView.findViewById(R.id.icon).setVisibility(View.GONE);
		noDataText = (TextView) headerView.findViewById(R.id.text);
		noDataText.setText("暂无数据");
		listView.addHeaderView(headerView);
		adapter = new WeekListAdapter();
		listView.setAdapter(adapter);
		new LoadWeekScheduleAsyncTask().execute();
	}

	/**
	 * 表格的一行：时间与五天的内容
	 */
	private void addRow(LinearLayout table, String time, String[] days) {
		// days must hold at least DAY_IDS.length entries; a null entry, such as a day with nothing
		// at that time, leaves its cell empty.
		View row = LayoutInflater.from(this).inflate(R.layout.weekschedule_layout, table, false);
		((TextView) row.findViewById(R.id.schedule_week_time)).setText(time);
		for (int d = 0; d < DAY_IDS.length; d++) {
			((TextView) row.findViewById(DAY_IDS[d])).setText(days[d]);
		}
		table.addView(row);
	}

	private class WeekListAdapter extends MyBaseAdapter<WeekScheduleEntity> {

		@Override
		public View ininView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(WeekScheduleActivity.this).inflate(R.layout.week_schedule_allitem,
						parent, false);
			}
			WeekScheduleEntity week = getDataItem(position);
			((TextView) convertView.findViewById(R.id.scheudle_title)).setText(week.title);
			LinearLayout table = (LinearLayout) convertView.findViewById(R.id.scheudle_lin);
			// The table view is recycled with the row, so old rows must go before this week's rows
			// are added.
			table.removeAllViews();
			// 表头为各天的标题，行按时间第一次出现的顺序排列
			String[] header = new String[DAY_IDS.length];
			List<String> times = new ArrayList<String>();
			// Stops at whichever is smaller, five or the week's day count; with three days,
			// header[3] and header[4] stay null and those cells are empty.
			for (int d = 0; d < DAY_IDS.length && d < week.data.size(); d++) {
				header[d] = week.data.get(d).title;
				for (ScheduleRow row : week.data.get(d).data) {
					// For example, Monday rows 8:00 and 9:00 plus Tuesday rows 9:00 and 10:00 give
					// table rows 8:00, 9:00, 10:00.
					if (!times.contains(row.time)) {
						times.add(row.time);
					}
				}
			}
			// The header row's first cell is the schedule_time text, and its day cells are the day
			// titles.
			addRow(table, getString(R.string.schedule_time), header);
			for (String time : times) {
				String[] days = new String[DAY_IDS.length];
				for (int d = 0; d < DAY_IDS.length && d < week.data.size(); d++) {
					ScheduleList day = week.data.get(d);
					for (ScheduleRow row : day.data) {
						// If one day has two rows with the same time, the later one overwrites the
						// earlier in that cell.
						if (row.time.equals(time)) {
							days[d] = row.content;
						}
					}
				}
				addRow(table, time, days);
			}
			return convertView;
		}
	}

	private class LoadWeekScheduleAsyncTask extends AsyncTask<String, String, ResultWeekSchedule> {

		@Override
		protected void onPreExecute() {
			base.showLoadingDialog("请稍候,正在加载......");
		}

		@Override
		protected ResultWeekSchedule doInBackground(String... params) {
			// Runs off the main thread and reads the user id and IMEI from pre.
			return new ExpandService().weekScheduleApp(pre.getUser().getUserid(), pre.getPhoneImei());
		}

		@Override
		protected void onPostExecute(ResultWeekSchedule result) {
			base.hideLoadingDialog();
			if (result.isSuccess) {
				// A successful but empty result leaves the no-data text showing and the adapter
				// untouched; a failed one only toasts its describe text.
				if (result.data.size() > 0) {
					noDataText.setVisibility(View.GONE);
					adapter.init(result.data);
				}
			} else {
				base.toast(result.describe);
			}
		}
	}
}
