/*
 * Holds one person in the message list with their latest message and unread count, and can be
 * written with Java serialization.
 */
package com.torrelia.core.entity;

import java.io.Serializable;

/**
 * 留言列表中的一位留言人
 */
public class CommentsListEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 留言人的用户ID */
	public String messageid;
	public String name;
	public String icon;
	/** 最近一条留言 */
	public String text;
	/** 未读留言数 */
	public int num;
}
