/*
 * Three user roles, each tied to its server code string.
 */
package com.torrelia.core.type;

/**
 * 用户角色类型，ecode 为服务器的 roletype 编码
 */
public enum RoleType {
	PATRIARCH("1"), TEACHER("2"), DEAN("3");

	public final String ecode;

	RoleType(String ecode) {
		this.ecode = ecode;
	}
}
