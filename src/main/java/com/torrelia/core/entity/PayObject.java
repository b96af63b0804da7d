/*
 * Gathers the goods of one payment together with a delivery address, and sums their line totals.
 */
package com.torrelia.core.entity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 一次付款：所购商品和收货地址（阅读类商品的地址为空白）
 */
public class PayObject {
	private List<BabyGoodsDetailsEntity> list = new ArrayList<BabyGoodsDetailsEntity>();
	/**
	 * Starts as an empty address rather than null.
	 */
	private BabyAddressItem address = new BabyAddressItem();

	public List<BabyGoodsDetailsEntity> getList() {
		return list;
	}

	public void setList(List<BabyGoodsDetailsEntity> list) {
		this.list = list;
	}

	public BabyAddressItem getAddress() {
		return address;
	}

	public void setAddress(BabyAddressItem address) {
		this.address = address;
	}

	/**
	 * 各项合计之和，保留两位小数
	 */
	public String getToatalPrice() {
		float total = 0;
		for (BabyGoodsDetailsEntity entity : list) {
			// Each line total is already rounded to two decimals and is parsed back before adding.
			// For example, "37.50" and "2.00" give 39.5, returned as "39.50", and an empty list
			// gives "0.00".
			total += Float.parseFloat(entity.getTotalPrice());
		}
		return new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.CHINA)).format(total);
	}
}
