/*
 * Plain holder for one product review: its id, the reviewer's name, school and avatar, and the
 * review text and date, all kept as strings exactly as given.
 */
package com.torrelia.core.entity;

/**
 * 商品的一条评价
 */
public class BabyGoodsComment {
	private String commentid;
	private String name;
	private String school;
	private String text;
	/**
	 * The date is a string and is never parsed here, so its format is whatever the setter
	 * received.
	 */
	private String date;
	private String icon;

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
