/*
 * Adds only a fixed title to BaseWebActivity and a getUrl that returns whatever
 * MyApplication.ADUrl holds when it is called.
 */
package com.torrelia.core.activity;

import android.os.Bundle;

import com.torrelia.core.application.MyApplication;

/**
 * 活动网页：打开 MyApplication.ADUrl
 */
public class PhotoWebActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("活动详情");
	}

	@Override
	protected String getUrl() {
		return MyApplication.ADUrl;
	}
}
