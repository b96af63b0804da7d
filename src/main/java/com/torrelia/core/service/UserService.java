/*
 * Sends account requests to the server and keeps a local SQLite cache of the logged-in user and
 * that user's address book. Each network method puts its arguments in an ordered map, posts it to
 * a named action through CustomerHttpClient, and copies the common isSuccess, describe and status
 * fields, plus any payload, from the JSON reply. A successful login with status "1" replaces the
 * whole cache in one transaction. The icon update and the two query methods then work on that
 * cache by userid, and each opens a database from the shared helper and closes it in finally.
 */
package com.torrelia.core.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.db.DatabaseHelper;
import com.torrelia.core.entity.AddressBook;
import com.torrelia.core.entity.LoginQuery;
import com.torrelia.core.result.Result;
import com.torrelia.core.result.ResultLoginQuery;
import com.torrelia.core.result.ResultUser;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.EUtils;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.SqlBuilder;
import com.torrelia.core.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Vector;

public class UserService {
	/**
	 * Log tag for the exceptions caught in the database methods.
	 */
	private static final String tag = "UserService";

	/**
	 * One helper per UserService; every database method opens its own connection from it.
	 */
	private DatabaseHelper helper = null;

	public UserService(Context context) {
		helper = new DatabaseHelper(context, context.getPackageName());
	}

	/**
	 * Fetches the records linked to an account. info is set only when the call succeeds and the
	 * "info" array has at least one element; otherwise it keeps ResultLoginQuery's default.
	 */
	public ResultLoginQuery loginQuery(String userid, String pwd, String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("pwd", pwd);
		params.put("imei", imei);
		JsonObject json = CustomerHttpClient.execute(params,
				"loginqueryObjectApp.action");
		ResultLoginQuery result = new ResultLoginQuery();
		result.isSuccess = GUtils.getIsSuccess(json);
		result.describe = GUtils.getString(json, "describe");
		result.status = GUtils.getString(json, "status");
		JsonArray array = GUtils.getAsJsonArray(json, "info");
		if (result.isSuccess && array != null && array.size() > 0) {
			Vector<LoginQuery> info = new Vector<LoginQuery>();
			for (int i = 0; i < array.size(); i++) {
				// Gson's getAsJsonObject throws if an element is not an object, and nothing here
				// catches it.
				JsonObject jb = array.get(i).getAsJsonObject();
				LoginQuery query = new LoginQuery();
				query.businessid = GUtils.getString(jb, "businessid");
				query.classname = GUtils.getString(jb, "classname");
				query.gradename = GUtils.getString(jb, "gradename");
				query.schoolname = GUtils.getString(jb, "schoolname");
				query.studentname = GUtils.getString(jb, "studentname");
				info.add(query);
			}
			result.info = info;
		}

		return result;
	}

	/**
	 * Logs in, copies the profile fields and contacts from the response, then rewrites the local
	 * cache on success.
	 */
	public ResultUser login(String userid, String pwd, String imei,
			String version, String mobilemodel) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("pwd", pwd);
		params.put("imei", imei);
		// Fixed platform value; version and mobilemodel come from the caller.
		params.put("system", "android");
		params.put("version", version); // 版本号
		params.put("mobilemodel", mobilemodel);
		JsonObject json = CustomerHttpClient.execute(params,
				"loginUserApp.action");
		ResultUser result = new ResultUser();
		result.isSuccess = GUtils.getIsSuccess(json);
		result.describe = GUtils.getString(json, "describe");
		result.status = GUtils.getString(json, "status");
		result.mobile = GUtils.getString(json, "mobile");
		result.icon = GUtils.getString(json, "icon");
		result.name = GUtils.getString(json, "name");
		result.schoolname = GUtils.getString(json, "schoolname");
		result.gradename = GUtils.getString(json, "gradename");
		result.classname = GUtils.getString(json, "classname");
		result.khusertel = GUtils.getString(json, "khusertel");
		result.roletype = GUtils.getString(json, "roletype");
		JsonArray addressbook = GUtils.getAsJsonArray(json, "addressbook");
		// Unlike loginQuery, an empty array here still yields an empty, non-null vector.
		if (result.isSuccess && addressbook != null) {
			Vector<AddressBook> addressBooks = new Vector<AddressBook>();
			for (int i = 0; i < addressbook.size(); i++) {
				JsonObject jb = addressbook.get(i).getAsJsonObject();
				AddressBook addressBook = new AddressBook();
				addressBook.mobile = GUtils.getString(jb, "mobile");
				addressBook.head = GUtils.getString(jb, "head");
				addressBook.name = GUtils.getString(jb, "name");
				addressBook.className = GUtils.getString(jb, "className");
				addressBooks.add(addressBook);
			}
			result.addressbook = addressBooks;
		}
		// The local cache is replaced only after a successful login: status "1", not a refusal.
		if (result.isSuccess && "1".equals(result.status)) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// The deletes and inserts share one transaction. endTransaction in finally commits
				// them only if setTransactionSuccessful was reached; otherwise the old rows stay.
				db.beginTransaction();
				// Clears every row, not just the rows for this userid, so the cache holds one user
				// and that user's contacts.
				db.execSQL("delete from  addressBook ;");
				db.execSQL("delete from  User ;");

				// One ContentValues is reused: it is filled for the user row, then cleared and
				// refilled for each contact.
				ContentValues values = new ContentValues();

				values.put("userid", userid);
				values.put("mobile", result.mobile);
				values.put("icon", result.icon);
				values.put("name", result.name);
				values.put("schoolname", result.schoolname);
				values.put("gradename", result.gradename);
				values.put("classname", result.classname);
				values.put("khusertel", result.khusertel);
				values.put("roletype", result.roletype);
				// SQLiteDatabase.insert returns -1 on error, so any non-negative row id counts as
				// written.
				long flag = db.insert("user", null, values);
				if (flag > -1) {
					if (result.addressbook != null) {
						for (AddressBook adbook : result.addressbook) {
							values.clear();
							values.put("userid", userid);
							values.put("mobile", adbook.mobile);
							values.put("head", adbook.head);
							values.put("name", adbook.name);
							// The className column takes the logged-in user's classname from the
							// response.
							values.put("className", result.classname);
							// A failed contact insert returns at once; finally still ends the
							// transaction without success and closes the database.
							if (db.insert("addressBook", null, values) == -1) {
								result.isSuccess = false;
								result.describe = "写入本地数据库失败，请联系客服";
								// 不提交事务，写入的数据回滚
								return result;
							}
						}
					}
					db.setTransactionSuccessful();
				} else {
					result.isSuccess = false;
					result.describe = "写入本地数据库失败，请联系客服";
				}
			} catch (Exception e) {
				// Any exception, including one from opening the database, turns a server success
				// into a local write failure with the same message.
				Log.e(tag, EUtils.printStackTrace(e));
				result.isSuccess = false;
				result.describe = "写入本地数据库失败，请联系客服";
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * Sets the cached icon path for userid. It returns true once the statement runs without an
	 * exception, even when no row matches, and false on any exception.
	 */
	public boolean updateLocalUserIcon(String userid, String iconPath) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			SqlBuilder sqlBuilder = SqlBuilder.createUpdate("user");
			sqlBuilder.addField("icon", iconPath);
			sqlBuilder.addWhere("userid", userid);
			db.beginTransaction();
			db.execSQL(sqlBuilder.getSql(), sqlBuilder.getParams());
			// This must come before the return, because endTransaction in finally commits only
			// when this was called.
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(tag, EUtils.printStackTrace(e));
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return false;
	}

	/**
	 * Reads the first cached row for userid into a ResultUser; userid itself is not copied back.
	 * With no row or on an exception, isSuccess is false and describe is "没有数据".
	 */
	public ResultUser queryLoaclUserinfo(String userid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ResultUser user = new ResultUser();
		try {
			db = helper.getReadableDatabase();
			SqlBuilder sqlBuilder = SqlBuilder.createQuery("user");
			sqlBuilder.addWhere("userid", userid);
			cursor = db.rawQuery(sqlBuilder.getSql(),
					sqlBuilder.getParams());
			// getCount guards an empty result before moveToFirst.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				user.classname = cursor.getString(cursor
						.getColumnIndex("classname"));
				user.gradename = cursor.getString(cursor
						.getColumnIndex("gradename"));
				user.icon = cursor.getString(cursor.getColumnIndex("icon"));
				user.khusertel = cursor
						.getString(cursor.getColumnIndex("khusertel"));
				user.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				user.name = cursor.getString(cursor.getColumnIndex("name"));
				user.roletype = cursor.getString(cursor
						.getColumnIndex("roletype"));
				user.schoolname = cursor.getString(cursor
						.getColumnIndex("schoolname"));
				user.isSuccess = true;
			}else{
				user.isSuccess = false;
				user.describe = "没有数据";
			}
		} catch (Exception e) {
			user.isSuccess = false;
			user.describe = "没有数据";
			Log.e(tag, EUtils.printStackTrace(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return user;
	}

	/**
	 * Returns the cached contacts of userid, optionally filtered by name. The vector is never null
	 * and is empty when nothing matches or when an error is logged.
	 */
	public Vector<AddressBook> queryAddressBooks(String userid, String keywords) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Vector<AddressBook> addressBooks = new Vector<AddressBook>();
		try {
			db = helper.getReadableDatabase();
			SqlBuilder sqlBuilder = SqlBuilder.createQuery("addressBook");
			sqlBuilder.addWhere("userid", userid);
			if (StringUtils.isNotBlank(keywords)) {
				// Blank keywords add no name filter; otherwise they are wrapped in % on both sides
				// as a like pattern, so "an" would match any name containing it.
				sqlBuilder.addWhere("name", "%" + keywords + "%", "like");
			}
			cursor = db.rawQuery(sqlBuilder.getSql(),
					sqlBuilder.getParams());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					AddressBook addressBook = new AddressBook();
					addressBook.head = cursor.getString(cursor
							.getColumnIndex("head"));
					addressBook.mobile = cursor.getString(cursor
							.getColumnIndex("mobile"));
					addressBook.name = cursor.getString(cursor
							.getColumnIndex("name"));
					addressBook.className = cursor.getString(cursor
							.getColumnIndex("className"));
					addressBooks.add(addressBook);
				}
			}
		} catch (Exception e) {
			Log.e(tag, EUtils.printStackTrace(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return addressBooks;
	}

	/**
	 * Sends both passwords to the server and returns only the common fields; the local cache is
	 * not touched.
	 */
	public Result updatePwd(String userid, String imei, String newpwd,
			String oldpwd) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("imei", imei);
		params.put("newpwd", newpwd);
		params.put("oldpwd", oldpwd);
		JsonObject json = CustomerHttpClient.execute(params,
				"savePasswordApp.action");
		Result result = new Result();
		result.isSuccess = GUtils.getIsSuccess(json);
		result.describe = GUtils.getString(json, "describe");
		result.status = GUtils.getString(json, "status");
		return result;
	}

	/**
	 * Sends userid, imei and studentname to the reset action and returns only the common fields;
	 * nothing is cached.
	 */
	public Result resetPassword(String userid, String imei, String studentname) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("imei", imei);
		params.put("studentname", studentname);
		JsonObject json = CustomerHttpClient.execute(params,
				"resetPasswordApp.action");
		Result result = new Result();
		result.isSuccess = GUtils.getIsSuccess(json);
		result.describe = GUtils.getString(json, "describe");
		result.status = GUtils.getString(json, "status");
		return result;
	}

}
