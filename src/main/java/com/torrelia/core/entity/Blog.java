/*
 * Plain holder for one blog post: its author, text, like count and state, plus parallel arrays of
 * thumbnail and full-size image strings.
 */
package com.torrelia.core.entity;

/**
 * 一条博客（班级博客或美食博客）
 */
public class Blog {
	public Integer messageid;
	/** 发布人头像 */
	public String icon;
	/** 发布人名称 */
	public String name;
	/** 发布人电话，"10000" 为系统发布 */
	public String tel;
	public String date;
	public String classname;
	public String text;
	/** 赞的人数 */
	public Integer zan = 0;
	/** 当前用户是否赞过 */
	public boolean isPraise;
	/** 当前用户可否删除："1" 可以 */
	public String isdelete;
	/** 缩略图与原文件，一一对应 */
	public String[] thumbs = new String[0];
	/**
	 * Both arrays start empty, so a post built without images has length 0, not null.
	 */
	public String[] images = new String[0];

	public String getIsdelete() {
		return isdelete;
	}
}
