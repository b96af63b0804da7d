/*
 * Shows text popups through Toast.
 */
package com.torrelia.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtils {
	public static void makeText(Context context, CharSequence message) {
		// The short form uses Toast.LENGTH_SHORT; calls need a thread with a Looper, normally the
		// main thread.
		makeText(context, message, Toast.LENGTH_SHORT, 1);
	}

	public static void makeText(Context context, CharSequence message, int duration, int icon) {
		Toast.makeText(context, message, duration).show();
	}
}
