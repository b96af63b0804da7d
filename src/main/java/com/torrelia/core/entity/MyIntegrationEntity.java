/*
 * Plain holder for one points entry, all strings; MyIntegrationAdapter adds the plus sign when it
 * shows the score.
 */
package com.torrelia.core.entity;

/**
 * 我的积分明细的一行：得分原因、时间、分数
 */
public class MyIntegrationEntity {
	public String type;
	public String time;
	public String score;
	public String messageid;
}
