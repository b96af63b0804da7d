/*
 * Holds one entry of the contact book as two Items of the same shape, one per side, along with the
 * entry's id and time.
 */
package com.torrelia.core.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系册的一条：item1 为老师的评语，item2 为家长的回复
 */
public class HandbookReadEntity {
	public String messageid;
	public String time;
	public Item item1;
	public Item item2;

	/**
	 * 一方写的内容；image 与 miniature 一一对应，isreply 为"0"时家长还没有回复
	 */
	public static class Item {
		public String icon;
		public String name;
		public String date;
		public String text;
		public String rating;
		public ArrayList<String> image;
		public List<String> miniature;
		/**
		 * isreply is a string flag, compared as text rather than as a number.
		 */
		public String isreply;
	}
}
