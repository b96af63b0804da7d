/*
 * Every click goes from onClick to myOnClick with the same view and nothing done in between.
 */
package com.torrelia.core.view;

import android.view.View;

/**
 * 点击事件，子类实现 myOnClick
 */
public abstract class MyOnClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		myOnClick(v);
	}

	public abstract void myOnClick(View v);
}
