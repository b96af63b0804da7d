/*
 * Read-only holder for one album. All fields are strings with getters only, so the caller must
 * parse the photo count.
 */
package com.torrelia.core.entity;

/**
 * 班级相册：封面、名称、照片张数
 */
public class PhotoAlbumListEntity {
	private String messageid;
	private String name;
	private String img;
	private String num;

	public String getMessageid() {
		return messageid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getNum() {
		return num;
	}
}
