/*
 * Stand-in for the WeChat SDK: a shared picture.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject {

	/**
	 * The bitmap is dropped here; the SDK's WXImageObject keeps it, compressed, in its imageData
	 * bytes.
	 */
	public WXImageObject(Bitmap bitmap) {
	}
}
