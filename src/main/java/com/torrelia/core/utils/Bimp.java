package com.torrelia.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 写博客时选中的文件（图片、录好的视频），在写博客界面和选择界面之间共用
 */
public class Bimp {
	/** 录像完成时是否打开新的写博客界面；写博客界面关闭时恢复为 true */
	public static boolean openWriterAfterRecord = true;
	/** 选中文件的路径 */
	public static List<String> selectedPaths = new ArrayList<String>();
}
