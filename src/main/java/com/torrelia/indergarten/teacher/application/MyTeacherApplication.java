/*
 * Fills in the server address from the properties file's "serverip" entry when none is saved, then
 * starts the push library.
 */
package com.torrelia.indergarten.teacher.application;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.torrelia.core.application.MyApplication;
import com.torrelia.core.utils.PropertiesUtil;

/**
 * 老师端的 Application：初始化推送，没有保存服务器地址时使用配置文件中的地址
 */
public class MyTeacherApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// A saved address always wins over the configured one; only an empty one is replaced.
		if (TextUtils.isEmpty(pre.getServerIP())) {
			pre.setServerIP(PropertiesUtil.getInstance(this).getProperty("serverip"));
		}
		JPushInterface.init(this);
	}
}
