/*
 * Sends form-encoded and multipart POST requests to the app's server through one lazily built,
 * shared Apache HttpClient and returns each reply as a Gson JsonObject. The three public entry
 * points first add the fixed "output", "businessid" and "roletype" fields to the caller's map and
 * log the request. They then call a private worker up to three times, stopping once a result has
 * "isSuccess" true. The workers turn the exceptions they catch into an object with "isSuccess"
 * false and a Chinese "describe" message. Connection-level failures drop the shared client, so the
 * next attempt builds a new one.
 */
package com.torrelia.core.utils;

import android.util.Log;

import com.google.gson.JsonObject;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.CustomMultipartEntity;
import com.torrelia.core.type.RoleType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 封装的HttpClient请求类
 *
 */
public class CustomerHttpClient {

	/**
	 * Used for the form body, each multipart text part, the file part and decoding reply bodies.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Built on first use by getHttpClient and set back to null by resetHttpClient; both are
	 * synchronized on the class, so they never interleave.
	 */
	private static HttpClient customerHttpClient;
	private static final String TAG = "CustomerHttpClient";
	/**
	 * 允许尝试连接的次数
	 */
	private final static int again_number = 3;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CustomerHttpClient() {
	}
	/**
	 * 获取线程安全的共享HttpClient
	 * @return HttpClient
	 */
	public synchronized static HttpClient getHttpClient() {
		// Only the first call after start, or after resetHttpClient, builds a client; later calls
		// return the same instance.
		if (null == customerHttpClient) {
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// With expect-continue on, requests with a body send "Expect: 100-continue" and wait
			// for the server's go-ahead before streaming the body.
			HttpProtocolParams
					.setUseExpectContinue(params, true);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
									+ "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// 设置连接超时和Socket超时
			//从连接池获取连接的超时
			ConnManagerParams.setTimeout(params, 60000);
			//连接超时
			//客户端和服务器建立连接的timeout,如果超过这个时间会抛出ConnectionTimeoutException
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			//数据传输超时
			//Socket等待数据的超时时间, 如果超过这个时间未收到传输数据
			//，会抛出SocketTimeoutException
			HttpConnectionParams.setSoTimeout(params, 60000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			// The port given here is the default used for http URLs that name no port; the https
			// scheme below does the same with 443.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			// The thread-safe manager pools connections so several threads can send requests
			// through this one client at once; the same params object also holds the connection
			// timeout that execute_core later overwrites.
			customerHttpClient = new DefaultHttpClient(conMgr, params);
		}
		return customerHttpClient;
	}

	/**
	 * 丢弃共享的HttpClient，只关闭它空闲的连接；其他线程正在进行的请求照常完成
	 */
	private synchronized static void resetHttpClient() {
		if (customerHttpClient != null) {
			customerHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
			// Clearing the slot makes the next getHttpClient call build a new client with a new
			// pool and the 60000 ms defaults, including the connection timeout that execute_core
			// changes.
			customerHttpClient = null;
		}
	}

	/**
	 * 执行URL，并将结果记录入日志
	 * 
	 * @param map
	 *            提交参数
	 * @param url
	 *            要请求的接口
	 * @return 请求结果
	 */
	public static JsonObject execute(LinkedHashMap<String, String> map,
			String url) {
		// The caller's map is changed in place: the fixed fields below are added or overwritten. A
		// LinkedHashMap keeps a replaced key at its old position, so caller-supplied keys keep
		// their order in both the log and the request.
		MyApplication myApp = MyApplication.getInstance();
		map.put("output", "json");
		map.put("businessid", myApp.getBusinessid());
		String PackageName=myApp.getPackageName();
		// The role code is picked by a substring match on the app's package name, checked in this
		// order, and the first match wins. If none matches, no roletype is added and any value the
		// caller put stays.
		if(PackageName.indexOf("com.torrelia.mj.kindergarten")>=0){
			map.put("roletype", RoleType.TEACHER.ecode);
		}else if(PackageName.indexOf("com.torrelia.parent.kindergarten")>=0){
			map.put("roletype", RoleType.PATRIARCH.ecode);
		}else if(PackageName.indexOf("com.torrelia.dean.kindergarten")>=0){
			map.put("roletype", RoleType.DEAN.ecode);
		}
		// Logs the full request once before the attempts; each attempt logs again inside the
		// worker.
		logNetAddress(map, url, myApp,"");
		JsonObject resultJsonObject = null;
		// again_number counts total attempts, not extra retries. With 3, a run of fail, fail,
		// succeed stops after the third call, and three failures return the third failure object.
		for (int i = 1; i <= again_number; i++) {
			Log.d("again_number", "httpclient:第" + i + "次执行");
			resultJsonObject = execute_core(map, myApp.getServerIP()+"/"+url);
			// isSuccess true only means the worker got HTTP 200 and parsed the body as JSON; an
			// error reported inside that JSON still ends the loop.
			if (resultJsonObject != null
					&& resultJsonObject.get("isSuccess").getAsBoolean()) {
				break;
			} else {
				if (i == again_number) {
					break;
				}
			}
		}
		// Returns the last worker result, so on total failure the caller sees the describe message
		// from the final attempt.
		return resultJsonObject;
	}

	/**
	 * @Title: execute
	 * @Description: 执行url，基于MultipartEntity 实现文件上传接口
	 * @param map
	 * @param url
	 * @param file
	 * @return JsonObject
	 */
	public static JsonObject execute(LinkedHashMap<String, String> map,
			String url, File file) {
		// Same field setup and retry loop as the form variant; each attempt builds a new FileBody,
		// so the whole file is sent again on every try.
		MyApplication myApp = MyApplication.getInstance();
		map.put("output", "json");
		map.put("businessid", myApp.getBusinessid());
		String PackageName=myApp.getPackageName();
		if(PackageName.indexOf("com.torrelia.mj.kindergarten")>=0){
			map.put("roletype", RoleType.TEACHER.ecode);
		}else if(PackageName.indexOf("com.torrelia.parent.kindergarten")>=0){
			map.put("roletype", RoleType.PATRIARCH.ecode);
		}else if(PackageName.indexOf("com.torrelia.dean.kindergarten")>=0){
			map.put("roletype", RoleType.DEAN.ecode);
		}
		logNetAddress(map, url, myApp,"文件上传");
		JsonObject resultJsonObject = null;
		for (int i = 1; i <= again_number; i++) {
			Log.d("again_number", "httpclient:第" + i + "次执行");
			// File.separator is "/" on Android, so this builds the same ServerIP/url shape that
			// logNetAddress prints.
			resultJsonObject = execute_file(map, myApp.getServerIP() + File.separator + url,
					file);
			if (resultJsonObject != null
					&& resultJsonObject.get("isSuccess").getAsBoolean()) {
				break;
			} else {
				if (i == again_number) {
					break;
				}
			}
		}
		return resultJsonObject;
	}

	/**
	 * @Title: execute_file
	 * @Description: 基于MultipartEntity 实现文件上传
	 * @param map
	 *            请求参数
	 * @param url
	 *            要请求的action
	 * @param file
	 *            上传的文件
	 * @return JsonObject
	 */
	private static JsonObject execute_file(LinkedHashMap<String, String> map,
			String url, File file) {

		Log.d(TAG, url + Utils.Map2String(map));
		// The size is logged in KB, e.g. a 3072-byte file prints 3.0.
		Log.d(TAG, file.getPath() + "," + file.length() / 1024.0);
		Log.d(TAG, GUtils.toJson(map));
		JsonObject resultJsonObject = new JsonObject();
		try {
			HttpClient httpClient = getHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// A new random UUID serves as the multipart boundary for each request;
			// BROWSER_COMPATIBLE mode writes browser-style part headers with UTF-8 names.
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, UUID.randomUUID()
							.toString(), Charset.forName(CHARSET));

			// new一个FileBody对象
			String MimeType = URLConnection.getFileNameMap().getContentTypeFor(
					file.getPath());
			// The content type is looked up from the file name's extension; when the platform map
			// has no entry, the generic binary type is sent instead.
			if (MimeType == null) {
				MimeType = "application/octet-stream";
			}
			FileBody fileBody = new FileBody(file, file.getName(), MimeType,
					CHARSET);

			// 设置文件参数
			multipartEntity.addPart("image", fileBody);
			// Text fields follow the file part in the map's insertion order, each as a UTF-8 text
			// part named after its key.
			Set<String> set = map.keySet();
			for (String key : set) {
				multipartEntity.addPart(key, new StringBody(map.get(key), Charset.forName(CHARSET)));
			}
			httpPost.setEntity(multipartEntity);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			Log.d(TAG, "httpStatus:"
					+ String.valueOf(response.getStatusLine().getStatusCode()));
			// httpStatus is set here, but on 200 this object is replaced by the parsed reply, so
			// only non-200 results and failures after this point keep it.
			resultJsonObject.addProperty("httpStatus", response
					.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				String resultJson = EntityUtils.toString(resEntity, CHARSET);
				Log.d(TAG, resultJson);
				// The body must parse as a JSON object; isSuccess is then added on top of the
				// server's fields, replacing any isSuccess the server sent.
				resultJsonObject = GUtils.fromJson(resultJson,
						JsonObject.class);
				resultJsonObject.addProperty("isSuccess", true);
				return resultJsonObject;
			} else {
				// 读完响应内容，连接才回到连接池
				EntityUtils.consume(resEntity);
				resultJsonObject.addProperty("isSuccess", false);
				// The status code goes into the message, e.g. a 500 reply gives describe
				// "连接服务器错误[500],请稍后重试:".
				resultJsonObject.addProperty("describe", "连接服务器错误["
						+ response.getStatusLine().getStatusCode() + "],请稍后重试:");
				return resultJsonObject;
			}
		} catch (ConnectTimeoutException e) {
			// A connection-level failure drops the shared client, so the next getHttpClient call,
			// including the next retry attempt, builds a fresh connection pool. Encoding and parse
			// errors keep the client.
			resetHttpClient();
			resultJsonObject.addProperty("describe", "连接服务器超时,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));
		} catch (SocketTimeoutException e) {
			resetHttpClient();
			resultJsonObject.addProperty("describe", "连接服务器超时,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));
		} catch (UnsupportedEncodingException e) {
			resultJsonObject.addProperty("describe", "连接服务器错误,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));

		} catch (UnknownHostException e) {
			resetHttpClient();
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "无法连接服务器,请检测网络");
		} catch (HttpHostConnectException e) {
			resetHttpClient();
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "无法连接服务器,请检测网络");
		} catch (Exception e) {
			// Catches every remaining exception, such as other I/O errors during transfer and JSON
			// syntax errors, so these all report the same parse-error message.
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "数据解析错误,请稍后重试");
		}

		// Reached only from a catch block. Unlike execute_core, no httpStatus of -1 is added, so
		// httpStatus is present only if the exception came after the status line was read.
		resultJsonObject.addProperty("isSuccess", false);
		return resultJsonObject;
	}

	/**
	 * @Title: execute_core
	 * @Description: 主要核心实现方法
	 * @param map
	 *            传递的参数
	 * @param url
	 *            传递的url
	 * @return JsonObject
	 */
	private static JsonObject execute_core(LinkedHashMap<String, String> map,
			String url) {

		Log.d(TAG, url + Utils.Map2String(map));
		Log.d(TAG, GUtils.toJson(map));
		JsonObject resultJsonObject = new JsonObject();
		try {
			HttpClient httpClient = getHttpClient();
			// This writes into the shared client's params. From the first form request on, every
			// request through this client, uploads included, uses a 10000 ms connection timeout
			// instead of 60000 until resetHttpClient drops the client.
			httpClient.getParams().setParameter(
					"http.connection.timeout", 10000);
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Set<String> set = map.keySet();
			// Each map entry becomes one form field in insertion order; UrlEncodedFormEntity
			// encodes names and values as UTF-8, e.g. key a with value "x y" is sent as a=x+y.
			for (String key : set) {
				params.add(new BasicNameValuePair(key, map.get(key)));
			}
			StringEntity stringEntity = new UrlEncodedFormEntity(params, CHARSET);

			httpPost.setEntity(stringEntity);

			// 执行获取结果
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			Log.d(TAG, "httpStatus:"
					+ String.valueOf(response.getStatusLine().getStatusCode()));
			// Non-200 replies return without an httpStatus field; only the exception path below
			// records httpStatus, as -1.
			if (response.getStatusLine().getStatusCode() == 200) {
				String resultJson = EntityUtils.toString(resEntity, CHARSET);
				Log.d(TAG, resultJson);
				resultJsonObject = GUtils.fromJson(resultJson,
						JsonObject.class);
				resultJsonObject.addProperty("isSuccess", true);
				return resultJsonObject;
			} else {
				// 读完响应内容，连接才回到连接池
				EntityUtils.consume(resEntity);
				resultJsonObject.addProperty("isSuccess", false);
				resultJsonObject.addProperty("describe", "连接服务器错误["
						+ response.getStatusLine().getStatusCode() + "],请稍后重试:");
				return resultJsonObject;
			}
		} catch (ConnectTimeoutException e) {
			resetHttpClient();
			resultJsonObject.addProperty("describe", "连接服务器超时,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));
		} catch (SocketTimeoutException e) {
			resetHttpClient();
			resultJsonObject.addProperty("describe", "连接服务器超时,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));
		} catch (UnsupportedEncodingException e) {
			resultJsonObject.addProperty("describe", "连接服务器错误,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));

		} catch (UnknownHostException e) {
			resetHttpClient();
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "无法连接服务器,请检测网络");
		} catch (HttpHostConnectException e) {
			resetHttpClient();
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "无法连接服务器,请检测网络");
		} catch (Exception e) {
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "数据解析错误,请稍后重试");
		}

		resultJsonObject.addProperty("isSuccess", false);
		// The -1 marks that no HTTP status was received, which tells an exception apart from a
		// non-200 reply, whose result has no httpStatus at all.
		resultJsonObject.addProperty("httpStatus", -1);
		return resultJsonObject;
	}

	/**
	 * @Title: 文件上传，可以带进度信息
	 * @param map
	 * @param url
	 * @param file
	 * @param listenner
	 * @return JsonObject
	 */
	public static JsonObject excute(LinkedHashMap<String, String> map,
			String url, File file,
			CustomMultipartEntity.ProgressListener listenner) {
		// Same setup and retry loop as the other upload entry; the listener goes to every attempt,
		// so three failed attempts bring three transferredError calls.
		MyApplication myApp = MyApplication.getInstance();
		map.put("output", "json");
		map.put("businessid", myApp.getBusinessid());
		String PackageName=myApp.getPackageName();
		if(PackageName.indexOf("com.torrelia.mj.kindergarten")>=0){
			map.put("roletype", RoleType.TEACHER.ecode);
		}else if(PackageName.indexOf("com.torrelia.parent.kindergarten")>=0){
			map.put("roletype", RoleType.PATRIARCH.ecode);
		}else if(PackageName.indexOf("com.torrelia.dean.kindergarten")>=0){
			map.put("roletype", RoleType.DEAN.ecode);
		}
		logNetAddress(map, url, myApp,"文件上传");
		JsonObject resultJsonObject = null;
		for (int i = 1; i <= again_number; i++) {
			Log.d("again_number", "httpclient:第" + i + "次执行");
			resultJsonObject = execute_file_Progress(map, myApp.getServerIP()
					+ File.separator + url, file, listenner);
			if (resultJsonObject != null
					&& resultJsonObject.get("isSuccess").getAsBoolean()) {
				break;
			} else {
				if (i == again_number) {
					break;
				}
			}
		}
		return resultJsonObject;
	}

	private static JsonObject execute_file_Progress(
			LinkedHashMap<String, String> map, String url, File file,
			CustomMultipartEntity.ProgressListener listenner) {
		Log.d(TAG, url + Utils.Map2String(map));
		Log.d(TAG, file.getPath() + "," + file.length() / 1024.0);
		Log.d(TAG, GUtils.toJson(map));
		JsonObject resultJsonObject = new JsonObject();
		try {
			HttpClient httpClient = getHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// Built like the entity in execute_file, but CustomMultipartEntity also receives the
			// listener for progress reporting.
			CustomMultipartEntity multipartEntity = new CustomMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, UUID.randomUUID()
							.toString(), Charset.forName(CHARSET), listenner);

			// new一个FileBody对象
			String MimeType = URLConnection.getFileNameMap().getContentTypeFor(
					file.getPath());
			if (MimeType == null) {
				MimeType = "application/octet-stream";
			}
			FileBody fileBody = new FileBody(file, file.getName(), MimeType,
					CHARSET);

			// 设置文件参数
			multipartEntity.addPart("image", fileBody);
			Set<String> set = map.keySet();
			for (String key : set) {
				multipartEntity.addPart(key, new StringBody(map.get(key), Charset.forName(CHARSET)));
			}
			httpPost.setEntity(multipartEntity);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			Log.d(TAG, "httpStatus:"
					+ String.valueOf(response.getStatusLine().getStatusCode()));
			resultJsonObject.addProperty("httpStatus", response
					.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				String resultJson = EntityUtils.toString(resEntity, CHARSET);
				Log.d(TAG, resultJson);
				resultJsonObject = GUtils.fromJson(resultJson,
						JsonObject.class);
				resultJsonObject.addProperty("isSuccess", true);
				return resultJsonObject;
			} else {
				// 读完响应内容，连接才回到连接池
				EntityUtils.consume(resEntity);
				resultJsonObject.addProperty("isSuccess", false);
				resultJsonObject.addProperty("describe", "连接服务器错误["
						+ response.getStatusLine().getStatusCode() + "],请稍后重试:");
				return resultJsonObject;
			}
		} catch (ConnectTimeoutException e) {
			resetHttpClient();
			resultJsonObject.addProperty("describe", "连接服务器超时,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));
			// Each failure branch fills describe and then passes the exception's message, which
			// may be null, to the listener.
			listenner.transferredError(e.getMessage());
		} catch (SocketTimeoutException e) {
			resetHttpClient();
			resultJsonObject.addProperty("describe", "连接服务器超时,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));
			listenner.transferredError(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			resultJsonObject.addProperty("describe", "连接服务器错误,请稍后重试");
			Log.e(TAG, EUtils.printStackTrace(e));
			listenner.transferredError(e.getMessage());
		} catch (UnknownHostException e) {
			resetHttpClient();
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "无法连接服务器,请检测网络");
			listenner.transferredError(e.getMessage());
		} catch (HttpHostConnectException e) {
			resetHttpClient();
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "无法连接服务器,请检测网络");
			listenner.transferredError(e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, EUtils.printStackTrace(e));
			resultJsonObject.addProperty("describe", "数据解析错误,请稍后重试");
			listenner.transferredError(e.getMessage());
		}

		// As in execute_file, httpStatus remains only if the status line was read before the
		// exception.
		resultJsonObject.addProperty("isSuccess", false);
		return resultJsonObject;
	}

	private static void logNetAddress(LinkedHashMap<String, String> map,
			String url, MyApplication myApp,String uploadType) {
		// Builds a GET-style address ServerIP/url?key=value&... only for the log; it is never
		// sent, and values are appended without URL encoding.
		StringBuffer netAddress = new StringBuffer();
		netAddress.append(myApp.getServerIP());
		netAddress.append("/");
		netAddress.append(url);
		netAddress.append("?");
		Log.i(TAG, "-----------------------网络请求参数--------------"+uploadType+"---------------------");
		Log.i(TAG, "-------------------------------------------------------------------");
		// 将网络的链接打印出来，格式是已经拼接好的，直接复制粘贴到浏览器即可访问
		Log.i(TAG, "----ServerIP:   " + myApp.getServerIP());
		Log.i(TAG, "----接口名:   " + url);
		Iterator<Map.Entry<String, String>> er = map.entrySet().iterator();
		while (er.hasNext()) {
			Map.Entry<String, String> e = er.next();
			// key每个keyd  ，value对应的值
			Log.i(TAG, "----key:  " + e.getKey() + "     value:  " + e.getValue());
			netAddress.append(e.getKey());
			netAddress.append("=");
			netAddress.append(e.getValue());
			netAddress.append("&");
		}
		String fullUrl=netAddress.toString().substring(0, netAddress.toString().length()-1);
		Log.i(TAG, "----网址:   " + fullUrl);
		Log.i(TAG, "-------------------------------------------------------------------");
		Log.i(TAG, "-------------------------------------------------------------------");
	}

}
