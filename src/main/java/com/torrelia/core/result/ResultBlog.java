/*
 * Blog list reply: blogs starts as an empty list, never null, and type stays "0" until the reply
 * sets it.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.Blog;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客列表结果
 */
public class ResultBlog extends Result {
	private static final long serialVersionUID = 1L;
	/** 有新留言时为 "1"，否则 "0" */
	public String type = "0";
	public List<Blog> blogs = new ArrayList<Blog>();
}
