/*
 * Writes lyric text to disk as UTF-8.
 */
package com.torrelia.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件读写
 */
public class FileUtils {
	/**
	 * 把歌词写入 path 目录下的 name.lrc，写不成时不写
	 */
	public static void saveLrc(String lrc, String path, String name) {
		File dir = new File(path);
		dir.mkdirs();
		File file = new File(dir, name + ".lrc");
		try {
			// FileOutputStream truncates an existing file, so a save replaces the old lyrics. A
			// null lrc writes an empty file, and any IOException, including an uncreatable
			// directory, is printed and dropped.
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(lrc == null ? "" : lrc);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
