/*
 * Holds a postal address with an emergency contact; it is Serializable so it can be stored or
 * passed whole.
 */
package com.torrelia.core.entity;

import java.io.Serializable;

public class Address implements Serializable{


	private static final long serialVersionUID = 1548518554L;
	
	/**
	 * 省份
	 */
	public String province;
	/**
	 * 市
	 */
	public String city;
	/**
	 * 区县
	 */
	public String distrct;
	/**
	 * 详细地址
	 */
	public String details;
	/**
	 * 邮编
	 */
	public String postalcode;
	
	/**
	 * 紧急联系人
	 */
	public String name;
	/**
	 * 紧急联系人电话
	 */
	public String tel;
	/**
	 * 备注
	 */
	public String remark;
	/**
	 * The location parts are joined with no separator and null ones count as empty, so province
	 * "X", city null, details "Y" gives "XY".
	 */
	public String getAddress(){
		// 未填的部分不显示
		return new StringBuilder(province == null ? "" : province).append(city == null ? "" : city)
				.append(distrct == null ? "" : distrct).append(details == null ? "" : details).toString();
	}
}
