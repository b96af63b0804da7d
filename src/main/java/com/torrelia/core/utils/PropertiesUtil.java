/*
 * Lazily loads one Properties set from a raw resource and serves lookups from it for the life of
 * the process. getInstance creates the object on the first call under a lock and reuses it
 * afterwards. It keeps only the application context, so no Activity is held. If loading fails, the
 * error is logged and the set stays empty, so every lookup returns "".
 */
package com.torrelia.core.utils;

import android.content.Context;
import android.util.Log;

import com.torrelia.indergarten.core.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取应用的配置文件 res/raw/torrelia_youxint（角色编码 rolecode、服务器地址 serverip）
 */
public class PropertiesUtil {
	private static final String TAG = "PropertiesUtil";
	private static PropertiesUtil instance = null;
	private final Properties properties = new Properties();

	private PropertiesUtil(Context context) {
		try (InputStream in = context.getResources().openRawResource(R.raw.torrelia_youxint)) {
			properties.load(in);
		} catch (Exception e) {
			Log.e(TAG, EUtils.printStackTrace(e));
		}
	}

	public static synchronized PropertiesUtil getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, and later contexts are ignored.
			instance = new PropertiesUtil(context.getApplicationContext());
		}
		return instance;
	}

	public String getProperty(String key) {
		return properties.getProperty(key, "");
	}

	public String getRolecode() {
		return getProperty("rolecode");
	}
}
