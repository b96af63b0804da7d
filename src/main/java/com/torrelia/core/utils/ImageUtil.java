/*
 * Shows remote images through Universal Image Loader with one shared option set: memory and disk
 * caching, exact scaling to the view, and RGB_565 bitmaps, which use two bytes per pixel instead
 * of four.
 */
package com.torrelia.core.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torrelia.indergarten.core.R;

/**
 * 网络图片显示
 */
public class ImageUtil {
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * 把 url 的图片显示在 imageView 中
	 */
	public static void Showbitmap(String url, ImageView imageView) {
		// ImageLoader must already be initialised with a configuration. An empty url shows
		// ic_empty and a failed load shows ic_error.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
