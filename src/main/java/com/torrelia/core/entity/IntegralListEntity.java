/*
 * Plain holder for one leaderboard row; the score and reward fields are strings.
 */
package com.torrelia.core.entity;

/**
 * 积分排行榜的一行
 */
public class IntegralListEntity {
	public String name;
	public String icon;
	public String messageid;
	public String score;
	public String isTaskComplete;
	public String rankReward;
}
