/*
 * Reads ANDROID_ID as the device identifier.
 */
package com.torrelia.core.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 手机标识
 */
public class PhoneUtil {
	/**
	 * 设备标识：应用无法读取 IMEI 时使用 ANDROID_ID
	 */
	public static String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null result becomes "" so callers always get a string.
		return id == null ? "" : id;
	}
}
