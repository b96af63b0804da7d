/*
 * Login reply carrying the user's profile strings and address book. Every field starts null until
 * the parser sets it, and roletype holds the server's role code.
 */
package com.torrelia.core.result;

import com.torrelia.core.entity.AddressBook;

import java.util.Vector;

/**
 * 登录用户信息与通讯录
 */
public class ResultUser extends Result {
	private static final long serialVersionUID = 1L;
	public String mobile;
	public String icon;
	public String name;
	public String schoolname;
	public String gradename;
	public String classname;
	public String khusertel;
	public String roletype;
	public Vector<AddressBook> addressbook;
}
