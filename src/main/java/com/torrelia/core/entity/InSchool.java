/*
 * Plain holder for one student's attendance today. Only state and id have getters, and state is a
 * string code, not an int.
 */
package com.torrelia.core.entity;

/**
 * 学生今天的在校情况
 */
public class InSchool {
	public String classname;
	public String icon;
	public String name;
	/**
	 * 家长电话
	 */
	public String phone;
	/**
	 * 0 未到校，1 在校，2 已签退
	 */
	public String state;
	/**
	 * 学生id
	 */
	public String id;

	public String getState() {
		return state;
	}

	public String getId() {
		return id;
	}
}
