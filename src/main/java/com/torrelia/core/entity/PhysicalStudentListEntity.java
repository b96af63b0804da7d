/*
 * Plain holder for one student row in the physical-fitness list, with every field kept as a
 * string.
 */
package com.torrelia.core.entity;

/**
 * 身体素质的学生：messageid 为学生id，isWrite 为"0"时已填写
 */
public class PhysicalStudentListEntity {
	public String messageid;
	public String icon;
	public String name;
	public String gender;
	public String age;
	public String isWrite;
}
