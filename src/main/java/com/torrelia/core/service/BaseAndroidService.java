/*
 * Downloads an app package in the background and offers it for install, showing progress in one
 * status-bar notification. onStartCommand reads the "url" extra, sets up the target file and a 0%
 * notification, then starts updateRunnable on a new thread. That thread calls downloadUpdateFile,
 * which streams the package to disk and updates the percentage, and the outcome is posted to
 * updateHandler, which runs on the thread that created the service. The handler turns the
 * notification into an install prompt or an error message. Subclasses supply the file name and the
 * notification icon.
 */
package com.torrelia.core.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torrelia.core.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载升级包的Service
 */
public abstract class BaseAndroidService extends Service {

	/** 下载完成*/
	private static final int DOWNLOAD_COMPLETE = 0;
	/**下载失败 */
	private static final int DOWNLOAD_FAIL = 1;

	/**  下载Apk地址*/
	private String downloadUrl = null;
	/**更新文件目录 */
	private File updateDir = null;
	/**更新文件 */
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	// 这样才可以在相同的状态栏中显示新的通知
	private int notificationId = 0x0111;
	private PendingIntent updatePendingIntent = null;

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		// All outcomes reuse notificationId, so the progress, done and error notices replace one
		// another in the same notification entry.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载完成
			case DOWNLOAD_COMPLETE:
				// 取消通知
				updateNotificationManager.cancel(notificationId);
				// An ACTION_VIEW intent on the saved file with the package-archive type is opened
				// by the system package installer when the user taps the notification.
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent
						.setDataAndType(uri,
								"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						BaseAndroidService.this, 0, installIntent, 0);

				updateNotification.tickerText = "版本下载完成";
				// 用户点击自动清除
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				// 设置声音和振动
				updateNotification.defaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
				updateNotification.setLatestEventInfo(
						BaseAndroidService.this, "版本升级", "下载完成,点击安装。",
						updatePendingIntent);
				updateNotificationManager.notify(notificationId,
						updateNotification);
				// 停止服务
				stopSelf();
				break;
			// On failure the notification turns into an error with no tap action, and the service
			// is not stopped.
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.setLatestEventInfo(
						BaseAndroidService.this, "版本升级", "下载出错,请稍后重试。",
						null);
				updateNotificationManager.notify(notificationId,
						updateNotification);
				break;
			default:
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			downloadUrl = intent.getStringExtra("url");

			// Nothing happens when the intent or its url is missing or empty; the file is set up
			// only when external storage is mounted.
			if (Utils.StringIsNotEmpty(downloadUrl)) {
				// 创建文件
				if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
						.getExternalStorageState())) {
					updateDir = new File(
							android.os.Environment
									.getExternalStorageDirectory(),
							"/com.torrelia/upgrade");
					updateFile = new File(updateDir.getPath(),
							getdownloadApkName());
				}

				updateNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				updateNotification = new Notification();

				// 设置通知栏显示内容
				updateNotification.icon = getIc_launcher();
				updateNotification.tickerText = "版本下载";
				updateNotification.setLatestEventInfo(this, "版本升级下载", "0%",
						null);
				// 发出通知
				updateNotificationManager.notify(notificationId,
						updateNotification);

				// 开启一个新的线程下载
				new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is created and is sent on only one of the two
		 * paths, as either complete or fail.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(downloadUrl, updateFile);
				// A zero-byte download sends nothing here, because downloadUpdateFile has already
				// posted DOWNLOAD_FAIL itself.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception, including the 404 check in downloadUpdateFile, ends as
				// DOWNLOAD_FAIL.
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 下载更新文件
	 * 
	 * @param downloadUrl
	 * @param saveFile
	 * @throws Exception
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		long updateTotalSize = 0;
		long downloadCount = 0;
		long totalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);

			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "android");
			httpConnection.setConnectTimeout(10 * 1000);
			httpConnection.setReadTimeout(20 * 1000);
			// getContentLength returns -1 when the length is unknown, and the percentage below
			// then stays 0.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 百分比增加2才通知一次
				long totalPecent = updateTotalSize > 0 ? totalSize * 100 / updateTotalSize : 0;

				// downloadCount is the last reported step and grows by 2 with each notice. The
				// first chunk always notifies and sets it to 2. With the count at 4, a chunk at 7%
				// notifies (7-2 > 4) and moves it to 6. If the percentage jumps ahead, every chunk
				// notifies until the count catches up.
				if (downloadCount == 0 || totalPecent - 2 > downloadCount) {
					downloadCount += 2;
					updateNotification.setLatestEventInfo(this, "版本升级下载",
							new StringBuilder(String.valueOf(totalPecent))
									.append("%").toString(), null);
					updateNotificationManager.notify(notificationId,
							updateNotification);
				}
			}

			// 下载失败
			if (totalSize <= 0) {
				Message message = updateHandler.obtainMessage();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}

		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
	/**
	 * 获取下载文件名称
	 * @return
	 */
	protected abstract String getdownloadApkName();
	/**
	 * 获取图标
	 * @return
	 */
	protected abstract int getIc_launcher();
}
