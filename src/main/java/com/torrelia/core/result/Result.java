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

	public Result() {
	}

	public Result(boolean isSuccess, String describe) {
		this.isSuccess = isSuccess;
		this.describe = describe;
	}
}
