/*
 * Shows a paged teacher ranking list with two tabs and a reward banner above it. initView wires up
 * the tabs, the banner and the pull-to-refresh list, then loads the first page. loadDate posts the
 * tab's classify plus paging values to getTeacherRanklistBySchoolApp.action and fills the shared
 * date list behind the adapter. Each onResume calls loadData, which fetches the user's reward from
 * getMyRewardApp.action, sets totalReward, statuss and rewardurl, and redraws the banner while the
 * first tab is active. switchSelect reads those fields back, so its banner text only reflects
 * reward data after loadData has succeeded.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.adapter.IntegeralListAdapter;
import com.torrelia.core.entity.IntegralListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.mj.kindergarten.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class IntegralListActivity extends BaseTitleActivity {
	private LinearLayout rank_jiangli,integral_rank_tea,integral_rank_par;
	private ListView baby_integeral_list;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Backing list shared with the adapter; loadDate clears it or appends to it, then hands it
	 * back through initRefresh.
	 */
	private List<IntegralListEntity>date=new ArrayList<IntegralListEntity>();
	private IntegeralListAdapter adapter;
	private TextView rank_thread_text,text_benyue,text_shangyue,rank_jiangli_enter;
	private ImageView rank_jiangli_arraw,text_money;
	private RelativeLayout rank_jiangli_enter_rela;
	/**
	 * messid holds the messageid of the last row of the latest page, and a footer refresh sends it
	 * to fetch the next page. statuss keeps the last reward status seen while classify was 0, so
	 * switchSelect(0) can rebuild the banner.
	 */
	private int messid=0;private String statuss;
	/**
	 * Selected tab, 0 or 1; only switchSelect writes it, and the banner click and every list load
	 * read it.
	 */
	private int classify=0;
	/**
	 * Sum of the rank and task rewards from loadData; stays 0 until that request succeeds.
	 */
	private int totalReward=0;
	private boolean isComplete=false;
	private String rewardurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_integral_list_layout);
		setTitleShow(true, false);
		setTitleText("排行榜");
		initView();
		pre.setRankRead(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reward data is fetched again each time the screen comes to the front, including right
		// after the first onCreate, so the banner is rebuilt from fresh values.
		loadData();
	}
    private void initView(){
    	rank_jiangli= (LinearLayout)findViewById(R.id.rank_jiangli);
    	integral_rank_tea=(LinearLayout)findViewById(R.id.integral_rank_tea);
    	integral_rank_par=(LinearLayout)findViewById(R.id.integral_rank_par);
    	rank_thread_text=(TextView)findViewById(R.id.rank_thread_text);
    	text_benyue=(TextView)findViewById(R.id.text_benyue);
    	text_shangyue=(TextView)findViewById(R.id.text_shangyue);
    	rank_jiangli_enter_rela=(RelativeLayout)findViewById(R.id.rank_jiangli_enter_rela);
    	rank_jiangli_enter=(TextView)findViewById(R.id.rank_jiangli_enter);
    	text_money=(ImageView) findViewById(R.id.text_money);
    	rank_jiangli_arraw=(ImageView)findViewById(R.id.rank_jiangli_arraw);
    	rank_jiangli_enter_rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On tab 0 the banner opens the reward screen only when totalReward is positive,
				// passing the amount; with totalReward 0 it just shows a toast. On tab 1 it opens
				// the task screen.
				if(classify==0){
					if(totalReward>0){
						Intent intent=new Intent(IntegralListActivity.this,IntegrationMyRewardActivity.class);
						intent.putExtra("totalReward", totalReward);
						startActivity(intent);
					}else{
						base.toast("您暂无任何奖励可以领取！");
					}
				}else if(classify==1){
					Intent intent=new Intent(IntegralListActivity.this,IntegrationTaskActivity.class);
					startActivity(intent);
				}
			}
		});
    	rank_jiangli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// rewardurl comes only from loadData; until that arrives, or when the server sends
				// it empty, the tap does nothing.
				if(!TextUtils.isEmpty(rewardurl)){
				Intent intent=new Intent(IntegralListActivity.this,IntegrationRuleActivity.class);
				intent.putExtra("url", rewardurl);
				intent.putExtra("title", "积分奖励");
				startActivity(intent);
				}
				
			}
		});
    	integral_rank_tea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// switchSelect must run first because it sets the classify field that loadDate
				// then receives; sizetype 1 with messageid 0 asks for a fresh first page.
				switchSelect(0);
				loadDate(classify, 1, 0, true);	
			}
		});
    	integral_rank_par.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               switchSelect(1);
               loadDate(classify, 1, 0, true);
			}
		});
    	baby_integeral_list=(ListView)findViewById(R.id.baby_integeral_list);
		pullToRefreshView=(PullToRefreshView)findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
			   // A pull at the header reloads page one without a dialog, which clears the list in
			   // loadDate.
			   loadDate(classify, 1, 0, false);
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView view) {
				// A pull at the footer sends sizetype 0 and messid, the messageid of the last
				// loaded row, so the server continues after it and the rows are appended.
				loadDate(classify, 0, messid, false);
			}
		});
		adapter=new IntegeralListAdapter(this, R.layout.integral_list_item, date);
		baby_integeral_list.setAdapter(adapter);
		// statuss is still null here because loadData first runs in onResume, so this call skips
		// the banner text block in switchSelect.
		switchSelect(0);
		loadDate(classify, 1, 0, true);
    }
	/**
	 * Restyles the tab headers and the banner for tab 0 or 1 and stores the choice in classify;
	 * any other value changes nothing.
	 */
	public void switchSelect(int type){
		switch (type) {
		case 0:
			if(!TextUtils.isEmpty(statuss)){
	        	 // The banner text follows statuss. With statuss "1" and totalReward 50 it shows
	        	 // the amount; "0" and "2" each have their own message; anything else, including
	        	 // "1" with a zero total, falls to the last branch.
	        	 if(totalReward>0&&statuss.equals("1")){
	        		 rank_jiangli_enter.setText("我的奖励\t￥"+totalReward);
	        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
	        		 rank_jiangli_enter_rela.setClickable(true);
	        	 }else if(statuss.equals("0")){
	        		 rank_jiangli_enter.setText("奖励已过期或没完成任务！");
	        		 rank_jiangli_enter_rela.setClickable(true);
	        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
	        	 }else if(statuss.equals("2")){
	        		 rank_jiangli_enter.setText("您的奖励已领取！");
	        		 rank_jiangli_enter_rela.setClickable(true);
	        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
	        	 }else{
	        		 rank_jiangli_enter.setText("暂未获得奖励！");
	        		 rank_jiangli_enter_rela.setClickable(true);
	        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
	        	 }
			}
			text_money.setBackgroundResource(R.drawable.rank_money_icon_1);
			text_shangyue.setTextColor(Color.WHITE);
			text_benyue.setTextColor(0xFF008FAD);
			ViewUtils.setEdgeWithView(this, integral_rank_tea, Utils.dp2px(this, 10), 0f, "#00c0ed", "#00c0ed",
					true);
			ViewUtils.setEdgeWithView(this, integral_rank_par, Utils.dp2px(this, 10), 0f, "#aff1ff", "#aff1ff",
					true);
			classify=0;
			
			break;
		case 1:
			// Tab 1 shows a fixed prompt and hides the arrow whatever the reward data says.
			rank_jiangli_enter_rela.setClickable(true);
			rank_jiangli_enter.setText("完成任务，领取奖励");
			rank_jiangli_arraw.setVisibility(View.INVISIBLE);
			text_money.setBackgroundResource(R.drawable.rank_money_icon_2);
			text_shangyue.setTextColor(0xFF008FAD);
			text_benyue.setTextColor(Color.WHITE);
			ViewUtils.setEdgeWithView(this, integral_rank_tea, Utils.dp2px(this, 10), 0f, "#aff1ff", "#aff1ff",
					true);
			ViewUtils.setEdgeWithView(this, integral_rank_par, Utils.dp2px(this, 10), 0f, "#00c0ed", "#00c0ed",
					true);
			classify=1;
		
			
			break;

		default:
			break;
		}
	}
	/**
	 * The classify parameter shadows the field; callers pass the field after switchSelect has set
	 * it.
	 */
	private void loadDate(int classify,int sizetype,int messageid,boolean isShowDialog){
		NetRequest request=new NetRequest();
        LinkedHashMap<String,String>map=WebService.getParams(this);
        map.put("sizetype",sizetype+"");
        map.put("classify",classify+ "");
        map.put("messageid",messageid+"");
        request.map=map;
        request.setShowDialog(isShowDialog);
        request.setUrl("getTeacherRanklistBySchoolApp.action");
        WebService task=new WebService(this, request, new WebService.CallBack() {
			
			@Override
			public void success(JsonObject result) {
				 JsonArray arr=GUtils.getAsJsonArray(result, "info");
				 // a first page replaces the list, later pages append to it
				 if(messageid==0){
					 date.clear();
				 }
		        	if(arr!=null){
		        		for (int i = 0; i < arr.size(); i++) {
		        			IntegralListEntity item=new IntegralListEntity();
		        			JsonObject json=arr.get(i).getAsJsonObject();
		        			String messageid=GUtils.getString(json, "messageid");
		        			String icon=GUtils.getString(json, "icon");
		        			String name=GUtils.getString(json, "name");
		        			String score=GUtils.getString(json, "score");
		        			String isTaskComplete=GUtils.getString(json, "isTaskComplete");
		        			String rankReward=GUtils.getString(json, "rankReward");
                            item.name=name;item.icon=icon;item.messageid=messageid;item.score=score;item.isTaskComplete=isTaskComplete;
                            item.rankReward=rankReward;
                            date.add(item);
                            // Only the last row of a page updates messid. Rows with messageid 31,
                            // 32 and 33 leave messid at 33 for the next footer pull, and an empty
                            // page leaves it unchanged.
                            if(i==arr.size()-1){
        						messid=Integer.parseInt(messageid);
        					}
						}
		        	}
                  // Runs even when info is missing, so a first-page response without info still
                  // shows the emptied list.
                  adapter.initRefresh(date);
			}
			
			@Override
			public void failure(String result) {
				base.toast(result);
				
			}
			
			@Override
			public void success2(JSONObject result) {
				
			}
		});
        task.setPullToRefreshView(pullToRefreshView);
        task.startTask();
	}
	public void loadData(){
		loadDateFromNet("getMyRewardApp.action", new BaseActivity.ParamsListener() {
			@Override
			public void onAddParamsListener(LinkedHashMap<String, String> params) {
				
			}
			@Override
			public void onAddIntercalateListener(BaseActivity.WebServiceParams intercalate) {
				// The reward fetch shows no loading dialog and adds no parameters beyond the
				// defaults; it runs on every onResume.
				intercalate.isShowDialog=false;
			}
		}, new WebService.CallBack() {
			
			@Override
			public void success2(JSONObject result) {
				
			}
			
			@Override
			public void success(JsonObject result) {
				JsonObject info=GUtils.getAsJsonObject(result, "info");
				if(info!=null){
					String isTaskComplete=GUtils.getString(info, "isTaskComplete","");
					String taskReward=GUtils.getString(info, "taskReward","");
					String taskDescribe=GUtils.getString(info, "taskDescribe","");
					String rank=GUtils.getString(info, "rank","");
					String rankReward=GUtils.getString(info, "rankReward","");
					String rankDescribe=GUtils.getString(info, "rankDescribe","");
					String status=GUtils.getString(info, "status","");
					// rewardurl is replaced on every success, so an empty value turns the rule
					// link off again.
					rewardurl=GUtils.getString(info, "rewardurl","");
					int taskR=0;
					if(!TextUtils.isEmpty(taskReward)){
						taskR=Integer.parseInt(taskReward);
					}
					int rankR=0;
					if(!TextUtils.isEmpty(rankReward)){
						rankR=Integer.parseInt(rankReward);
					}
					// Empty reward fields count as 0: taskReward "20" and rankReward "" give
					// totalReward 20. Integer.parseInt throws on a non-numeric value.
					totalReward=rankR+taskR;
					if(!TextUtils.isEmpty(isTaskComplete)){
						if(isTaskComplete.equals("1")){
							isComplete=true;
						}else if(isTaskComplete.equals("0")){
							isComplete=false;
						}
					}else{
						isComplete=false;
					}
					// The banner changes, and statuss is stored, only while tab 0 is selected and
					// the status is non-empty. A response that arrives while tab 1 is active
					// leaves both as they were, though totalReward and rewardurl still change.
					if(!TextUtils.isEmpty(status)){
					if(classify==0){
					statuss=status;
					 // Same branching as switchSelect case 0, applied directly to the fresh
					 // status.
					 if(totalReward>0&&status.equals("1")){
		        		 rank_jiangli_enter.setText("我的奖励\t￥"+totalReward);
		        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
		        		 rank_jiangli_enter_rela.setClickable(true);
		        	 }else if(status.equals("0")){
		        		 rank_jiangli_enter.setText("奖励已过期或没完成任务！");
		        		 rank_jiangli_enter_rela.setClickable(true);
		        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
		        	 }else if(status.equals("2")){
		        		 rank_jiangli_enter.setText("您的奖励已领取！");
		        		 rank_jiangli_enter_rela.setClickable(true);
		        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
		        	 }else{
		        		 rank_jiangli_enter.setText("暂未获得奖励！");
		        		 rank_jiangli_enter_rela.setClickable(true);
		        		 rank_jiangli_arraw.setVisibility(View.VISIBLE);
		        	 }	
					}
				}
				}	
			}
			@Override
			public void failure(String result) {
				base.toast(result);
			}
		});
	}
}
