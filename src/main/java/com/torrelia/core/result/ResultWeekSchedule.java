/*
 * Weekly plan reply; data starts null and holds WeekScheduleEntity items once filled.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.WeekScheduleEntity;

import java.util.Vector;

/**
 * 周计划的查询结果
 */
public class ResultWeekSchedule extends Result {
	private static final long serialVersionUID = 1L;
	public Vector<WeekScheduleEntity> data;
}
