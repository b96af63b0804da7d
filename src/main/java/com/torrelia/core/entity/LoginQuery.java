/*
 * Plain holder for one login identity: businessid plus the school, grade, class and student names.
 */
package com.torrelia.core.entity;

/**
 * 账号可登录的一个身份：学校、年级、班级、学生
 */
public class LoginQuery {
	public String businessid;
	public String classname;
	public String gradename;
	public String schoolname;
	public String studentname;
}
