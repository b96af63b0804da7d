/*
 * Talks to the blog endpoints through CustomerHttpClient and mirrors successful list replies into
 * SQLite. queryClassBlog and queryFoodBlogs only build ordered parameter maps and call queryBlogs,
 * which parses the reply into a ResultBlog and, on success, hands the blogs to saveBlogs. The read
 * methods later rebuild a Blog and its file lists from the local tables, keyed by messageid and
 * the BlogType code. Every method opens and closes its own database handle from one shared
 * DatabaseHelper.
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
import com.torrelia.core.db.Table;
import com.torrelia.core.entity.Blog;
import com.torrelia.core.result.Result;
import com.torrelia.core.result.ResultBlog;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.type.QueryType;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.EUtils;
import com.torrelia.core.utils.GUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Blog lists, publishing and deleting on the server. A list query also stores its blogs and their
 * files in the local "blog", "images" and "imagesmini" tables, which the details screen reads.
 */
public class BlogService {
	private static final String tag = "BlogService";

	private DatabaseHelper helper = null;

	public BlogService(Context context) {
		helper = new DatabaseHelper(context, context.getPackageName());
	}

	/**
	 * 发布博客的接口，文字和文件都发到这里
	 */
	public static String getPublishUrl(String blogType) {
		// Any type string other than FoodBlog, including null, maps to the class endpoint, because
		// BlogType.format falls back to ClassBlog.
		return BlogType.format(blogType) == BlogType.FoodBlog ? "publishFoodApp.action" : "publishClassBlogApp.action";
	}

	// ====班级博客列表====
	public ResultBlog queryClassBlog(Integer messageid, QueryType type, String userid, String imei, String findtype,
			String parameter, String order) {
		// LinkedHashMap keeps insertion order, so parameters reach the request in the order
		// written here; sizetype carries the QueryType code, 1 for newer and 0 for older.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", String.valueOf(messageid));
		params.put("sizetype", String.valueOf(type.ecode));
		params.put("userid", userid);
		params.put("imei", imei);
		params.put("findtype", findtype);
		params.put("parameter", parameter);
		params.put("order", order);
		return queryBlogs(params, "classBlogApp.action", BlogType.ClassBlog, userid);
	}

	// ====美食博客列表====
	public ResultBlog queryFoodBlogs(Integer messageid, QueryType type, String userid, String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", String.valueOf(messageid));
		params.put("sizetype", String.valueOf(type.ecode));
		params.put("userid", userid);
		params.put("imei", imei);
		return queryBlogs(params, "foodApp.action", BlogType.FoodBlog, userid);
	}

	private ResultBlog queryBlogs(LinkedHashMap<String, String> params, String url, BlogType blogType, String userid) {
		JsonObject jsonObject = CustomerHttpClient.execute(params, url);
		ResultBlog result = new ResultBlog();
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");
		// Success needs both the isSuccess flag and status "1". A reply with isSuccess true and
		// status "0" counts as a failure: its blogs are still parsed and returned, but not saved.
		result.isSuccess = GUtils.getIsSuccess(jsonObject) && "1".equals(result.status);
		result.type = GUtils.getString(jsonObject, "type", "0");
		JsonArray jsonArray = GUtils.getAsJsonArray(jsonObject, "info");
		// A missing or non-array info leaves the list empty instead of failing.
		for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
			JsonObject obj = jsonArray.get(i).getAsJsonObject();
			Blog blog = new Blog();
			blog.messageid = GUtils.getInt(obj, "messageid");
			blog.icon = GUtils.getString(obj, "icon");
			blog.name = GUtils.getString(obj, "name");
			blog.tel = GUtils.getString(obj, "tel");
			blog.date = GUtils.getString(obj, "date");
			blog.classname = GUtils.getString(obj, "classname");
			blog.text = GUtils.getString(obj, "text");
			blog.zan = GUtils.getInt(obj, "zan");
			// praise arrives as text, and only the exact string "1" sets isPraise.
			blog.isPraise = "1".equals(GUtils.getString(obj, "praise"));
			blog.isdelete = GUtils.getString(obj, "isdelete");
			JsonArray files = GUtils.getAsJsonArray(obj, "images");
			// thumbs and images are sized together and filled from the same entry, so index j of
			// one pairs with index j of the other; a blog with no files gets two empty arrays.
			int size = files == null ? 0 : files.size();
			blog.thumbs = new String[size];
			blog.images = new String[size];
			for (int j = 0; j < size; j++) {
				JsonObject file = files.get(j).getAsJsonObject();
				blog.thumbs[j] = GUtils.getString(file, "thumb");
				blog.images[j] = GUtils.getString(file, "url");
			}
			result.blogs.add(blog);
		}
		// Only a successful reply reaches the local store, so a failed refresh leaves earlier
		// stored blogs untouched.
		if (result.isSuccess) {
			saveBlogs(result.blogs, blogType, userid);
		}
		return result;
	}

	/**
	 * 保存到本地，同一博客的旧数据被替换
	 */
	private void saveBlogs(List<Blog> blogs, BlogType blogType, String userid) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// One transaction covers every blog in the list. Any exception rolls back all of them
			// and is only logged, so the returned ResultBlog still reports success.
			db.beginTransaction();
			for (Blog blog : blogs) {
				ContentValues values = new ContentValues();
				values.put(Table.Blog.messageid, blog.messageid);
				values.put(Table.Blog.icon, blog.icon);
				values.put(Table.Blog.name, blog.name);
				values.put(Table.Blog.classname, blog.classname);
				values.put(Table.Blog.date, blog.date);
				values.put(Table.Blog.text, blog.text);
				values.put(Table.Blog.zan, blog.zan);
				values.put(Table.Blog.userid, userid);
				values.put(Table.Blog.type, blogType.ecode);
				values.put(Table.Blog.praise, blog.isPraise ? 1 : 0);
				values.put(Table.Blog.delete, blog.isdelete);
				// CONFLICT_REPLACE swaps out a row that clashes with the table's constraints
				// instead of failing. tel is not stored, so blogs read back locally have no tel.
				db.insertWithOnConflict(Table.Blog.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				String[] where = { String.valueOf(blog.messageid), blogType.ecode };
				// Removing the old file rows before reinserting keeps a blog's files equal to the
				// latest reply, rather than a union with older ones.
				db.delete(Table.Images.tableName, Table.Images.messageid + " = ? and " + Table.Images.type + " = ?",
						where);
				db.delete(Table.ImagesThumb.tableName, Table.ImagesThumb.messageid + " = ? and "
						+ Table.ImagesThumb.type + " = ?", where);
				// Files are written in list order, which queryFiles restores by sorting on rowid.
				for (int i = 0; i < blog.images.length; i++) {
					saveFile(db, Table.Images.tableName, blog.messageid, blogType, blog.images[i]);
					saveFile(db, Table.ImagesThumb.tableName, blog.messageid, blogType, blog.thumbs[i]);
				}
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

	/**
	 * The Images column names are used for both file tables, so the thumbnail table must share
	 * them. CONFLICT_IGNORE drops a clashing row rather than aborting the surrounding transaction.
	 */
	private void saveFile(SQLiteDatabase db, String table, Integer messageid, BlogType blogType, String url) {
		ContentValues values = new ContentValues();
		values.put(Table.Images.messageid, messageid);
		values.put(Table.Images.type, blogType.ecode);
		values.put(Table.Images.url, url);
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 本地保存的博客，没有时为null
	 */
	public Blog queryBlogByMessageid(Integer messageid, BlogType blogType) {
		// Returns null when no row matches. The file arrays and tel are not filled here; callers
		// get files from queryImagesThumbByBlog and queryImagesByBlog.
		SQLiteDatabase db = helper.getReadableDatabase();
		Blog blog = null;
		Cursor cursor = db.query(Table.Blog.tableName, null, Table.Blog.messageid + " = ? and " + Table.Blog.type
				+ " = ?", new String[] { String.valueOf(messageid), blogType.ecode }, null, null, null);
		if (cursor.moveToFirst()) {
			blog = new Blog();
			blog.messageid = messageid;
			blog.icon = cursor.getString(cursor.getColumnIndex(Table.Blog.icon));
			blog.name = cursor.getString(cursor.getColumnIndex(Table.Blog.name));
			blog.classname = cursor.getString(cursor.getColumnIndex(Table.Blog.classname));
			blog.date = cursor.getString(cursor.getColumnIndex(Table.Blog.date));
			blog.text = cursor.getString(cursor.getColumnIndex(Table.Blog.text));
			blog.zan = cursor.getInt(cursor.getColumnIndex(Table.Blog.zan));
			blog.isPraise = cursor.getInt(cursor.getColumnIndex(Table.Blog.praise)) == 1;
			blog.isdelete = cursor.getString(cursor.getColumnIndex(Table.Blog.delete));
		}
		cursor.close();
		db.close();
		return blog;
	}

	/**
	 * 本地保存的博客缩略图
	 */
	public String[] queryImagesThumbByBlog(Integer messageid, BlogType blogType) {
		return queryFiles(Table.ImagesThumb.tableName, messageid, blogType);
	}

	/**
	 * 本地保存的博客原图（或视频、语音）
	 */
	public String[] queryImagesByBlog(Integer messageid, BlogType blogType) {
		return queryFiles(Table.Images.tableName, messageid, blogType);
	}

	private String[] queryFiles(String table, Integer messageid, BlogType blogType) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> urls = new ArrayList<String>();
		Cursor cursor = db.query(table, new String[] { Table.Images.url }, Table.Images.messageid + " = ? and "
				+ Table.Images.type + " = ?", new String[] { String.valueOf(messageid), blogType.ecode }, null, null,
				"rowid");
		// Rows come back in rowid order, so thumbnails and images saved together line up by index;
		// no match gives an empty array, never null.
		while (cursor.moveToNext()) {
			urls.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return urls.toArray(new String[urls.size()]);
	}

	/**
	 * 删除博客或评论：type "1" 班级博客，"2" 美食博客，"1.1"、"2.1" 为它们的评论，id 为博客或评论的ID
	 */
	public Result delete(String userid, String imei, String type, String id) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("imei", imei);
		params.put("type", type);
		// The blog or comment id goes out under the messageid key.
		params.put("messageid", id);
		JsonObject jsonObject = CustomerHttpClient.execute(params, "deleteBlogApp.action");
		Result result = new Result();
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");
		result.isSuccess = GUtils.getIsSuccess(jsonObject) && "1".equals(result.status);
		// content is copied so callers can check the server's outcome value in addition to
		// isSuccess.
		result.content = GUtils.getString(jsonObject, "content");
		return result;
	}

	/**
	 * 按电话号码发学校通知：tels 为逗号分隔的号码，receivetype 为接收人的角色（2 家长），type 为 0（逐个发送）
	 */
	public Result releaseSchoolNotice(String userid, String imei, String text, String tels, String receivetype,
			String type) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("imei", imei);
		params.put("text", text);
		params.put("tels", tels);
		params.put("receivetype", receivetype);
		params.put("type", type);
		// Only describe, status and the combined success flag are read from this reply, so content
		// stays null.
		JsonObject jsonObject = CustomerHttpClient.execute(params, "releaseSchoolNoticeApp.action");
		Result result = new Result();
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");
		result.isSuccess = GUtils.getIsSuccess(jsonObject) && "1".equals(result.status);
		return result;
	}
}
