/*
 * Collects SET clauses, WHERE clauses and their values separately, then joins them into SQL with ?
 * placeholders plus a matching argument array. getSql places all SET placeholders before the WHERE
 * ones, and getParams lists values in the same order, so call both after every add call. Example:
 * createUpdate("t"), addField("a","1"), addWhere("b","2",">") gives update t set a = ? where b > ?
 * with ["1","2"].
 */
package com.torrelia.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼装带参数占位符的查询与更新语句，值通过 getParams 传给数据库
 */
public class SqlBuilder {
	private final String table;
	private final boolean update;
	private final List<String> fields = new ArrayList<String>();
	private final List<String> wheres = new ArrayList<String>();
	private final List<String> params = new ArrayList<String>();
	private final List<String> whereParams = new ArrayList<String>();

	private SqlBuilder(String table, boolean update) {
		this.table = table;
		this.update = update;
	}

	public static SqlBuilder createUpdate(String table) {
		return new SqlBuilder(table, true);
	}

	public static SqlBuilder createQuery(String table) {
		return new SqlBuilder(table, false);
	}

	public void addField(String column, String value) {
		fields.add(column + " = ?");
		params.add(value);
	}

	public void addWhere(String column, String value) {
		addWhere(column, value, "=");
	}

	public void addWhere(String column, String value, String op) {
		// op is inserted as written, so it can be =, >, like or any other SQL operator.
		wheres.add(column + " " + op + " ?");
		whereParams.add(value);
	}

	public String getSql() {
		StringBuilder sql = new StringBuilder(update ? "update " + table + " set " + String.join(", ", fields)
				: "select * from " + table);
		if (!wheres.isEmpty()) {
			sql.append(" where ").append(String.join(" and ", wheres));
		}
		return sql.toString();
	}

	public String[] getParams() {
		// A query builder leaves fields out of getSql but still returns their values here, so
		// calling addField on a query shifts the arguments.
		List<String> all = new ArrayList<String>(params);
		all.addAll(whereParams);
		return all.toArray(new String[all.size()]);
	}
}
