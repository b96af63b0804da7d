package com.torrelia.core.entity;

import java.util.Vector;

/**
 * 学校周刊
 */
public class WeekScheduleEntity {
	/**
	 * 消息id
	 */
	public String messageid;
	/**
	 * 文件名称
	 */
	public String title;
	/**
	 * 文件地址
	 */
	public String content;
	/**
	 * 每天的安排
	 */
	public Vector<ScheduleList> data;
}
