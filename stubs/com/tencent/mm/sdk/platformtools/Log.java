/*
 * Stand-in for the WeChat SDK's log helper, which can't be had here: it writes to the Android log.
 */
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
