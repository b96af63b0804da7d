/*
 * Builds fixed file paths for recordings inside a kindergarten folder at the external storage
 * root.
 */
package com.torrelia.core.utils;

import android.os.Environment;

import java.io.File;

/**
 * 录像、录音文件的存放位置
 */
public class MediaUtils {

	/**
	 * 录像文件的默认路径，没有SD卡时为空
	 */
	public static String getVideoDefaultPath() {
		return getDefaultPath("blog_video.3gp");
	}

	/**
	 * 录音文件的默认路径，没有SD卡时为空
	 */
	public static String getVoiceDefaultPath() {
		return getDefaultPath("blog_voice.amr");
	}

	private static String getDefaultPath(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "kindergarten");
		dir.mkdirs();
		// The mkdirs result is not checked, and each call returns the same path, so a new
		// recording writes over the previous file of that type.
		return new File(dir, name).getPath();
	}
}
