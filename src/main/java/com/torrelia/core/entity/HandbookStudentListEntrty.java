/*
 * Plain holder for one student row; the star rating and the flags are all kept as strings.
 */
package com.torrelia.core.entity;

/**
 * 家园联系册的学生：messageid 为学生id，starts 为最近一次评语的星级，isRedPoint 为"0"时有家长的新回复
 */
public class HandbookStudentListEntrty {
	public String messageid;
	public String icon;
	public String name;
	public String starts;
	public String isRedPoint;
	public String haveComments;
}
