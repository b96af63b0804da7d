/*
 * Identity query reply; info starts null and holds LoginQuery entries once filled.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.LoginQuery;

import java.util.Vector;

/**
 * 登录身份查询结果
 */
public class ResultLoginQuery extends Result {
	private static final long serialVersionUID = 1L;
	public Vector<LoginQuery> info;
}
