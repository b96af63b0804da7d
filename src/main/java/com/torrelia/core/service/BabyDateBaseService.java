/*
 * Caches raw JSON strings per request in one SQLite table, keyed by five entity fields. select
 * reads the json column for a key, add replaces whatever is stored under that key, and delete
 * empties the whole table. Each call opens its own database from the shared helper and closes it
 * before returning. Failures are logged and turned into null or false rather than thrown.
 */
package com.torrelia.core.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrelia.core.db.DatabaseHelper;
import com.torrelia.core.db.Table;
import com.torrelia.core.entity.BabyDateBaseEntity;
import com.torrelia.core.utils.EUtils;

/**
 * 宝贝社区接口数据的本地缓存（表 Baby），以接口名、角色、messageid、sizetype、type 为键
 */
public class BabyDateBaseService {
	private static final String tag = "BabyDateBaseService";
	/**
	 * The five placeholders are bound in the order that key() returns, so both must list the
	 * fields in the same order.
	 */
	private static final String KEY = Table.baby.interfacename + " = ? and " + Table.baby.roletype + " = ? and "
			+ Table.baby.messageid + " = ? and " + Table.baby.sizetype + " = ? and " + Table.baby.type + " = ?";
	private DatabaseHelper helper = null;

	public BabyDateBaseService(Context context) {
		helper = new DatabaseHelper(context, context.getPackageName());
	}

	private String[] key(BabyDateBaseEntity entity) {
		return new String[] { entity.getInterfacename(), entity.getRoletype(), entity.getMessageid(),
				entity.getSizetype(), entity.getType() };
	}

	/**
	 * 查询缓存的 json，没有时返回 null
	 */
	public String select(BabyDateBaseEntity entity) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.query(Table.baby.tableName, new String[] { Table.baby.json }, KEY, key(entity), null, null, null);
			// Only the first matching row is read, and add keeps one row per key by deleting
			// before inserting.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			Log.e(tag, EUtils.printStackTrace(e));
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 保存缓存，替换同一键下的旧数据
	 */
	public boolean add(BabyDateBaseEntity entity) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// Delete and insert run in one transaction, so if the insert throws, endTransaction
			// rolls back and the old row survives.
			db.delete(Table.baby.tableName, KEY, key(entity));
			db.execSQL("insert into " + Table.baby.tableName + " (" + Table.baby.interfacename + ", "
					+ Table.baby.roletype + ", " + Table.baby.messageid + ", " + Table.baby.sizetype + ", "
					+ Table.baby.type + ", " + Table.baby.json + ") values (?, ?, ?, ?, ?, ?)",
					new Object[] { entity.getInterfacename(), entity.getRoletype(), entity.getMessageid(),
							entity.getSizetype(), entity.getType(), entity.getJson() });
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(tag, EUtils.printStackTrace(e));
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 清空全部缓存
	 */
	public void delete() {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// With null selection and arguments, every cached row is removed regardless of key.
			db.delete(Table.baby.tableName, null, null);
			db.close();
		} catch (Exception e) {
			Log.e(tag, EUtils.printStackTrace(e));
		}
	}
}
