/*
 * Plain holder for one contact: mobile number, avatar, name and class name.
 */
package com.torrelia.core.entity;

/**
 * 通讯录联系人
 */
public class AddressBook {
	public String mobile;
	public String head;
	public String name;
	public String className;
}
