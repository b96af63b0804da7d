/*
 * Plain holder for one cached row. It has five string keys (interfacename, roletype, messageid,
 * sizetype and type) alongside json, a string of stored JSON text.
 */
package com.torrelia.core.entity;

/**
 * 宝贝社区接口的本地缓存记录（表 Baby）
 */
public class BabyDateBaseEntity {
	private String interfacename;
	private String roletype;
	private String messageid;
	private String sizetype;
	private String type;
	/**
	 * The JSON is kept as raw text, and parsing is left to whoever reads the record.
	 */
	private String json;

	public String getInterfacename() {
		return interfacename;
	}

	public void setInterfacename(String interfacename) {
		this.interfacename = interfacename;
	}

	public String getRoletype() {
		return roletype;
	}

	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getSizetype() {
		return sizetype;
	}

	public void setSizetype(String sizetype) {
		this.sizetype = sizetype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
