/*
 * Common fields of every server reply; services fill isSuccess, status and describe from the JSON,
 * and subclasses add their payload. The no-argument constructor leaves isSuccess false and every
 * string null.
 */
package com.torrelia.core.result;

import java.io.Serializable;

/**
 * 服务器返回结果的基本信息
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean isSuccess;
	public String status;
	public String describe;
	/** 操作结果，删除成功时为 "1" */
	public String content;

	public Result() {
	}

	public Result(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public Result(boolean isSuccess, String describe) {
		this.isSuccess = isSuccess;
		this.describe = describe;
	}
}
