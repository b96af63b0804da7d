/*
 * Plain holder for one bookmark. All three fields are strings, so the caller must parse the page x
 * before using it as a number.
 */
package com.torrelia.core.entity;

/**
 * 图书的一个书签（表 BookMark）：书签名、页码 x（从 0 起）、时间
 */
public class BookMarkEntity {
	private String markname;
	private String x;
	private String time;

	public String getMarkname() {
		return markname;
	}

	public void setMarkname(String markname) {
		this.markname = markname;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
