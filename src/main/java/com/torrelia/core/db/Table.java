/*
 * Defines the table and column names that SQL concatenates into its statements. Every field is
 * implicitly public static final. Renaming a constant here changes the create, drop and delete
 * statements that use it, but not names that SQL writes as literals.
 */
package com.torrelia.core.db;

/**
 * 数据库表名及字段名
 */
public interface Table {
	/**
	 * 地址簿
	 */
	interface AddressBook {
		String tableName = "addressBook";
		String userid = "userid";
		String mobile = "mobile";
		String name = "name";
		String head = "head";
		String className = "className";
	}
	/**
	 * 评论信息表
	 */
	interface Comment {
		/**
		 * DeleteSQL writes "comments" literally, so this value and that text must be kept the
		 * same.
		 */
		String tableName = "comments";
		String commentid = "commentid";
		String userid = "userid";
		String blog_id = "blog_id";
		String content = "content";
		String user_name = "user_name";
		String comment_date = "comment_date";
		String type = "type";
		String user_icon = "user_icon";
	}

	/**
	 * 动态表(机构通知表)
	 */
	interface Blog {
		String tableName = "blog";
		String messageid = "messageid";
		String icon = "icon";
		String name = "name";
		String classname = "classname";
		String date = "date";
		String text = "text";
		String zan = "zan";
		String userid = "userid"; 
		String type = "type";
		String praise="praise";
		/**
		 * The column is stored as "blogdel", not "delete", so queries must use this constant
		 * rather than the field name.
		 */
		String delete = "blogdel";
		String isCollection = "isCollection";
		String isComment = "isComment";
	}
 
	/**
	 * 动态表图片表
	 */

	interface Images{
		String tableName = "images";
		String messageid = "messageid";
		String type = "type";
		String url = "url";
	}
	
	interface ImagesThumb{
		/**
		 * The same literal appears in DeleteSQL.miniature and miniatureByMessageID.
		 */
		String tableName = "imagesmini";
		String messageid = "messageid";
		String type = "type";
		String url = "url";
	}
	
	/**
	 * 用户表
	 */
	interface User {
		/**
		 * SQL.DropTable.user and DeleteSQL.user write "User"; SQLite matches table names
		 * case-insensitively.
		 */
		String tableName = "user";
		String userid = "userid";
		String mobile = "mobile";
		String icon = "icon";
		String name = "name";
		String schoolname = "schoolname";
		String gradename = "gradename";
		String classname = "classname";
		String khusertel = "khusertel";
		String roletype = "roletype";
	}
	
	/**
	 * 宝贝快递入库 messageid作为主键
	 */
	interface BabyShuttle {
		String tableName = "BabyShuttle";
		String messageid = "messageid";
		String userid = "userid";
		String text = "text";
		String image = "image";
		String date = "date";
		String type = "type";
	}
	/**
	 * 宝贝收藏
	 */
	interface bookMark {
		/**
		 * There are no constants for the markname and time columns, which CreateTable.bookMark
		 * writes literally.
		 */
		String tableName = "BookMark";
		String messageid = "messageid";
		String bookname = "bookname";
		String x = "x";
		String y = "y";
	}
	/**
	 * 宝贝详情
	 */
	interface baby {
		String tableName = "Baby";
		String id = "id";
		String interfacename = "interfacename";
		/**
		 * This column is created as TEXT(20) in the Baby table, unlike the INTEGER messageid
		 * columns in the other tables.
		 */
		String messageid = "messageid";
		String roletype = "roletype";
		String sizetype = "sizetype";
		String type = "type";
		String json = "json";
	}
}
