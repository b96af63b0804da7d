/*
 * Titled group of schedule rows, where getData returns the vector itself rather than a copy.
 */
package com.torrelia.core.entity;

import java.util.Vector;

/**
 * 一组安排（作息、食谱的一段或一天）
 */
public class ScheduleList {
	public String title;
	public Vector<ScheduleRow> data;

	public Vector<ScheduleRow> getData() {
		return data;
	}
}
