/*
 * Result of a comment query, adding to the status fields from Result the comment and like counts,
 * the comment list and a string of liker names. Both counts start at 0, so they are not null
 * unless set so, while the list and names stay null until assigned.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.BlogComment;

import java.util.Vector;

/**
 * 评论结果集
 */
public class ResultComment extends Result {

	private static final long serialVersionUID = -4323303779165913553L;
	/**
	 * 评论数
	 */
	public Integer commentsnumber = 0;
	/**
	 * 赞数
	 */
	public Integer praisenumber = 0;
	/**
	 * 评论
	 */
	public Vector<BlogComment> comments;
	/**
	 * 点赞人名称
	 */
	public String praisenames ; 
	/**
	 * Each constructor only passes its arguments to the matching Result constructor.
	 */
	public ResultComment() {
		super();
	}

	public ResultComment(boolean isSuccess) {
		super(isSuccess);
	}

	public ResultComment(boolean isSuccess, String describe) {
		super(isSuccess, describe);
	}
	
	public Vector<BlogComment> getComments() {
		return comments;
	}

	public void setComments(Vector<BlogComment> comments) {
		this.comments = comments;
	}

	public Integer getCommentsnumber() {
		return commentsnumber;
	}

	public void setCommentsnumber(Integer commentsnumber) {
		this.commentsnumber = commentsnumber;
	}

	public Integer getPraisenumber() {
		return praisenumber;
	}

	public void setPraisenumber(Integer praisenumber) {
		this.praisenumber = praisenumber;
	}

	public String getPraisenames() {
		return praisenames;
	}

	public void setPraisenames(String praisenames) {
		this.praisenames = praisenames;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
