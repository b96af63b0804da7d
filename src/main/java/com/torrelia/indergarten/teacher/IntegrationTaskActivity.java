/*
 * Shows this month's three task progress counters for a teacher and links each one to the screen
 * where that work is done. initView binds the views, paints and wires the three counters, then
 * calls loadData, which requests getMyTaskApp.action with a custom dialog message. Its success
 * callback writes "finished/planned" text into each counter. When finished equals planned, it
 * shows a tick icon and switches that counter to the #ff9400 background. Each response repaints
 * all three counters, so the display depends only on the latest one.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.activity.HandbookStudentListActivity;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.mj.kindergarten.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 任务中心
 * 
 */
public class IntegrationTaskActivity extends BaseTitleActivity {
	private TextView jindu_task_1; // 表现记录进度（天）
	private TextView jindu_task_2; // 发布成长记录 日志数量
	private TextView jindu_task_3; // 发布 有效周报
	private TextView content_hint; // 描述
	/**
	 * Shows the raw isFinish value from the response, "0" when absent.
	 */
	private TextView task_content_finish;

	/**
	 * Tick slots beside the three counters, cleared while a task is not complete.
	 */
	private ImageView image_task_1;
	private ImageView image_task_2;
	private ImageView image_task_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.integration_task_layout);
		setTitleShow(true, false);
		setTitleText("任务");
		initView();
	}

	public void initView() {
		jindu_task_1 = (TextView) findViewById(R.id.jindu_task_1);
		jindu_task_2 = (TextView) findViewById(R.id.jindu_task_2);
		jindu_task_3 = (TextView) findViewById(R.id.jindu_task_3);
		content_hint = (TextView) findViewById(R.id.content_hint);
		task_content_finish = (TextView) findViewById(R.id.task_content_finish);
		
		image_task_1 = (ImageView) findViewById(R.id.image_task_1);
		image_task_2 = (ImageView) findViewById(R.id.image_task_2);
		image_task_3 = (ImageView) findViewById(R.id.image_task_3);
		
		// Counters 1 and 2 start with the #ff4200 background and counter 3 with #ff9400, before
		// any response arrives.
		ViewUtils.setEdgeWithView(this, jindu_task_1, Utils.dp2px(this, 10), 0,
				"#ff4200", "#ff4200", true);
		ViewUtils.setEdgeWithView(this, jindu_task_2, Utils.dp2px(this, 10), 0,
				"#ff4200", "#ff4200", true);
		ViewUtils.setEdgeWithView(this, jindu_task_3, Utils.dp2px(this, 10), 0,
				"#ff9400", "#ff9400", true);
		
		// Counters 1 and 3 both open HandbookStudentListActivity; counter 2 opens
		// ClassBlogActivity.
		jindu_task_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent  intent=new Intent(IntegrationTaskActivity.this,HandbookStudentListActivity.class);
				startActivity(intent);
			}
		});
		jindu_task_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(IntegrationTaskActivity.this,ClassBlogActivity.class);
				startActivity(intent);
			}
		});
		jindu_task_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(IntegrationTaskActivity.this,HandbookStudentListActivity.class);
				startActivity(intent);
			}
		});
		// Started after all views are bound because the callback writes to them.
		loadData();
	}

	public void loadData() {
		loadDateFromNet("getMyTaskApp.action", new BaseActivity.ParamsListener() {

			@Override
			public void onAddParamsListener(LinkedHashMap<String, String> params) {

			}

			@Override
			public void onAddIntercalateListener(
					BaseActivity.WebServiceParams intercalate) {
				// Only the dialog message is customised; no request parameters are added.
				intercalate.DialogMessage = "正在查询本月任务...";
			}
		}, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {

			}

			@Override
			public void success(JsonObject result) {
				JsonObject info = GUtils.getAsJsonObject(result, "info");
				if (info != null) {
					// Counts default to "0", so a response missing both the plan and finish fields
					// reads as 0/0 and counts as complete below.
					String planPer = GUtils.getString(info, "planPer", "0");
					String finishPer = GUtils.getString(info, "finishPer", "0");
					String planBlog = GUtils.getString(info, "planBlog", "0");
					String finishBlog = GUtils
							.getString(info, "finishBlog", "0");
					String planJournal = GUtils.getString(info, "planJournal",
							"0");
					String finishJournal = GUtils.getString(info,
							"finishJournal", "0");
					String isFinish = GUtils.getString(info, "isFinish", "0");
					String describe = GUtils.getString(info, "describe", "");
					content_hint.setText(describe);
					// Shows isFinish as received, with no mapping to words.
					task_content_finish.setText(isFinish);
					// Example: finishPer "12" and planPer "20" give "12/20 (天)".
					jindu_task_1.setText(finishPer + "/" + planPer + " (天)");
					jindu_task_2.setText(finishBlog + "/" + planBlog
							+ " (条)");
					jindu_task_3.setText(finishJournal + "/"
							+ planJournal + " (周)");
					// Resets all three counters to their default colours; the comparisons below
					// then set each one again.
					ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_1, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
							"#ff4200", "#ff4200", true);
					ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_2, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
							"#ff4200", "#ff4200", true);
					ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_3, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
							"#ff9400", "#ff9400", true);
					
					// Progress is compared as text, not numbers. "20"/"20" gets the tick and
					// #ff9400, while "18"/"20", "21"/"20" or "05"/"5" get no tick and #ff4200.
					if (planPer.equals(finishPer)) {
						image_task_1.setImageResource(R.drawable.rank_gougou_icon);
						ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_1, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
								"#ff9400", "#ff9400", true);
					} else {
						// A null drawable removes any tick left from an earlier call of loadData.
						image_task_1.setImageDrawable(null);
						ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_1, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
								"#ff4200", "#ff4200", true);
					}
					
					if (planBlog.equals(finishBlog)) {
						image_task_2.setImageResource(R.drawable.rank_gougou_icon);
						ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_2, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
								"#ff9400", "#ff9400", true);
					}else{
						image_task_2.setImageDrawable(null);
						ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_2, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
								"#ff4200", "#ff4200", true);
					}
					if (planJournal.equals(finishJournal)) {
						image_task_3.setImageResource(R.drawable.rank_gougou_icon);
						ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_3, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
								"#ff9400", "#ff9400", true);
					}else{
						image_task_3.setImageDrawable(null);
						ViewUtils.setEdgeWithView(IntegrationTaskActivity.this, jindu_task_3, Utils.dp2px(IntegrationTaskActivity.this, 10), 0,
								"#ff4200", "#ff4200", true);
					}
					
				}

			}

			@Override
			public void failure(String result) {
				// The failure text is shown as a toast, and the counters keep their current text.
				base.toast(result);
			}
		});
	}

}
