/*
 * Plain holder for one delivery address: its id, the recipient's name and phone, the address
 * details and a code.
 */
package com.torrelia.core.entity;

/**
 * 一个收货地址
 */
public class BabyAddressItem {
	private String messageid;
	private String name;
	private String phone;
	private String details;
	private String code;
	/**
	 * remark can be set but has no getter in this class, so it cannot be read back through it.
	 */
	private String remark;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
