/*
 * Downloads a set of image URLs as bitmaps on a background thread and reports the outcome through
 * the Complete callback. The Handler is created in the constructor, so the callback runs on the
 * thread that built the service, and that thread needs a Looper. Call setComplete before statTask.
 * The run counts as a success when at least one bitmap was decoded. releaseBitmap recycles the
 * results and detaches the callback.
 */
package com.torrelia.core.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownService {
	
	/**
	 * Message codes posted from the download thread to the handler.
	 */
	private static final int SUCESS=1;
	private static final int FAIL=2;
	private String [] urlList;
	private List<Bitmap> bitmapList;
	private Handler handler;
	private Complete complete;
	
	public DownService(String[] urlList) {
		super();
		this.urlList = urlList;
		
		// Handler(Callback) binds to the constructing thread's Looper and throws if that thread
		// has none.
		handler=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				Log.i("DevTrace", "handler成功");
				if (complete!=null) {
					complete.onSucessListener(bitmapList, "下载成功！");
				}
				break;
			case FAIL:
				Log.i("DevTrace", "handler失败");
				if (complete!=null) {
					complete.onFailListener("下载失败！");
				}
				
				break;

			}
			// Returning false passes the message on to Handler's own handleMessage, which does
			// nothing here.
			return false;
			}
		});
		bitmapList=new ArrayList<Bitmap>();
	}
	
	
	public Complete getComplete() {
		return complete;
	}


	public void setComplete(Complete complete) {
		this.complete = complete;
	}
	public  void statTask(){
		// A null or empty URL array starts no thread, so neither callback ever fires.
		if (urlList!=null&&urlList.length>0) {
			// Each call starts a new thread that appends to the same bitmapList.
			new downloadThread().start();
		}
		
	}
	
	
	
	
	
	
	class downloadThread extends Thread{

		@Override
		public void run() {
			super.run();
			for (int i = 0; i < urlList.length; i++) {
				Log.i("DevTrace", "正在下载第——>"+i+"张图片");
				Bitmap bit=downBitmap(urlList[i]);
				// A failed download or decode yields null and is skipped, so list positions need
				// not match urlList positions.
				if (bit!=null) {
					bitmapList.add(bit);
				}
			}

					// For example, with 3 URLs where 1 fails, SUCESS is sent and the list holds 2
					// bitmaps.
					if (bitmapList.size()>0) {
						Log.i("DevTrace", "成功");
						handler.sendEmptyMessage(SUCESS);
					} else {
						Log.i("DevTrace", "失败");
						handler.sendEmptyMessage(FAIL);
					}
			
		}
		
	}
	
	
	/**
	 * Returns null when the URL is malformed, the connection or read throws, or BitmapFactory
	 * cannot decode the stream.
	 */
	private Bitmap downBitmap(String urlPaht){
		Bitmap bitmap=null;
		
		try {
			URL url=new URL(urlPaht);
			 HttpURLConnection conn =  (HttpURLConnection)url.openConnection();
			 conn.setDoInput(true);
			 conn.connect();
			 InputStream in=conn.getInputStream();
			 bitmap=BitmapFactory.decodeStream(in);
			 in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return bitmap;
		
		
		
	}
	
	
	/**
	 * Recycles every bitmap, empties the list and drops the callback, so a download still running
	 * ends without reporting. Bitmaps already passed to onSucessListener can no longer be used
	 * afterwards.
	 */
	public void releaseBitmap(){
		complete=null;
		if (bitmapList!=null&&bitmapList.size()>0) {
			for (int i = 0; i < bitmapList.size(); i++) {
				if (bitmapList.get(i)!=null&&!bitmapList.get(i).isRecycled()) {
					bitmapList.get(i).recycle();	
				}
			}
			bitmapList.clear();
			
		}
		
	}
	
	
	/**
	 * 下载完成回调
	 */
	public interface Complete{
		/**
		 * 下载成功
		 */
		public  void onSucessListener(List<Bitmap> bitmapList,String msg);
		/**
		 * 下载失败
		 */
		public  void onFailListener(String msg);
		
	}
	
	
	
	
}
