package com.torrelia.core;

import android.os.Environment;

import com.torrelia.indergarten.core.R;

/**
 * 公用常量
 */
public class Constants {
	/** 写博客下拉菜单的图标：图文、视频、语音 */
	public static final int[] newsImageRes = { R.drawable.ic_blog_pic, R.drawable.ic_blog_video, R.drawable.ic_blog_voice };
	/** 写博客下拉菜单的文字 */
	public static final String[] newsMenuTexts = { "图文", "视频", "语音" };
	/** 歌词文件目录 */
	public static final String LRCADDRESS = Environment.getExternalStorageDirectory().getPath() + "/kindergarten/lrc/";
}
