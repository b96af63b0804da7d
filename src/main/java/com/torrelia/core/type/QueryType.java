/*
 * Paging direction codes sent as sizetype; format returns Big for null or unknown codes, checking
 * null before unboxing.
 */
package com.torrelia.core.type;

/**
 * 分页查询方向：Big 查询更新的数据（刷新），Small 查询更早的数据（加载更多）
 */
public enum QueryType {
	Big(1), Small(0);

	public final int ecode;

	QueryType(int ecode) {
		this.ecode = ecode;
	}

	public static QueryType format(Integer ecode) {
		for (QueryType type : values()) {
			if (ecode != null && type.ecode == ecode) {
				return type;
			}
		}
		return Big;
	}
}
