/*
 * Attendance reply; the inschool vector starts null, so readers must check it before iterating.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.InSchool;

import java.util.Vector;

/**
 * 班级考勤接口的返回结果
 */
public class ResultInSchool extends Result {
	private static final long serialVersionUID = 1L;
	public Vector<InSchool> inschool;
}
