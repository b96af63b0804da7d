/*
 * Settings for one pop-out button: drawable id, direction, duration, distance and click handler.
 */
package com.torrelia.core.entity;

import android.view.View;

/**
 * 首页弹出按钮：图标、弹出方向（度，0 向右、90 向上）、动画时长（毫秒）、弹出距离（像素）、点击处理
 */
public class ViewEntity {
	public int icon;
	public int angle;
	public int duration;
	public int radius;
	public View.OnClickListener listener;
}
