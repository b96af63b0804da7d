/*
 * One time-and-content pair inside a ScheduleList, both stored as plain strings.
 */
package com.torrelia.core.entity;

/**
 * 一条安排：时间与内容
 */
public class ScheduleRow {
	public String time;
	public String content;
}
