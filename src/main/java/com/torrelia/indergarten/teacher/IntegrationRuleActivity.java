/*
 * Shows a web page in a WebView. onCreate sets the title from the "title" extra and calls
 * initView, which enables JavaScript and loads the "url" extra. IntegrationMyRewardActivity opens
 * it with both extras, and only when its url is non-empty.
 */
package com.torrelia.indergarten.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.mj.kindergarten.R;


import org.json.JSONObject;

/**
 * 奖励规则
 * 
 */
public class IntegrationRuleActivity extends BaseTitleActivity {

	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.baby_myintegral_layout);
		setTitleShow(true, false);
		setTitleText(getIntent().getStringExtra("title"));
		
		setRightDrawable(R.drawable.baby_me_icon);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		web = (WebView) findViewById(R.id.base_myintegral_webview);
		WebSettings setting = web.getSettings();
		// JavaScript is turned on, which the SuppressLint annotation on initView acknowledges.
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(0);
		// The address comes only from the launching Intent; nothing in this class changes it
		// afterwards.
		String url = getIntent().getStringExtra("url");
		web.loadUrl(url);
	}

	private void loadIntegaral() {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.isShowDialog = true;
		request.setUrl("getMyIntegralApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success(JsonObject result) {
			}

			@Override
			public void success2(JSONObject result) {

			}

			@Override
			public void failure(String result) {

			}
		});
		service.startTask();
	}

}
