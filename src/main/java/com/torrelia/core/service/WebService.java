/*
 * Runs one network request for a page and reports the outcome through a three-method callback.
 * startTask checks connectivity, then looks up a locally cached response keyed by the request URL,
 * a fixed role type and the messageid, sizetype and type parameters. A cached entry is parsed only
 * for the product-list URL, and when found it goes straight to the callback unless the request is
 * marked as a refresh. Otherwise NetTask sends the parameter map on a background thread, then on
 * the UI thread closes the dialog and refresh view, reports success or failure, and caches fresh
 * product-list results.
 */
package com.torrelia.core.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.activity.Base;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.entity.BabyDateBaseEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.L;
import com.torrelia.core.utils.PropertiesUtil;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.view.PullToRefreshView;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	/**
	 * 用于处理请求之后的数据返回
	 */
	public CallBack callBack;
	/**
	 * 用于处理网络请求中的刷新操作
	 */
	private PullToRefreshView pullToRefreshView;
	/**
	 * 对网络请求时的字符串数据进行封装
	 */
	public NetRequest request;
	private L logger;
	/**
	 * 页面基础对象
	 */
	public Base base;
	public Context context;
	/**
	 * Static, so it is shared by every instance and reassigned on each getParams call.
	 */
	protected static PropertiesUtil pro = null;
	/**
	 * 默认请求等待数据提示信息
	 */
	public String DialogMessage = "正在加载数据！";

	/**
	 * The Base built from the activity shows and hides the loading dialog, and the service reads
	 * and writes the local cache.
	 */
	public WebService(Activity context, NetRequest request, CallBack callBack) {

		this.context = context;
		this.callBack = callBack;
		this.logger = new L("WebService");
		this.base = new Base(context);
		this.sevice = new BabyDateBaseService(context);
		this.request = request;
	}

	public PullToRefreshView getPullToRefreshView() {
		return pullToRefreshView;
	}

	public void setPullToRefreshView(PullToRefreshView pullToRefreshView) {
		this.pullToRefreshView = pullToRefreshView;
	}

	public String getDialogMessage() {
		return DialogMessage;
	}

	public void setDialogMessage(String dialogMessage) {
		this.DialogMessage = dialogMessage;
	}

	/**
	 * 开始网络请求
	 */
	public void startTask() {
		// With no network the pull-to-refresh view is completed and failure gets the message, as it
		// gets a network error's.
		if (!Utils.isNetworkConnected(context)) {
			if (pullToRefreshView != null) {
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}
			callBack.failure("暂无网络，请检查网络是否正常！");
		} else {

			NetTask task = new NetTask();
			// 是否存在于数据库中的本地缓存数据
			JsonObject json = getJsonObjectFromDatabase();
			JSONObject json2 = getJSONObjectFromDatabase();
			logger.i("json--->" + json);
			logger.i("json2--->" + json2);
			// The && binds tighter than the ||, so the network is used when neither cache read
			// found data or when a refresh is forced. For any URL other than the product list,
			// both reads return null, so those requests always go to the network.
			if (json == null && json2 == null || request.isRefresh == true) {
				task.execute(request);
			} else {
				if (pullToRefreshView != null) {
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
				}
				// Cached data reaches success before success2, while a network result reaches
				// success2 first.
				callBack.success(json);
				callBack.success2(json2);
			}

		}
	}

	/**
	 * 构造包含用户id、imei和角色类型的基本请求参数
	 */
	public static LinkedHashMap<String, String> getParams(BaseActivity activity) {
		// The LinkedHashMap keeps the order userid, imei, roletype. The role comes from the
		// "rolecode" property.
		String userid = activity.getPre().getUser().getUserid();
		String imei = activity.getPre().getPhoneImei();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("userid", userid);
		map.put("imei", imei);
		pro = PropertiesUtil.getInstance(activity);
		String role = pro.getProperty("rolecode");
		map.put("roletype", role);
		return map;
	}

	/**
	 * 数据访问封装类
	 */
	private BabyDateBaseService sevice;

	/**
	 * 从本地缓存中获取数据,as json
	 */
	private JsonObject getJsonObjectFromDatabase() {
		JsonObject json = null;
		String interfacename = this.request.getUrl();
		// The key always uses role type "4", in reads and in insertData alike, so cache entries do
		// not vary with the user's role code.
		String roletype = "4";
		String messageid = getFiled("messageid");
		String sizetype = getFiled("sizetype");
		String type = getFiled("type");
		BabyDateBaseEntity babyDb = new BabyDateBaseEntity();
		babyDb.setInterfacename(interfacename);
		babyDb.setRoletype(roletype);
		babyDb.setMessageid(messageid);
		babyDb.setSizetype(sizetype);
		babyDb.setType(type);
		String jsonString = sevice.select(babyDb);
		if (!TextUtils.isEmpty(jsonString)) {
			// A stored row for any other URL is ignored and yields null.
			if (interfacename.equals("getProductListApp.action")) {
				json = GUtils.fromJson(jsonString, JsonObject.class);
			}
		}
		return json;
	}

	/**
	 * 从本地缓存中获取数据,as JSONObject
	 */
	private JSONObject getJSONObjectFromDatabase() {
		JSONObject json = null;
		String interfacename = this.request.getUrl();
		String roletype = "4";
		String messageid = getFiled("messageid");
		String sizetype = getFiled("sizetype");
		String type = getFiled("type");
		BabyDateBaseEntity babyDb = new BabyDateBaseEntity();
		babyDb.setInterfacename(interfacename);
		babyDb.setRoletype(roletype);
		babyDb.setMessageid(messageid);
		babyDb.setSizetype(sizetype);
		babyDb.setType(type);
		String jsonString = sevice.select(babyDb);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				// Unparsable cached text is logged and null is returned, which sends startTask to
				// the network.
				if (interfacename.equals("getProductListApp.action"))
					json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 从请求参数中获取指定字段的值,不存在时返回空字符串
	 */
	private String getFiled(String key) {
		// An absent key or a null map gives an empty string. A key present with a null value
		// returns null.
		String value = "";
		LinkedHashMap<String, String> map = request.getMap();
		if (map != null) {
			if (map.containsKey(key)) {
				value = map.get(key);
			}
		}
		return value;
	}

	/**
	 * 将json类型的信息写进本地缓存中
	 */
	private void insertData(JsonObject result) {
		String interfacename = this.request.getUrl();
		String roletype = "4";
		String messageid = getFiled("messageid");
		String sizetype = getFiled("sizetype");
		String type = getFiled("type");
		BabyDateBaseEntity babyDb = new BabyDateBaseEntity();
		babyDb.setInterfacename(interfacename);
		babyDb.setRoletype(roletype);
		babyDb.setMessageid(messageid);
		babyDb.setSizetype(sizetype);
		babyDb.setType(type);
		// The whole response is stored as text under the same key fields the two read methods
		// build, so a later startTask can find it.
		babyDb.setJson(result.toString());
		sevice.add(babyDb);

	}

	/**
	 * 网络请求异步类
	 */
	public class NetTask extends AsyncTask<NetRequest, Void, JsonObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (request.isShowDialog)
				base.showLoadingDialog(DialogMessage);
		}

		@Override
		protected JsonObject doInBackground(NetRequest... params) {
			// This is the same request object passed to execute, shadowing the outer field.
			NetRequest request = params[0];
			return CustomerHttpClient.execute(request.map, request.url);
		}

		@Override
		protected void onPostExecute(JsonObject result) {
			super.onPostExecute(result);
			if (pullToRefreshView != null) {
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}
			if (request.isShowDialog) {
				base.hideLoadingDialog();
			}

			com.torrelia.core.result.Result reuslt = new com.torrelia.core.result.Result();
			reuslt.isSuccess = GUtils.getIsSuccess(result);
			reuslt.status = GUtils.getString(result, "status");
			reuslt.describe = GUtils.getString(result, "describe");
			// Success needs both the success check and status "1". Anything else reaches failure
			// with the server's describe text.
			if (reuslt.isSuccess && reuslt.status.equals("1")) {
				try {
					// The response is re-parsed so success2 can receive an org.json object. If
					// this throws, no callback runs and the flags stay set.
					JSONObject jsonObject = new JSONObject(result.toString());

					callBack.success2(jsonObject);
					callBack.success(result);
					if (request.getUrl().equals("getProductListApp.action")) {

						JsonArray jsonArray = GUtils.getAsJsonArray(result,
								"info");
						String describe = GUtils
								.getString(result, "describe");
						// A refresh result, an empty "info" array or the no-data message is not
						// written to the cache.
						if (jsonArray != null
								&& !describe.equals("未查询到相关数据！")
								&& !request.isRefresh) {
							insertData(result);
						}
					}
					// After a success, a reused instance starts again from the cache with no
					// dialog.
					request.isRefresh = false;
					request.isShowDialog = false;

				} catch (JSONException e) {
					e.printStackTrace();

				}
			} else {
				callBack.failure(reuslt.describe);
			}

		}

	}

	/**
	 * 网络请求回调类
	 * 
	 */
	public interface CallBack {
		public void success(JsonObject result);

		public void success2(JSONObject result);

		public void failure(String message);
	}
}
