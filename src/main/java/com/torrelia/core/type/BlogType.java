/*
 * Two blog kinds whose ecode strings key the local tables; format falls back to ClassBlog for
 * unknown or null codes.
 */
package com.torrelia.core.type;

/**
 * 博客类型：班级博客、食谱博客
 */
public enum BlogType {
	ClassBlog("ClassBlog"), FoodBlog("FoodBlog");

	public final String ecode;

	BlogType(String ecode) {
		this.ecode = ecode;
	}

	public static BlogType format(String ecode) {
		for (BlogType type : values()) {
			if (type.ecode.equals(ecode)) {
				return type;
			}
		}
		return ClassBlog;
	}
}
