/*
 * Plain holder for one message: id, text, send time, sender and receiver names.
 */
package com.torrelia.core.entity;

public class NotificationEntity {
	/**
	 * 消息id
	 */
	public String messageid;
	/**
	 * 消息内容
	 */
	public String text;
	/**
	 * 消息发送时间
	 */
	public String date;
	/**
	 * 发送方名称
	 */
	public String sendname;
	/**
	 * 接收方名称
	 */
	public String receivename;
}
