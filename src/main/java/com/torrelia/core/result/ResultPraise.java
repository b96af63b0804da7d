/*
 * Praise reply: praisenumber starts at 0 rather than null, and the two-argument constructor fills
 * the base fields.
 */
package com.torrelia.core.result;

/**
 * 点赞结果
 */
public class ResultPraise extends Result {
	private static final long serialVersionUID = 1L;
	/** 点赞人名称 */
	public String praisenames;
	/** 赞数 */
	public Integer praisenumber = 0;

	public ResultPraise() {
	}

	public ResultPraise(boolean isSuccess, String describe) {
		super(isSuccess, describe);
	}
}
