/*
 * Holds one product's details and doubles as a cart or order line, where buyNum is the quantity
 * and selected marks the line as chosen. Prices and quantity are kept as strings and parsed only
 * when getTotalPrice computes the line total. TrolleyAdapter reads buyNum and selected when
 * drawing a cart row. The class is Serializable, so an instance can be written whole with Java
 * serialization.
 */
package com.torrelia.core.entity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 宝贝商品详情，也是购物车和订单中的一项（购买数量 buyNum）
 */
public class BabyGoodsDetailsEntity implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable when fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;
	private String messageid;
	private String name;
	private String author;
	private String images;
	private String text;
	private String content;
	private String price;
	private String oldprice;
	private String inexcontent;
	private String isinex;
	private String size;
	private String stars;
	private String link;
	private String lrc;
	private String path;
	private String pageateuser;
	private String isBuy;
	private String buyNum;
	/**
	 * Defaults to false until setSelected is called.
	 */
	private boolean selected;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** 图书正文 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getInexcontent() {
		return inexcontent;
	}

	public void setInexcontent(String inexcontent) {
		this.inexcontent = inexcontent;
	}

	public String getIsinex() {
		return isinex;
	}

	public void setIsinex(String isinex) {
		this.isinex = isinex;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	/** 播放地址 */
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/** 歌词 */
	public String getLrc() {
		return lrc;
	}

	public void setLrc(String lrc) {
		this.lrc = lrc;
	}

	/** 歌词文件所在目录 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPageateuser() {
		return pageateuser;
	}

	public void setPageateuser(String pageateuser) {
		this.pageateuser = pageateuser;
	}

	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 单价乘以购买数量，保留两位小数
	 */
	public String getTotalPrice() {
		// Parses price as a float and buyNum as an int, multiplies them and formats the result
		// with two decimals; the Chinese locale symbols fix '.' as the separator. For example,
		// price "12.5" and buyNum "3" give 37.5, returned as "37.50". A non-numeric or null value
		// makes the parse throw.
		return new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.CHINA)).format(Float.parseFloat(price) * Integer.parseInt(buyNum));
	}
}
