/*
 * Only sets up a titled screen with the activity_baby_pay layout; it keeps no state and loads
 * nothing.
 */
package com.torrelia.core.activity;

import android.os.Bundle;

import com.torrelia.indergarten.core.R;

/**
 * 微信支付完成的提示界面
 */
public class PayResultActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_pay);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_pay_title));
	}
}
