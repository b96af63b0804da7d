/*
 * Loads the weekly menu through ExpandService.recipeApp on a background task and shows it in a
 * ListItemWeekListAdapter. A header row with a no-data message sits above the list and is hidden
 * only when data arrives. A loading dialog covers the request from onPreExecute to onPostExecute.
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
import com.torrelia.indergarten.core.R;
import com.torrelia.os.AsyncTask;

/**
 * 每周食谱
 */
public class RecipeActivity extends BaseTitleActivity {
	private TextView noDataText;
	private ListItemWeekListAdapter adapter;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.fragment_list);
		setTitleShow(true, false);
		setTitleText(getString(R.string.recipe));
		ListView listView = (ListView) findViewById(R.id.listView);
		View headerView = LayoutInflater.from(this).inflate(R.layout.no_data_view, null);
		headerView.findViewById(R.id.icon).setVisibility(View.GONE);
		noDataText = (TextView) headerView.findViewById(R.id.text);
		noDataText.setText("暂无数据");
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		adapter = new ListItemWeekListAdapter(this);
		listView.setAdapter(adapter);
		new LoadRecipeAsyncTask().execute();
	}

	private class LoadRecipeAsyncTask extends AsyncTask<String, String, ResultSchedule> {

		@Override
		protected void onPreExecute() {
			base.showLoadingDialog("请稍候,正在加载......");
		}

		@Override
		protected ResultSchedule doInBackground(String... params) {
			// Runs off the main thread with the stored user id and the phone IMEI.
			return new ExpandService().recipeApp(pre.getUser().getUserid(), pre.getPhoneImei());
		}

		@Override
		protected void onPostExecute(ResultSchedule result) {
			// The dialog is hidden first, so it closes on every outcome.
			base.hideLoadingDialog();
			if (result.isSuccess) {
				// A successful result with null or empty data leaves the no-data header showing.
				if (result.data != null && result.data.size() > 0) {
					noDataText.setVisibility(View.GONE);
					adapter.init(result.data);
				}
			} else {
				base.toast(result.describe);
			}
		}
	}
}
