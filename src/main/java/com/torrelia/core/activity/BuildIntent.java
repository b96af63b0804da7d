/*
 * Contract for filling in the Intent that a home-screen icon launches.
 */
package com.torrelia.core.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 首页图标点击时要打开的界面
 */
public interface BuildIntent {
	Intent onBuild(Intent intent, Context context);
}
