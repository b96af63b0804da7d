/*
 * Builds the tree of recipients for a notice. Each node links up to its parent and down to its
 * children, and carries an expand flag for groups and a selected flag. A node's depth comes from
 * walking its parent links, not from a stored field.
 */
package com.torrelia.core.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 通知对象树的一个节点：分组（老师、家长、班级）或其中的一个人/班级
 */
public class Node implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 分组是否展开
	 */
	private boolean expand;
	private String name;
	private Node parent;
	/**
	 * Stays null until setChildren is called, because the constructor does not create a list.
	 */
	private List<Node> children;
	/**
	 * 1 老师，2 家长，3 班级
	 */
	private int type;
	private String icon;
	private String messageid;
	private String tel;
	private boolean selected;

	public Node(boolean expand, String name, Node parent) {
		this.expand = expand;
		this.name = name;
		this.parent = parent;
	}

	/**
	 * @return 分组为1，分组下的节点为2
	 */
	public int getLevel() {
		// Counts parent links recursively: a group with no parent is 1, a person under it is 2,
		// and a node one level deeper would be 3.
		return parent == null ? 1 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public String getName() {
		return name;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
