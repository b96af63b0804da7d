/*
 * Uploads local files in the background, as described by an Intent carrying a URL, a string
 * parameter map, a list of file paths and a type code. onStartCommand sets up the notification
 * through init, keeps only the paths whose files exist, and passes that list to an UploadTask.
 * Type "0" first totals every file's size so that one percentage spans all files, while type "1"
 * sends only the first file. The task turns byte counts reported by the HTTP client into
 * percentages for the notification, then shows a toast, broadcasts "UPLOADSUCCESS" on success and
 * stops the service. The size counters are fields shared by startTask and the background loop, and
 * they are zeroed after a type "0" run.
 */
package com.torrelia.core.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.CustomMultipartEntity;
import com.torrelia.core.result.Result;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.ToastUtils;
import com.torrelia.indergarten.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台上传文件的服务
 * 
 */
public class UploadService extends Service {

	/**
	 * Together with param this gates startTask: no task runs when url is null or empty.
	 */
	private String url = "";
	private HashMap<String, String> parr;
	/**
	 * Ordered copy of the params extra, sent with every file; the task writes an "index" key into
	 * it before each send, replacing the previous value.
	 */
	private LinkedHashMap<String, String> param;
	
	private List<String> filePahtList = new ArrayList<String>();
	private List<File> fileList = new ArrayList<File>();
	private NotificationManager manager;
	private Notification notification;
	/**
	 * The same id is used for every progress update and for the cancel in stopService.
	 */
	private int notificationId = 0;

	private long uploadTotalSize = 0; // 上传文件总大小
	private long tempNum; // 已上传完成的文件大小累计
	private long tempTotal; // 当前文件大小
	
	private String upload_type;
	public static final String UPLOAD_FILEPATH = "UPLOAD_FILEPATH"; // 文件串列表(多个文件使用)
	public static final String UPLOAD_URL = "UPLOAD_URL"; // 上传url
	public static final String UPLOAD_PARAMS = "UPLOAD_PARAMS"; // 上传参数
	public static final String UPLOAD_TYPE ="UPLOAD_TYPE";// 上传类型

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 进程被杀后系统重启服务时 intent 为 null，没有要上传的文件
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// init must come first: it creates notification and manager, which onProgressUpdate and
		// stopService use.
		init();
		url = intent.getStringExtra(UPLOAD_URL);
		parr = (HashMap<String, String>) intent
				.getSerializableExtra(UPLOAD_PARAMS);
		// The UPLOAD_PARAMS extra must be present, because getLinkedHashMap reads its size.
		param = getLinkedHashMap(parr);
		filePahtList = intent.getStringArrayListExtra(UPLOAD_FILEPATH);
		upload_type =	intent.getStringExtra(UPLOAD_TYPE);
		// Missing files are dropped here, so the "index" sent for a type "0" upload counts
		// positions in the filtered list, not in the original paths.
		fileList = getFileList(filePahtList);
		startTask(fileList);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 显示上传进度(Notification)
	 */
	private void showNotificationProgress(int rate, int notifyId) {
		notification.setLatestEventInfo(this, "上传文件", "当前上传总进度为 :"
				+ (new StringBuilder().append(rate).append(" %").toString()),
				null);
		// rate arrives already bounded to 0–100 by the progress listeners.
		manager.notify(notifyId, notification);
	}

	/**
	 * 停止服务
	 */
	private void stopService() {
		// Removes the progress notification before the service stops.
		manager.cancel(notificationId);
		stopSelf();
	}

	/**
	 * 获取File列表
	 */ 
	private List<File> getFileList(List<String> filePahtList) {
		List<File> fileList = new ArrayList<File>();
		for (String s : filePahtList) {
			File file = new File(s);
			if (file.exists()) {
				fileList.add(file);
			}
		}
		return fileList;
	}
	
	/**
	 * 开始上传文件
	 */
	private void startTask(List<File> fileList) {
		if (!TextUtils.isEmpty(url) && param != null) {
			// Only type "0" needs the combined size; type "1" computes its percentage from the
			// single file's own reported total.
			if (upload_type.equals("0")) {
				for (int i = 0; i < fileList.size(); i++) {//多文件上传时，获取统计所有文件大小
					if (fileList.get(i).exists()) {
						try {
							// Accumulates across the whole list; it is reset only at the end of a
							// type "0" background run.
							uploadTotalSize +=  fileList.get(i).length();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} 
			// 执行AsyncTask
			new UploadTask().execute(fileList);
		}
	}
	/**
	 * HashMap<String,String> 转换成 LinkedHashMap<String,String>
	 */private LinkedHashMap<String, String> getLinkedHashMap(HashMap <String,String> map) {
		 // Copies entries in the HashMap's iteration order, so the field order is not the caller's
		 // insertion order; an empty map yields an empty, non-null map.
		 LinkedHashMap<String, String> linkMap = new LinkedHashMap<String, String>(); 
		 if (map.size() > 0) {
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			Map.Entry<String, String> entry;
			String value, key;
			while (iterator.hasNext()) {
				entry = iterator.next();
				value = entry.getValue();
				key = entry.getKey();
				linkMap.put(key, value);
			}
			return linkMap;
		} else {
			return linkMap;
		}
	}
	/**
	 * 初始化变量
	 */
	private void init() {
		// Marks an upload as in progress; onPostExecute clears it.
		MyApplication.isUpload = true;
		notification = new Notification(R.drawable.upload_icon, "文件正在上传...",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.upload_progress);
		notification.contentView.setTextViewText(R.id.upload_percent,
				"当前上传总进度为 :"
						+ (new StringBuilder().append(0).append(" %")
								.toString()));
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// 上传文件

	class UploadTask extends AsyncTask<List<File>, Integer, Result> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(List<File>... fileLists) {
			Result result = new Result();
			// Each existing file is sent separately with its position as "index". The Result is
			// overwritten for every file, so the returned one reflects the last file.
			if (upload_type.equals("0")) {//多文件上传
				for(int i=0;i<fileLists[0].size();i++){
				if (fileLists[0].get(i).exists()) {
					param.put("index", String.valueOf(i));
					JsonObject json = CustomerHttpClient.excute(param, url,
							fileLists[0].get(i), new CustomMultipartEntity.ProgressListener() {
								@Override
								public void transferredError(String msg) {
								}

								@Override
								public void transferred(long num,long totalSize) {
									// Keeps the latest total reported for the current file, which
									// is added to tempNum once that file finishes.
									tempTotal = totalSize;
									if ((num > 0)&&(num <= uploadTotalSize) && uploadTotalSize > 0  ) {
									    // Bytes of earlier files plus bytes of this one, over the
									    // combined size. With uploadTotalSize 1000, tempNum 400
									    // and num 300: (400 + 300) * 100 / 1000 = 70. The product
									    // is taken in long before dividing.
									    int percent = (int) (((tempNum + num) * 100) / uploadTotalSize);
									    if (percent >= 0&&percent<=100)
									    publishProgress(percent);
								    }
								}
								});
					result.isSuccess = GUtils.getIsSuccess(json);
					result.describe = GUtils.getString(json, "describe");
					result.status = GUtils.getString(json, "status");
				} else {
					result.isSuccess = false;
					result.describe = "上传文件不存在";
				}
					// Moves the base forward so the next file's percentages start from the running
					// total.
					tempNum+=tempTotal;
				}
				// Zeroed so that the next start of the service counts from nothing.
				tempTotal = 0;
				tempNum = 0;
				uploadTotalSize = 0;
			} else if (upload_type.equals("1")) {//单文件上传
				// Type "1" sends only the first file. An empty list means the file is gone.
				if (!fileLists[0].isEmpty() && fileLists[0].get(0).exists()) {
					param.put("index", String.valueOf(0));
					JsonObject json = CustomerHttpClient.excute(param, url,
							fileLists[0].get(0), new CustomMultipartEntity.ProgressListener() {
								@Override
								public void transferredError(String msg) {
								}

								@Override
								public void transferred(long num, long totalSize) {
									if ((num > 0) && (num <= totalSize)  && totalSize > 0  ) {
										// For example, num 250 of totalSize 1000 gives 250 * 100 /
										// 1000 = 25.
										int percent = (int) ((num * 100) / totalSize);
										if (percent >=0 &&percent<=100)
										publishProgress(percent);
									}
								}
							});

					// A null response counts as a failure here, with a generic message.
					if (json != null) {
						result.isSuccess = GUtils.getIsSuccess(json);
						result.describe = GUtils.getString(json, "describe");
						result.status = GUtils.getString(json, "status");
					} else {
						result.isSuccess = false;
						result.describe = "上传文件失败";
					}
				} else {
					result.isSuccess = false;
					result.describe = "上传文件不存在";
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the main thread, where the notification is posted.
			showNotificationProgress(values[0], notificationId);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				// doInBackground always returns a Result, so this branch chooses between the
				// success broadcast and a toast carrying the server or local description.
				if (result.isSuccess) {
					ToastUtils.makeText(UploadService.this, "上传成功！");
					Intent intent = new Intent();   
					intent.setAction("UPLOADSUCCESS");
					// The broadcast carries only the "UPLOADSUCCESS" action and no extras.
					sendBroadcast(intent);
				} else {
					ToastUtils.makeText(UploadService.this, result.describe);
				}
				MyApplication.isUpload = false;
			}
			// Runs after success and failure alike.
			stopService();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onPostExecute does not run after cancellation, so only this toast appears.
			ToastUtils.makeText(UploadService.this, "已经取消上传任务");
		}
	}

}
