/*
 * Thin logger that tags info messages with a fixed string or the context's simple class name.
 */
package com.torrelia.core.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志，标签为所在类名
 */
public class L {
	private final String tag;

	public L(Context context) {
		this(context.getClass().getSimpleName());
	}

	public L(String tag) {
		this.tag = tag;
	}

	public void i(String msg) {
		// String.valueOf turns a null msg into "null", so Log.i never receives null.
		Log.i(tag, String.valueOf(msg));
	}
}
