/*
 * Creates, upgrades and clears the app's local SQLite schema, using the statements in
 * SQL.CreateTable and SQL.DropTable. Every drop is guarded by tableIsExist, which counts matching
 * rows in sqlite_master. Any version change drops every table that exists and rebuilds them all
 * through onCreate, so all cached rows are lost.
 */
package com.torrelia.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torrelia.core.db.SQL.CreateTable;
import com.torrelia.core.db.SQL.DropTable;
import com.torrelia.core.utils.StringUtils;

public class DatabaseHelper extends SQLiteOpenHelper{

	private final static String TAG = "DatabaseHelper";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops and recreates all
	 * nine tables.
	 */
	private final static int version = 27;
	private String dbName = "";
	protected Context context = null;

	public DatabaseHelper(Context context, String name) {
		// super receives name before the ".db" suffix is added below. The suffix therefore changes
		// only dbName, which is used here for logging.
		super(context, name, null, version);
		if (StringUtils.isNotBlank(name)) {
			if (!name.endsWith(".db"))
				name += ".db";
		}
		this.context = context;
		dbName = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "创建数据库:" + dbName);
		// Each log line after an execSQL reports the statement just run. The user table is created
		// before AddressBook, whose foreign key references it.
		db.execSQL(CreateTable.comment);

		Log.d(TAG, "创建Table:" + CreateTable.comment);
		db.execSQL(CreateTable.user);

		Log.d(TAG, "创建Table:" + CreateTable.user);
		db.execSQL(CreateTable.AddressBook);

		Log.d(TAG, "创建Table:" + CreateTable.AddressBook);
		db.execSQL(CreateTable.blog);

		Log.d(TAG, "创建Table:" + CreateTable.blog);
		db.execSQL(CreateTable.images);

		Log.d(TAG, "创建Table:" + CreateTable.images);
		db.execSQL(CreateTable.miniature);

		Log.d(TAG, "创建Table:" + CreateTable.miniature);
		db.execSQL(CreateTable.babyShuttle);

		Log.d(TAG, "创建Table:" + CreateTable.babyShuttle);
		db.execSQL(CreateTable.bookMark);

		Log.d(TAG, "创建Table:" + CreateTable.bookMark);
		db.execSQL(CreateTable.baby);

		Log.d(TAG, "创建Table:" + CreateTable.baby);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop statements have no "if exists", so each one is guarded; dropping a missing
		// table would throw.
		if ((this.tableIsExist(db, Table.User.tableName))) {
			db.execSQL(DropTable.user);
			Log.d(TAG, "删除Table:" + DropTable.user);
		}

		if ((this.tableIsExist(db, Table.Comment.tableName))) {
			db.execSQL(DropTable.comment);
			Log.d(TAG, "删除Table:" + DropTable.comment);
		}
		if ((this.tableIsExist(db, Table.AddressBook.tableName))) {
			db.execSQL(DropTable.AddressBook);
			Log.d(TAG, "删除Table:" + DropTable.AddressBook);
		}
		if ((this.tableIsExist(db, Table.Blog.tableName))) {
			db.execSQL(DropTable.blog);
			Log.d(TAG, "删除Table:" + DropTable.blog);
		}
		if ((this.tableIsExist(db, Table.Images.tableName))) {
			db.execSQL(DropTable.images);
			Log.d(TAG, "删除Table:" + DropTable.images);
		}
		if ((this.tableIsExist(db, Table.ImagesThumb.tableName))) {
			db.execSQL(DropTable.miniature);
			Log.d(TAG, "删除Table:" + DropTable.miniature);
		}
		if ((this.tableIsExist(db, Table.BabyShuttle.tableName))) {
			db.execSQL(DropTable.babyShuttle);
			Log.d(TAG, "删除Table:" + DropTable.babyShuttle);
		}
		if ((this.tableIsExist(db, Table.bookMark.tableName))) {
			db.execSQL(DropTable.bookMark);
			Log.d(TAG, "删除Table:" + DropTable.bookMark);
		}
		if ((this.tableIsExist(db, Table.baby.tableName))) {
			db.execSQL(DropTable.baby);
			Log.d(TAG, "删除Table:" + DropTable.baby);
		}
		// Rebuilds the whole schema empty once every table that existed has been dropped.
		onCreate(db);
	}
	/**
	 * Drops seven tables, leaving BookMark and Baby in place. It does not call onCreate, so the
	 * dropped tables stay absent when it returns.
	 */
	public void clearData(SQLiteDatabase db) {
		if ((this.tableIsExist(db, Table.User.tableName))) {
			db.execSQL(DropTable.user);
			Log.d(TAG, "删除Table:" + DropTable.user);
		}
		if ((this.tableIsExist(db, Table.Comment.tableName))) {
			db.execSQL(DropTable.comment);
			Log.d(TAG, "删除Table:" + DropTable.comment);
		}

		if ((this.tableIsExist(db, Table.AddressBook.tableName))) {
			db.execSQL(DropTable.AddressBook);
			Log.d(TAG, "删除Table:" + DropTable.AddressBook);
		}

		if ((this.tableIsExist(db, Table.Blog.tableName))) {
			db.execSQL(DropTable.blog);
			Log.d(TAG, "删除Table:" + DropTable.blog);
		}

		if ((this.tableIsExist(db, Table.Images.tableName))) {
			db.execSQL(DropTable.images);
			Log.d(TAG, "删除Table:" + DropTable.images);
		}

		if ((this.tableIsExist(db, Table.ImagesThumb.tableName))) {
			db.execSQL(DropTable.miniature);
			Log.d(TAG, "删除Table:" + DropTable.miniature);
		}

		if ((this.tableIsExist(db, Table.BabyShuttle.tableName))) {
			db.execSQL(DropTable.babyShuttle);
			Log.d(TAG, "删除Table:" + DropTable.babyShuttle);
		}
	}
	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return 表存在时为true
	 */
	public boolean tableIsExist(SQLiteDatabase db, String tabName) {
		// A null name returns false without running a query.
		boolean result = false;
		if (tabName == null) {
			return result;
		}
		Cursor cursor = null;
		try {
			// count(1) always yields one row, so c is 0 or 1 for an exact name. Any exception is
			// swallowed and leaves result false.
			String sql = " select count(1) as c from   sqlite_master  where type = 'table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tabName });
			if (cursor.moveToNext()) {
				int c = cursor.getInt(0);
				if (c > 0) {
					// 存在
					result = true;
				}
			}
		} catch (Exception ex) {

		} finally {
			// The cursor is closed even when rawQuery or getInt throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 对表做重建
	 * 
	 * @param tableName
	 * @param db
	 * @return 重建后表存在时为true
	 */
	public boolean reCreateTable(String tableName, SQLiteDatabase db) {
		// Only the blog table has statements here; any other table, or one that does not exist
		// beforehand, returns false without changing anything.
		boolean result = false;
		if (tableIsExist(db, tableName)) {
			// 表存在
			String dropSql = "";
			String createSql = "";
			if (tableName.equals(Table.Blog.tableName)) {
				dropSql = DropTable.blog;
				createSql = CreateTable.blog;
			} else {
				return result;
			}
			db.execSQL(dropSql);
			db.execSQL(createSql);
			// The second existence check confirms that the create statement actually produced the
			// table.
			if (tableIsExist(db, tableName)) {
				result = true;
			}
		}

		return result;
	}
}
