/*
 * Plain holder for one home-screen icon and the BuildIntent used when it is tapped.
 */
package com.torrelia.core.entity;

import com.torrelia.core.activity.BuildIntent;

/**
 * 首页功能图标：图片地址（空时用本地图标）、名称、本地图标、点击打开的界面
 */
public class IconEntity {
	public String url;
	public String name;
	public int icon;
	public BuildIntent buildIntent;
}
