/*
 * Shows the teacher's reward summary. initView binds the views and wires the task and claim
 * buttons, then calls loadData, which requests getMyRewardApp.action. Its success callback fills
 * the task panel, the top-three rank panel, the total line and the claim button state. The
 * callback also stores rewardurl and totalReward, which the title's right button and the claim
 * button read later. Before a response arrives, the right button only shows a toast and the claim
 * screen receives 0.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.mj.kindergarten.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 我的奖励
 * 
 */
public class IntegrationMyRewardActivity extends BaseTitleActivity {
	private LinearLayout lin_top_gray; // 未完成任务显示
	private LinearLayout lin_top_1; // 任务完成显示
	private LinearLayout lin_top_2; // 积分排行显示

	private TextView myreward_money; // 合计总奖励
	private TextView myreward_money_get; // 领取按钮
	private TextView reward_task_content; // 任务奖励描述
	private LinearLayout reward_lin_buttom; // 底部合计区域

	// 任务完成部分
	private TextView reward_task_money; // 任务奖励的钱
	// 积分排行部分
	private TextView gerreward_rank_money; // 排行奖励的钱
	private TextView gerreward_rank_num; // 排行名次
	private TextView gerreward_rank_content; // 排行描述

	private TextView do_task;
	/**
	 * Rule page address from the last response; null until loadData succeeds and "" when the field
	 * is absent.
	 */
	private String rewardurl;
	/**
	 * Task reward plus rank reward as whole numbers, handed to IntegrationGetRewardActivity; 0
	 * until a response is parsed.
	 */
	private int totalReward;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.integration_myreward_layout);
		setTitleShow(true, true);
		setTitleText("我的奖励");
		setRightText("奖励\n政策");
		initView();
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		super.rightButtonOnClickListener(rightButton);
		// isEmpty covers both the null before loading and the empty default from GUtils.getString,
		// so IntegrationRuleActivity never gets an empty url from here.
		if(!TextUtils.isEmpty(rewardurl)){
			Intent intent = new Intent(this,IntegrationRuleActivity.class);
			intent.putExtra("url", rewardurl);
			intent.putExtra("title", "奖励政策");
			startActivity(intent);
		}else{
			base.toast("暂未获得到积分规则！");
		}
	}
	public void initView() {
		lin_top_gray = (LinearLayout) findViewById(R.id.lin_top_gray);
		lin_top_1 = (LinearLayout) findViewById(R.id.lin_top_1);
		lin_top_2 = (LinearLayout) findViewById(R.id.lin_top_2);
		reward_lin_buttom = (LinearLayout) findViewById(R.id.reward_lin_buttom);

		myreward_money_get = (TextView) findViewById(R.id.myreward_money_get);
		reward_task_content = (TextView) findViewById(R.id.reward_task_content);
		gerreward_rank_money = (TextView) findViewById(R.id.gerreward_rank_money);
		reward_task_money = (TextView) findViewById(R.id.reward_task_money);
		gerreward_rank_num = (TextView) findViewById(R.id.gerreward_rank_num);
		gerreward_rank_content = (TextView) findViewById(R.id.gerreward_rank_content);
		myreward_money = (TextView) findViewById(R.id.myreward_money);

		do_task = (TextView) findViewById(R.id.do_task);
		ViewUtils.setEdgeWithView(this, do_task, Utils.dp2px(this, 10), 0,
				"#9f2c04", "#ff3f05", true);

		do_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegrationMyRewardActivity.this,
						IntegrationTaskActivity.class);
				startActivity(intent);
			}
		});
		myreward_money_get.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegrationMyRewardActivity.this,
						IntegrationGetRewardActivity.class);
				// Read at click time, so the claim screen gets the total from the most recent
				// response.
				intent.putExtra("totalReward", totalReward);
				startActivity(intent);
			}
		});

		// Called last because the callback writes to the views bound above.
		loadData();
	}

	public void loadData() {
		loadDateFromNet("getMyRewardApp.action", new BaseActivity.ParamsListener() {

			@Override
			public void onAddParamsListener(LinkedHashMap<String, String> params) {

			}

			@Override
			public void onAddIntercalateListener(
					BaseActivity.WebServiceParams intercalate) {

			}
		}, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {

			}

			@Override
			public void success(JsonObject result) {
				JsonObject info = GUtils.getAsJsonObject(result, "info");
				if (info != null) {
					String isTaskComplete = GUtils.getString(info,
							"isTaskComplete", "");
					String taskReward = GUtils.getString(info, "taskReward", "");
					String taskDescribe = GUtils.getString(info, "taskDescribe",
							"");
					String rank = GUtils.getString(info, "rank", "");
					String rankReward = GUtils.getString(info, "rankReward", "");
					String rankDescribe = GUtils.getString(info,
							"rankDescribe", "");
					String status = GUtils.getString(info, "status", "");
					//规则地址
					rewardurl = GUtils.getString(info, "rewardurl", "");
					
					
					// Empty reward strings count as 0, and any other text must be a plain integer
					// or parseInt throws NumberFormatException. Example: taskReward "30" and
					// rankReward "" give taskR 30 and rankR 0.
					int taskR = 0;
					if (!TextUtils.isEmpty(taskReward)) {
						taskR = Integer.parseInt(taskReward);
					}
					int rankR = 0;
					if (!TextUtils.isEmpty(rankReward)) {
						rankR = Integer.parseInt(rankReward);
					}
					// Both amounts are added whatever the completion flag or rank, so a rank
					// reward outside the top three still counts toward the total.
					totalReward = rankR + taskR;

					// 任务完成部分显示
					if (isTaskComplete.equals("1")) {
						reward_task_money.setText("￥" + taskReward);
						reward_task_content.setText(taskDescribe);
						lin_top_1.setVisibility(View.VISIBLE);
						lin_top_gray.setVisibility(View.INVISIBLE);

					} else {
						// A missing isTaskComplete defaults to "" and lands here; INVISIBLE rather
						// than GONE keeps both panels' space in the layout.
						lin_top_1.setVisibility(View.INVISIBLE);
						lin_top_gray.setVisibility(View.VISIBLE);
					}
					// 积分排行部分显示 前3名显示
					if (!TextUtils.isEmpty(rank)) {
						// Only ranks 1 to 3 show the panel: rank "2" shows "NO.2", while "0" or
						// "4" hides it; non-numeric rank text makes parseInt throw.
						int r = Integer.parseInt(rank);
						if (r < 4 && r > 0) {
							lin_top_2.setVisibility(View.VISIBLE);
							gerreward_rank_money.setText("￥" + rankReward);
							gerreward_rank_num.setText("NO." + rank);
							gerreward_rank_content.setText(rankDescribe);

						} else {
							lin_top_2.setVisibility(View.INVISIBLE);
						}
					} else {
						lin_top_2.setVisibility(View.INVISIBLE);
					}

					// 总奖励部分显示
					if (totalReward > 0) {
						// Example: taskR 30 and rankR 0 show the footer with ￥ 30, while a total
						// of 0 hides both the footer and the amount.
						reward_lin_buttom.setVisibility(View.VISIBLE);
						myreward_money.setVisibility(View.VISIBLE);
						myreward_money.setText("合计\t\t " + " ￥ " + totalReward);
					} else {
						reward_lin_buttom.setVisibility(View.INVISIBLE);
						myreward_money.setVisibility(View.INVISIBLE);
					}

					// Only "1" makes the button read 领取, clickable, with the pink gradient; "0"
					// and "2" both grey it out and disable it.
					if (status.equals("1")) {
						myreward_money_get.setText("领取");
						myreward_money_get.setClickable(true);
						ViewUtils.setEdgeWithView(
								IntegrationMyRewardActivity.this,
								myreward_money_get,
								Utils.dp2px(IntegrationMyRewardActivity.this,
										10), 0, "#f40665", "#ff4200", true);
					} else if (status.equals("0")) {
						myreward_money_get.setText("不可领取");
						myreward_money_get.setClickable(false);
						ViewUtils.setEdgeWithView(
								IntegrationMyRewardActivity.this,
								myreward_money_get,
								Utils.dp2px(IntegrationMyRewardActivity.this,
										10), 0, "#9d9c9c", "#cccccc", true);

					} else  if(status.equals("2")){
						myreward_money_get.setText("不可领取");
						myreward_money_get.setClickable(false);
						ViewUtils.setEdgeWithView(
								IntegrationMyRewardActivity.this,
								myreward_money_get,
								Utils.dp2px(IntegrationMyRewardActivity.this,
										10), 0, "#9d9c9c", "#cccccc", true);

					}
					else{
						// Any other status, including a missing one, only repaints the button grey
						// and leaves its text and clickability as they were.
						ViewUtils.setEdgeWithView(
								IntegrationMyRewardActivity.this,
								myreward_money_get,
								Utils.dp2px(IntegrationMyRewardActivity.this,
										10), 0, "#9d9c9c", "#cccccc", true);
					}
				}

			}

			@Override
			public void failure(String result) {
				// The failure text from WebService is shown as a toast, and the views keep their
				// previous state.
				base.toast(result);
			}
		});
	}

}
