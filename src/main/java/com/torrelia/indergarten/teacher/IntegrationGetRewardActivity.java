/*
 * Collects a phone number to claim the reward amount passed in by the caller, and submits it to
 * acceptRewardApp.action. onCreate reads the totalReward extra before initView, which displays it,
 * so the label shows the passed amount or 0 when the extra is absent. The confirm button validates
 * the number before loadData sends it. The success and failure callbacks each open the shared
 * reward dialog as type 1 or 2, whose choices either leave this screen or retry.
 */
package com.torrelia.indergarten.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.Base;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.mj.kindergarten.R;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class IntegrationGetRewardActivity extends BaseTitleActivity{
	private TextView ok,hint,totalRewardText;
	private EditText edit;
	/**
	 * Amount from the totalReward extra; shown with a currency sign and passed to both result
	 * dialogs.
	 */
	private int totalReward;
	private String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.integration_getreward_layout);
		setTitleShow(true, false);
		setTitleText("领取奖励");
	    totalReward=getIntent().getIntExtra("totalReward", 0);
		initView();
	}
	public void initView(){
		ok=(TextView)findViewById(R.id.ok);
		hint=(TextView)findViewById(R.id.hint);
		totalRewardText=(TextView)findViewById(R.id.totalReward);
		totalRewardText.setText("￥"+totalReward);
		edit=(EditText)findViewById(R.id.edit);
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				final String src = s.toString();
                if (!TextUtils.isEmpty(src)) {
                	hint.setVisibility(View.GONE);
				} else {
                    hint.setVisibility(View.VISIBLE);
				}
			}
		});
		ViewUtils.setEdgeWithView(this, ok, Utils.dp2px(this, 15), 0f, "#ff004e", "#ff9400",
				true);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Checks run in order, each with its own toast: empty, then a length other than
                // 11, then the prefix pattern.
                String num=edit.getText().toString();
               if(!TextUtils.isEmpty(num)){
            	   if(num.length()==11){
            		   // Accepts 11 digits starting with 13, 14, 15 or 18. 13812345678 passes,
            		   // while 17012345678 has the right length but fails here.
            		   String zengzhe = "^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
       				   Pattern p = Pattern.compile(zengzhe);
       				   Matcher m = p.matcher(num);
       				   if (m.matches()) {
       					 number=num;
       					 loadData(number);
       				} else {
       					base.toast("请输入正确的手机号码！");
       				}
            	   }else{
            		   base.toast("请输入11位手机号码！");
            	   }
               }else{
            	   base.toast("请输入手机号码！");
               }
              		
			}
		});
	}
	public void loadData(final String number){
		 loadDateFromNet("acceptRewardApp.action", new BaseActivity.ParamsListener() {
				
				@Override
				public void onAddParamsListener(LinkedHashMap<String, String> params) {
					// usertel is the only parameter added to the defaults.
					params.put("usertel",number);
				}
				
				@Override
				public void onAddIntercalateListener(BaseActivity.WebServiceParams intercalate) {
					
				}
			}, new WebService.CallBack() {
				
				@Override
				public void success2(JSONObject result) {
					
				}
				
				@Override
				public void success(JsonObject result) {
					// Dialog type 1 is the success layout. Choice 1 closes this screen and opens
					// the main tabs on MY_SCHOOL, choice 2 returns to the ranking list, and any
					// other choice just dismisses the dialog.
					base.showGetRewardDialog(new Base.OnGerRewardClick() {
	        			
	        			@Override
	        			public void result(int type, Dialog builder) {
	        				switch (type) {
	        				case 1:
	        					finish();
	        					Intent intent = new Intent(IntegrationGetRewardActivity.this,
	        							TabMainActivity.class);
	        					intent.putExtra("tab", "MY_SCHOOL");
	        					startActivity(intent);
	        					break;
	        				case 2:
	        					finish();
	        					Intent intent1 = new Intent(IntegrationGetRewardActivity.this,
	        							IntegralListActivity.class);
	        					startActivity(intent1);
	        					break;
	        				default:
	        					builder.dismiss();
	        					break;
	        				}
	        			}
	        		}, 1, totalReward);
				}
				
				@Override
				public void failure(String result) {
					// Dialog type 2 is the failure layout. Choice 1 resubmits the same number,
					// which can reopen this dialog if it fails again; choice 2 goes to the main
					// tabs; anything else dismisses.
					base.showGetRewardDialog(new Base.OnGerRewardClick() {
		        			
		        			@Override
		        			public void result(int type, Dialog builder) {
		        				switch (type) {
		        				case 1:
		        					// retry with the same phone number
		        					if(!TextUtils.isEmpty(number)){
		        					 // number here is the loadData parameter, not the field; the
		        					 // button path reaches loadData only with a validated,
		        					 // non-empty number.
		        					 loadData(number);
		        					}
		        					break;
		        				case 2:
		        					finish();
		        					Intent intent = new Intent(IntegrationGetRewardActivity.this,
		        							TabMainActivity.class);
		        					intent.putExtra("tab", "MY_SCHOOL");
		        					startActivity(intent);
		        					break;
		        				default:
		        					builder.dismiss();
		        					break;
		        				}
		        			}
		        		}, 2, totalReward);	
				}
			});
	}
}
