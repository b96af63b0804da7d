/*
 * Fetches a child's pick-up and drop-off records from the server and keeps a local SQLite copy in
 * the BabyShuttle table. loadNewAttendances calls the remote action, turns the attendance array
 * into BabyShuttle objects and, on success, writes them to the database. queryAttendances reads
 * that cached copy back newest first, with optional paging. Both methods open the database through
 * the one DatabaseHelper built in the constructor and close it before returning, so nothing beyond
 * construction is needed before calling them.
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
import com.torrelia.core.entity.BabyShuttle;
import com.torrelia.core.result.ResultBabyShuttle;
import com.torrelia.core.type.QueryType;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.EUtils;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.SqlBuilder;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * 宝贝接送信息
 */
public class BabyShuttleService {
	private static final String tag = "BabyShuttleService";
	private DatabaseHelper helper = null;

	public BabyShuttleService(Context context) {
		helper = new DatabaseHelper(context, context.getPackageName());
	}

	/**
	 * 获取小宝贝的接送信息
	 * @param userid
	 * @param imei
	 * @param messageid
	 * @param sizeType
	 * @return
	 */
	public ResultBabyShuttle loadNewAttendances(String userid, String imei,Integer messageid, QueryType sizeType) {
		
		// A null or negative id is sent as 0.
		messageid = messageid == null || messageid < 0 ? 0 :messageid;

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("imei", imei);
		
		params.put("messageid", String.valueOf(messageid));
		// sizeType must not be null; its ecode is sent as the sizetype parameter.
		params.put("sizetype", String.valueOf(sizeType.ecode));

		JsonObject json = CustomerHttpClient.execute(params, "attendanceJpushApp.action");
		ResultBabyShuttle result = new ResultBabyShuttle();
		result.isSuccess = GUtils.getIsSuccess(json);
		result.describe = GUtils.getString(json, "describe");
		result.status = GUtils.getString(json, "status");
		JsonArray attendances = GUtils.getAsJsonArray(json, "attendance");
		BabyShuttle attendance;
		// Records are parsed only when the server reports success and sends an attendance array;
		// otherwise result.attendance is not assigned here.
		if (result.isSuccess && attendances != null) {
			Vector<BabyShuttle> babyShuttles = new Vector<BabyShuttle>();
			JsonObject obj;
			for (int i = 0; i < attendances.size(); i++) {
				attendance=new BabyShuttle();
				obj = attendances.get(i).getAsJsonObject();
				attendance.date = GUtils.getString(obj,"date");
				attendance.image = GUtils.getString(obj,"image");
				attendance.messageid = GUtils.getInt(obj,"messageid",null);
				attendance.text = GUtils.getString(obj,"text");
				attendance.type = GUtils.getString(obj,"type");
				babyShuttles.add(attendance);
			}
			result.attendance = babyShuttles;
		}
		
		// Delete and insert run in one transaction, so ids already cached for this user are
		// replaced rather than duplicated; if anything throws, the transaction ends without being
		// marked successful and the delete is rolled back.
		if (result.isSuccess && result.attendance != null && result.attendance.size() > 0) {
			SQLiteDatabase db = null;
			try {
				db= helper.getWritableDatabase();
				db.beginTransaction();
				// 删除数据
				Vector<String> vtValue = new Vector<String>();
				vtValue.add(userid);
				StringBuffer sb = null;
				sb = new StringBuffer(
						"delete from  babyShuttle where userid = ? and messageid in (");
				// One placeholder per record: for three records the SQL ends in "in (?,?,?)" and
				// the bind values are userid followed by the three ids.
				for (int i = 0; i < result.attendance.size(); i++) {
					sb.append("?");
					vtValue.add(String.valueOf(result.attendance.get(i).messageid));
					if (i < result.attendance.size() - 1) {
						sb.append(",");
					}
				}
				sb.append(" );");
				db.execSQL(sb.toString(), vtValue.toArray());
				long rownum = 0;
				ContentValues values = null;
				// 插入数据
				for (BabyShuttle baby : result.attendance) {
					values = new ContentValues();
					values.clear();
					values.put("userid", userid);
					values.put("date", baby.date);
					values.put("image", baby.image);
					values.put("messageid", baby.messageid);
					values.put("text", baby.text);
					values.put("type", baby.type);
					rownum = db.insert("BabyShuttle", null, values);
					// A failed insert is only logged; the transaction is still committed with the
					// other rows.
					if (rownum == -1) {
						Log.d(tag, "宝贝接送信息插入数据库错误："+ rownum);
					}
					Log.d(tag, String.valueOf(rownum));
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(tag, EUtils.printStackTrace(e));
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
	 * 获取宝贝接送信息
	 * @param userid
	 * @param messageid
	 * @param isLimit
	 * @return
	 */
	public Vector<BabyShuttle> queryAttendances(String userid,Integer messageid, boolean isLimit) {

		SqlBuilder builder = SqlBuilder.createQuery("BabyShuttle");
		builder.addWhere("userid", userid);

		// messageid acts as a paging cursor: only rows with a smaller id, the older ones under the
		// descending order, are returned.
		if (messageid != null) {
			builder.addWhere("messageid", String.valueOf(messageid),"<");
		}

		builder.addOrderBy("messageid", SqlBuilder.Order.desc);

		SQLiteDatabase db = null;
		Cursor cursor = null;
		Vector<BabyShuttle> babys = new Vector<BabyShuttle>();
		try {
			db = helper.getReadableDatabase();
			// 获取记录集
			String sql = builder.getSql();
			if (isLimit) {
				// Offset 0, count 10: at most the ten newest matching rows.
				sql += " limit 0,10 ";
			}
			cursor = db.rawQuery(sql, builder.getParams());
			BabyShuttle baby;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					baby=new BabyShuttle();					
					baby.image = cursor.getString(cursor
							.getColumnIndex("image"));
					baby.date = cursor.getString(cursor.getColumnIndex("date"));
					baby.messageid = cursor.getInt(cursor.getColumnIndex("messageid"));
					baby.text = cursor.getString(cursor.getColumnIndex("text"));
					baby.type = cursor.getString(cursor.getColumnIndex("type"));
					babys.add(baby);
				}
			}

		} catch (Exception e) {
			// Errors are logged and the rows read so far are returned, so the result is never
			// null.
			Log.e(tag, EUtils.printStackTrace(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return babys;
	}
}
