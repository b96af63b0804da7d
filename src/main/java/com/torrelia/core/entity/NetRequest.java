/*
 * Plain holder for one request. The map keeps parameters in insertion order, isShowDialog defaults
 * to true and isRefresh to false.
 */
package com.torrelia.core.entity;

import java.util.LinkedHashMap;

/**
 * 一次网络请求：接口名、参数、是否刷新、是否显示等待框
 */
public class NetRequest {
	/**
	 * Callers such as TrolleyAdapter replace this empty map with their own.
	 */
	public LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	public String url;
	public boolean isRefresh = false;
	public boolean isShowDialog = true;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public LinkedHashMap<String, String> getMap() {
		return map;
	}

	public void setShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}
}
