/*
 * Pairs an Activity with a name and an id, for keeping a record of open screens. The id can be set
 * but has no getter here.
 */
package com.torrelia.core.entity;

import android.app.Activity;

/**
 * 任务栈中的一个界面
 */
public class ActivityFiled {
	private int id;
	private String name;
	private Activity activity;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
