/*
 * Plain holder for one message-board entry, with every field a string.
 */
package com.torrelia.core.entity;

/**
 * 留言板中的一条留言
 */
public class CommentsChatEntity {
	public String messageid;
	/** 留言内容 */
	public String content;
	/** 留言人名称 */
	public String name;
	/** 留言人身份：0 家长，1 老师 */
	public String type;
	/** 留言人头像 */
	public String img;
}
