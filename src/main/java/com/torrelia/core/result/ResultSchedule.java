/*
 * Schedule or menu reply; data starts null and holds one ScheduleList per group.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.ScheduleList;

import java.util.Vector;

/**
 * 作息时间、食谱的查询结果
 */
public class ResultSchedule extends Result {
	private static final long serialVersionUID = 1L;
	public Vector<ScheduleList> data;
}
