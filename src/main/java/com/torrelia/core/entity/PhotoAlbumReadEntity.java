/*
 * Read-only holder for one day's photos in an album, with getters only. Both lists are returned
 * directly, so changes made through them alter this object.
 */
package com.torrelia.core.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中一天的照片：缩略图和大图两个列表一一对应
 */
public class PhotoAlbumReadEntity {
	private String messageid;
	private String time;
	private List<String> miniature_list;
	private ArrayList<String> images_list;

	public String getMessageid() {
		return messageid;
	}

	public String getTime() {
		return time;
	}

	public List<String> getMiniature_list() {
		return miniature_list;
	}

	public ArrayList<String> getImages_list() {
		return images_list;
	}
}
