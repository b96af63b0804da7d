/*
 * Holds the SQL text for the local database, assembled from Table's name constants when each
 * interface is first initialised. DatabaseHelper runs the DropTable and CreateTable statements.
 * The DeleteSQL statements that contain "?" must be executed with their bind arguments in the same
 * order as the placeholders. For example, babyShuttleBigByUserid takes the userid first and then
 * the messageid bound.
 */
package com.torrelia.core.db;

/**
 * 封装所有传用的SQL语句
 */
public interface SQL {
	/**
	 * None of these statements use "if exists", so callers must check that the table is there
	 * first. DropTable.user writes "User" while Table.User.tableName is "user"; SQLite compares
	 * table names case-insensitively, so both refer to the same table.
	 */
	interface DropTable {
		/** 删除User表 */
		public static final String user = "drop table  User ;";
		/** 删除comments表 */
		public static final String comment = "drop table  "
				+ Table.Comment.tableName + " ;";
		/** 删除addressBook表 */
		public static final String AddressBook = "drop table  "
				+ Table.AddressBook.tableName + " ;";
		/** 删除blog表 */
		public static final String blog = "drop table  "
				+ Table.Blog.tableName + " ;";
		/** 删除images表 */
		public static final String images = "drop table  "
				+ Table.Images.tableName + " ;";
		/** 删除imagesmini表 */
		public static final String miniature = "drop table  "
				+ Table.ImagesThumb.tableName + " ;";
		/** 删除BabyShuttle表 */
		public static final String babyShuttle = "drop table  "
				+ Table.BabyShuttle.tableName + " ;";
		/** 删除BookMark表 */
		public static final String bookMark = "drop table  "
				+ Table.bookMark.tableName + " ;";
		/** 删除Baby表 */
		public static final String baby = "drop table  " + Table.baby.tableName
				+ " ;";
	}

	/**
	 * Every statement is built once as a constant. Columns are taken from Table except where a
	 * literal name is appended directly.
	 */
	interface CreateTable {
		/**
		 * Produces "create table user ( userid text ,mobile text ,... roletype text ,primary key
		 * (userid asc));". The key column is written as the literal "userid", not
		 * Table.User.userid.
		 */
		public static final String user = new StringBuffer("create table ")
				.append(Table.User.tableName).append(" ( ")
				.append(Table.User.userid).append(" text ,")
				.append(Table.User.mobile).append(" text ,")
				.append(Table.User.icon).append(" text ,")
				.append(Table.User.name).append(" text ,")
				.append(Table.User.schoolname).append(" text ,")
				.append(Table.User.gradename).append(" text ,")
				.append(Table.User.classname).append(" text,")
				.append(Table.User.khusertel).append(" text ,")
				.append(Table.User.roletype).append(" text ,")
				.append("primary key (userid asc)")
				.append(");").toString();
		/**
		 * The foreign key points at the user table's primary key. SQLite checks it only when
		 * foreign key enforcement is switched on for the connection.
		 */
		public static final String AddressBook = new StringBuffer("create table ")
				.append(Table.AddressBook.tableName).append(" ( ")
				.append(Table.AddressBook.userid).append(" text ,")
				.append(Table.AddressBook.mobile).append(" text ,")
				.append(Table.AddressBook.head).append(" text ,")
				.append(Table.AddressBook.name).append(" text ,")
				.append(Table.AddressBook.className).append(" text ,")
				.append("foreign  key (userid) references ")
				.append(Table.User.tableName)
				.append(" (userid));").toString();
		
		/**
		 * The composite key (messageid, type) lets the same messageid exist once per type.
		 * DeleteSQL.blogByMessageID therefore matches on both columns.
		 */
		public static final String blog = new StringBuffer("create table  ")
				.append(Table.Blog.tableName).append("  (")
				.append(Table.Blog.messageid).append(" INTEGER ,")
				.append(Table.Blog.classname).append("  TEXT ,")
				.append(Table.Blog.date).append(" TEXT(20) ,")
				.append(Table.Blog.icon).append("  TEXT ,")
				.append(Table.Blog.name).append("  TEXT ,")
				.append(Table.Blog.text).append("  TEXT,")
				.append(Table.Blog.zan).append("  Integer,")
				.append(Table.Blog.userid).append("  TEXT,")
				.append(Table.Blog.type).append("  TEXT,")
				.append(Table.Blog.praise).append("  INTEGER,")
				.append(Table.Blog.delete).append("  TEXT,")
				.append(Table.Blog.isCollection).append("  INTEGER,")
				.append(Table.Blog.isComment).append("  INTEGER,")
				.append("primary key (").append(Table.Blog.messageid)
				.append(",").append(Table.Blog.type).append("  ) );").toString();
		
		/**
		 * The key includes url, so one message and type can own several image rows, but the same
		 * url may appear only once for that pair.
		 */
		public static final String images = new StringBuffer("create table  ")
				.append(Table.Images.tableName).append("  (")
				.append(Table.Images.messageid).append(" INTEGER ,")
				.append(" ").append(Table.Images.type).append("  TEXT   ,")
				.append(" ").append(Table.Images.url).append("  TEXT ,")
				.append("primary key (").append(Table.Images.messageid)
				.append(",").append(Table.Images.type).append(",")
				.append(Table.Images.url).append(" ) );").toString();
		
		/**
		 * Has the same columns and key as images but uses the imagesmini table.
		 */
		public static final String miniature = new StringBuffer("create table  ")
				.append(Table.ImagesThumb.tableName).append("  (")
				.append(Table.ImagesThumb.messageid).append(" INTEGER ,")
				.append(" ").append(Table.ImagesThumb.type).append("  TEXT   ,")
				.append(" ").append(Table.ImagesThumb.url).append("  TEXT ,")
				.append("primary key (").append(Table.ImagesThumb.messageid)
				.append(",").append(Table.ImagesThumb.type).append(",")
				.append(Table.ImagesThumb.url).append(" ) );").toString();
		
		/**
		 * Rows are keyed by (commentid, type). blog_id holds the message id that
		 * DeleteSQL.commentByMessageID matches, together with type.
		 */
		public static final String comment = new StringBuffer("create table  ")
				.append(Table.Comment.tableName).append("  (")
				.append(Table.Comment.commentid).append(" INTEGER ,")
				.append(Table.Comment.blog_id).append("  INTEGER ,")
				.append(Table.Comment.userid).append(" TEXT(20) ,")
				.append(Table.Comment.content).append("  TEXT ,")
				.append(Table.Comment.user_name).append("  TEXT ,")
				.append(Table.Comment.type).append("  TEXT ,")
				.append(Table.Comment.comment_date).append("  TEXT(20),")
				.append(Table.Comment.user_icon).append("  TEXT(200),")
				.append("primary key (").append(Table.Comment.commentid)
				.append(" ,").append(Table.Comment.type).append(") );").toString();

		public static final String babyShuttle = new StringBuffer(
				"create table ").append(Table.BabyShuttle.tableName)
				.append(" (").append(Table.BabyShuttle.messageid)
				.append(" INTEGER ,").append(Table.BabyShuttle.userid)
				.append(" TEXT(20) ,").append(Table.BabyShuttle.text)
				.append("  TEXT ,").append(Table.BabyShuttle.image)
				.append("  TEXT ,").append(Table.BabyShuttle.date)
				.append("  TEXT(20),").append(Table.BabyShuttle.type)
				.append("  TEXT(10),").append("primary key (").append(Table.BabyShuttle.messageid)
				.append(" asc) );").toString();

		/**
		 * The "markname" and "time" columns are literal strings, so the Table.bookMark constants
		 * do not cover them.
		 */
		public static final String bookMark = new StringBuffer(
				"create table ").append(Table.bookMark.tableName)
				.append(" (").append(Table.bookMark.messageid)
				.append(" INTEGER ,").append("markname")
				.append(" TEXT(20) ,").append(Table.bookMark.x)
				.append(" TEXT(20) ,").append(Table.bookMark.y)
				.append("  TEXT(20) ,").append("time")
				.append(" TEXT(20) ,").append(Table.bookMark.bookname)
				.append(" TEXT(20) ,").append("primary key (").append(Table.bookMark.messageid)
				.append(" asc) );").toString();
		
		
		/**
		 * SQLite does not enforce the length in TEXT(6000) or TEXT(20), so longer values are
		 * stored whole. In this table messageid is declared TEXT, whereas the other tables use
		 * INTEGER.
		 */
		public static final String baby = new StringBuffer(
				"create table ").append(Table.baby.tableName)
				.append(" (").append(Table.baby.id)
				.append(" INTEGER ,").append(Table.baby.interfacename)
				.append(" TEXT(20) ,").append(Table.baby.messageid)
				.append(" TEXT(20) ,").append(Table.baby.roletype)
				.append(" TEXT(20) ,").append(Table.baby.sizetype)
				.append(" TEXT(20) ,").append(Table.baby.type)
				.append(" TEXT(20) ,").append(Table.baby.json)
				.append(" TEXT(6000) ,").append("primary key (").append(Table.baby.id)
				.append(" asc) );").toString();
	}

	/**
	 * 删除表数据的语句
	 */
	interface DeleteSQL {
		/** 清除User表数据 */
		public static final String user = "delete from  User ;";
		/** 清除comment表数据 */
		public static final String comment = "delete  from comments ;";
		/** 清除blog表数据 */
		public static final String blog = "delete from  blog ;";
		/** 清除images表数据 */
		public static final String images = "delete from  images  ;";
		/** 清除imagesmini表数据 */
		public static final String miniature = "delete from  imagesmini  ;";
		/** 清除BabyShuttle表数据 */
		public static final String babyShuttle = "delete from  babyShuttle ;";
		/** 清除BabyShuttle表中该用户messageid大于指定值的数据 */
		public static final String babyShuttleBigByUserid = "delete from  babyShuttle where "
				+ Table.BabyShuttle.userid
				+ " = ? and "
				+ Table.BabyShuttle.messageid + " > ? ;";
		/** 清除BabyShuttle表中该用户messageid小于指定值的数据 */
		public static final String babyShuttleSmallByUserid = "delete from  babyShuttle where "
				+ Table.BabyShuttle.userid
				+ " = ? and "
				+ Table.BabyShuttle.messageid + " < ? ;";
		/** 清除blog表全部数据 */
		public static final String blogByid = "delete from  blog ;";
		/** 清除blog表数据,根据id删除 */
		public static final String blogByMessageID = "delete from  blog where "
				+ Table.Blog.messageid + " = ? and " + Table.Blog.type
				+ "= ? ;";
		/** 清除comment表数据,根据id删除 */
		public static final String commentByMessageID = "delete  from comments where "
				+ Table.Comment.blog_id
				+ " = ? and "
				+ Table.Comment.type
				+ "= ? ; ";
		/** 清除images表数据,根据id删除 */
		public static final String imagesByMessageID = "delete from  images  where "
				+ Table.Images.messageid + " = ? " + " and "
				+ Table.Images.type + "= ? ;";
		/** 清除imagesmini表数据,根据id删除 */
		public static final String miniatureByMessageID = "delete from  imagesmini  where "
				+ Table.ImagesThumb.messageid + " = ? " + " and "
				+ Table.ImagesThumb.type + "= ? ;";
		/** 清除addressBook表数据 */
		public static final String AddressBook = "delete from  addressBook ;";
	}
	
}
