/*
 * Plain holder for one blog comment, linked to its post by blog_id and to its author by userid.
 */
package com.torrelia.core.entity;

/**
 * 博客的一条评论
 */
public class BlogComment {
	public Integer commentid;
	public Integer blog_id;
	public String userid;
	public String name;
	public String icon;
	public String text;
	public String date;
	/** 博客类型 BlogType.ecode */
	public String type;
}
