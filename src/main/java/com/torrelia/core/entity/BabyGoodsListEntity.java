/*
 * Holds one product in a list, with prices and status as strings and type and playNum as ints. Its
 * natural order puts higher play counts first, so sorting a list of these runs from most played to
 * least played.
 */
package com.torrelia.core.entity;

import java.io.Serializable;

/**
 * 宝贝商品列表中的一项；列表按播放次数从多到少排列
 */
public class BabyGoodsListEntity implements Serializable, Comparable<BabyGoodsListEntity> {
	private static final long serialVersionUID = 1L;
	private String messageid;
	private String title;
	private String content;
	private String icon;
	private String oldprice;
	private String price;
	private String status;
	private String sum;
	private int type;
	private int playNum;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * status and sum can be set but have no getters in this class.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	@Override
	public int compareTo(BabyGoodsListEntity another) {
		// Subtracting this count from the other's reverses the usual order. With playNum 5 here
		// and 9 in the other item, the result is 4, so this item sorts after it.
		return another.playNum - playNum;
	}
}
