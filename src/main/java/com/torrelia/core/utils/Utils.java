/*
 * Assorted stateless helpers for text checks, logging parameters, connectivity, storage, image
 * paths, unit conversion, bitmaps and service intents. The only shared data is the fixed suffix
 * list.
 */
package com.torrelia.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具方法
 */
public class Utils {
	private static final String[] IMAGE_SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	/**
	 * Whitespace-only text counts as empty here, unlike StringUtils.isEmpty.
	 */
	public static boolean StringIsEmpty(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean StringIsNotEmpty(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * 请求参数转为 "?k=v&k=v" 形式，用于日志
	 */
	public static String Map2String(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// A ? precedes the first pair and & each later one, with no URL encoding; {a=1, b=2}
			// gives ?a=1&b=2, and an empty map gives "".
			builder.append(builder.length() == 0 ? "?" : "&").append(entry.getKey()).append("=")
					.append(entry.getValue());
		}
		return builder.toString();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing connectivity service and a missing active network both read as disconnected.
		return info != null && info.isConnected();
	}

	public static boolean isHaveSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 地址是否指向图片文件
	 */
	public static boolean isBitmap(String url) {
		if (url == null) {
			return false;
		}
		// Matching is case-insensitive and looks at the end of the whole string, so photo.JPG
		// matches but x.jpg?v=1 does not.
		String path = url.toLowerCase(Locale.ROOT);
		for (String suffix : IMAGE_SUFFIXES) {
			if (path.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10.3 dp at density 2.0 gives
		// 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; with needRecycle set, the bitmap
		// is unusable after this returns.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static String buildTransaction(String type) {
		// The current milliseconds are appended to type; a null type gives just the milliseconds.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 隐式的 Service Intent 转为显式，Android 5.0 起服务只能显式启动
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		// Returns null when no service or more than one matches, since the target would be missing
		// or ambiguous.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		// The copy constructor keeps the action, data and extras, and only the component is added.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
		return explicitIntent;
	}
}
