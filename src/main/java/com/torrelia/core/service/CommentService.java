/*
 * Sends comment and praise requests for two kinds of blog, class blogs and food blogs, to the
 * server and turns the JSON replies into result objects. Each public method builds an ordered
 * parameter map, posts it to a named action through CustomerHttpClient.execute, and copies
 * describe and status from the reply. Success is reported only when GUtils.getIsSuccess passes and
 * status equals "1". After a successful praise, updateBlogPraise also writes the returned praise
 * count into the local "blog" table, using the database helper created in the constructor.
 */
package com.torrelia.core.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.db.DatabaseHelper;
import com.torrelia.core.entity.BlogComment;
import com.torrelia.core.result.Result;
import com.torrelia.core.result.ResultComment;
import com.torrelia.core.result.ResultPraise;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.EUtils;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.SqlBuilder;

import java.util.LinkedHashMap;
import java.util.Vector;

public class CommentService {
	/**
	 * Log tag used by updateBlogPraise when it logs a caught exception.
	 */
	private static final String tag = "CommentService";

	/**
	 * Named after the application's package; updateBlogPraise opens a writable database from it
	 * and closes it again on every call.
	 */
	private DatabaseHelper helper = null;

	public CommentService(Context context) {
		helper = new DatabaseHelper(context, context.getPackageName());
	}

	// ====班级博客评论查询====
	public ResultComment queryBlogComment(String messageid, String userid,
			String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", messageid);
		params.put("commentid", "0");
		params.put("imei", imei);
		params.put("userid", userid);

		ResultComment result = new ResultComment();
		JsonObject jsonObject = CustomerHttpClient.execute(params,
				"commentClassBlogApp.action");
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");
		// Both conditions must hold: a reply with status "0" is a failure even when
		// GUtils.getIsSuccess passes.
		result.isSuccess = result.isSuccess && "1".equals(result.status);
		// The praise names and counts are read only on success, and only when the key is present
		// and not JSON null; otherwise they keep ResultComment's defaults.
		if (result.isSuccess) {
			if (jsonObject.has("praisenames")
					&& !jsonObject.get("praisenames").isJsonNull()) {
				result.praisenames = jsonObject.get("praisenames").getAsString();
			}
			if (jsonObject.has("commentsnumber")
					&& !jsonObject.get("commentsnumber").isJsonNull()) {
				result.commentsnumber = jsonObject.get("commentsnumber")
						.getAsInt();
			}
			if (jsonObject.has("praisenumber")
					&& !jsonObject.get("praisenumber").isJsonNull()) {
				result.praisenumber = jsonObject.get("praisenumber").getAsInt();
			}
		}

		// The comment list is parsed whenever the key exists, even when isSuccess is false.
		if (jsonObject.has("comments")) {
			JsonArray jsonArray = jsonObject.getAsJsonArray("comments");

			Vector<BlogComment> comments = new Vector<BlogComment>();
			for (int i = 0; i < jsonArray.size(); i++) {
				BlogComment comment = new BlogComment();
				JsonObject obj = jsonArray.get(i).getAsJsonObject();
				comment.date = GUtils.getString(obj, "date");
				comment.icon = GUtils.getString(obj, "icon");
				comment.commentid = GUtils.getInt(obj, "commentid");
				comment.name = GUtils.getString(obj, "name");
				comment.text = GUtils.getString(obj, "text");
				// Integer.valueOf parses the request's messageid again for each comment and throws
				// NumberFormatException if it is not a decimal integer.
				comment.blog_id = Integer.valueOf(messageid);
				comment.userid = userid;
				// Every parsed comment takes the caller's userid and the class-blog type code, not
				// values from the reply.
				comment.type = BlogType.ClassBlog.ecode;
				comments.add(comment);
			}

			result.comments = comments;
			return result;
		} else {
			// Without a "comments" key, result.comments is never assigned.
			return result;
		}
	}

	// ====美食博客评论查询====
	public ResultComment queryFoodComment(String messageid, String userid,
			String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", messageid);
		params.put("commentid", "0");
		params.put("imei", imei);
		params.put("userid", userid);

		JsonObject jsonObject = CustomerHttpClient.execute(params,
				"commentFoodApp.action");

		ResultComment result = new ResultComment();
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");
		result.isSuccess = result.isSuccess && "1".equals(result.status);
		// Unlike queryBlogComment, the counts and names are read whatever the success outcome, and
		// a missing count becomes 0.
		result.praisenumber = GUtils.getInt(jsonObject, "praisenumber",
				Integer.valueOf(0));
		
		result.commentsnumber = GUtils.getInt(jsonObject, "commentsnumber",
				Integer.valueOf(0));

		result.praisenames = GUtils.getString(jsonObject, "praisenames");

		// The null check plays the role of the has() test in queryBlogComment, so a reply without
		// "comments" leaves result.comments unset.
		JsonArray jsonArray = GUtils.getAsJsonArray(jsonObject, "comments");
		if (jsonArray != null) {

			Vector<BlogComment> comments = new Vector<BlogComment>();
			for (int i = 0; i < jsonArray.size(); i++) {
				BlogComment comment = new BlogComment();
				JsonObject obj = jsonArray.get(i).getAsJsonObject();
				comment.date = GUtils.getString(obj, "date");
				comment.icon = GUtils.getString(obj, "icon");
				comment.commentid = GUtils.getInt(obj, "commentid");
				comment.name = GUtils.getString(obj, "name");
				comment.text = GUtils.getString(obj, "text");
				comment.blog_id = Integer.valueOf(messageid);
				comment.userid = userid;
				// Parsing matches queryBlogComment except that each comment is tagged with the
				// food-blog type code.
				comment.type = BlogType.FoodBlog.ecode;
				comments.add(comment);
			}

			result.comments = comments;
			return result;
		} else {
			return result;
		}
	}

	// ====班级博客点赞====
	public ResultPraise blogPraise(Integer messageid, String userid, String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", String.valueOf(messageid));
		// Both praise methods call the same action; type "1" selects the class blog here, and
		// foodPraise sends "2".
		params.put("type", "1");
		params.put("userid", userid);
		params.put("ispraisenames", "2");
		params.put("imei", imei);

		JsonObject jsonObject = CustomerHttpClient.execute(params,
				"pointChanApp.action");

		ResultPraise result = new ResultPraise();
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");
		result.isSuccess = result.isSuccess && "1".equals(result.status);
		result.praisenames = GUtils.getString(jsonObject, "praisenames");
		result.praisenumber = GUtils.getInt(jsonObject, "praisenumber",
				Integer.valueOf(0));

		// The local row changes only after the server confirms. The boolean from updateBlogPraise
		// is ignored, so a local write failure does not change the returned result.
		if (result.isSuccess) {
			updateBlogPraise(userid, messageid, BlogType.ClassBlog,
					result.praisenumber);
		}
		return result;
	}

	// ====美食博客点赞====
	public ResultPraise foodPraise(Integer messageid, String userid, String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", String.valueOf(messageid));
		params.put("type", "2");
		params.put("ispraisenames", "2");
		params.put("imei", imei);
		params.put("userid", userid);

		JsonObject jsonObject = CustomerHttpClient.execute(params,
				"pointChanApp.action");

		ResultPraise result = new ResultPraise();
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");
		result.isSuccess = result.isSuccess && "1".equals(result.status);
		result.praisenames = GUtils.getString(jsonObject, "praisenames");
		result.praisenumber = GUtils.getInt(jsonObject, "praisenumber",
				Integer.valueOf(0));

		if (result.isSuccess) {
			updateBlogPraise(userid, messageid, BlogType.FoodBlog,
					result.praisenumber);
		}
		return result;
	}

	/**
	 * 更新博客点赞
	 */
	private boolean updateBlogPraise(String userid, Integer messageid,
			BlogType blogType, Integer support) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();

			SqlBuilder sqlBuilder = SqlBuilder.createUpdate("blog");
			sqlBuilder.addField("zan", String.valueOf(support));
			sqlBuilder.addField("praise", String.valueOf(1));
			sqlBuilder.addWhere("messageid", String.valueOf(messageid));
			sqlBuilder.addWhere("userid", userid);
			// The type column is compared with the type's ecode, the same code stored on comments
			// by the query methods.
			sqlBuilder.addWhere("type", blogType.ecode);

			db.execSQL(sqlBuilder.getSql(), sqlBuilder.getParams());

			// Marked successful only after execSQL returns, so an exception leaves the transaction
			// unmarked and endTransaction rolls it back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(tag, EUtils.printStackTrace(e));
			return false;
		} finally {
			// db stays null if getWritableDatabase throws, so there is no transaction to end or
			// database to close.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	// ====班级博客评论发布====
	public Result classBlogCommentPublish(String messageid, String content,
			String userid, String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", messageid);
		params.put("text", content);
		params.put("imei", imei);
		params.put("userid", userid);

		JsonObject jsonObject = CustomerHttpClient.execute(params,
				"publishClassBlogCommentApp.action");

		Result result = new Result();
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		// describe and status are read without GUtils, so both keys must be present and hold
		// string-convertible values; otherwise get returns null or getAsString throws.
		result.describe = jsonObject.get("describe").getAsString();
		result.status = jsonObject.get("status").getAsString();

		result.isSuccess = result.isSuccess && "1".equals(result.status);

		return result;
	}

	// ====美食博客评论发布====
	public Result foodBlogCommentPublish(String messageid, String content,
			String userid, String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("messageid", messageid);
		params.put("text", content);
		params.put("imei", imei);
		params.put("userid", userid);

		JsonObject jsonObject = CustomerHttpClient.execute(params,
				"publishFoodCommentApp.action");

		Result result = new Result();
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		// Same reply handling as classBlogCommentPublish; only the action name differs.
		result.describe = jsonObject.get("describe").getAsString();
		result.status = jsonObject.get("status").getAsString();

		result.isSuccess = result.isSuccess && "1".equals(result.status);

		return result;
	}

}
