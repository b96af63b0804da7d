/*
 * Sets up the Universal Image Loader when the process starts, keeps a static handle to the
 * application, and holds static state that screens share. Registered activities go into a Vector
 * and also into a list of ActivityFiled entries, and exit finishes whatever is still in that
 * Vector. The static entity fields and boolean flags are plain globals that any screen may read or
 * overwrite. The instance getters read from PreferenceUtil, which is assigned only in onCreate.
 */
package com.torrelia.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.torrelia.core.entity.ActivityFiled;
import com.torrelia.core.entity.Address;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.BookMarkEntity;
import com.torrelia.core.entity.PayObject;
import com.torrelia.core.utils.PreferenceUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MyApplication extends Application {
	private static MyApplication mInstance = null;
	protected PreferenceUtil pre = null;
	/**
	 * Holds the registered Activity objects themselves, so exit can finish them; activityList
	 * holds the numbered ActivityFiled entries made from the same calls.
	 */
	private static Vector<Activity> activities = new Vector<Activity>();
	// 任务栈
	public static List<ActivityFiled> activityList = new ArrayList<ActivityFiled>();
	public static PayObject entityObject = new PayObject();
	//地址簿
	public static Address address;
	//商品详情
	public static BabyGoodsDetailsEntity entity = new BabyGoodsDetailsEntity();
	//从我的收藏界面采集
	public static BookMarkEntity markEntity = new BookMarkEntity();
	//分享的内容id，分享成功后据此加积分
	public static String messageid;
	//启动广告的图片地址，广告详情网页地址
	public static String adImageUrl;
	public static String ADUrl;
	//true，正在显示启动广告
	public static boolean isShowAding = false;
	// true，正在付款
	public static boolean isPaying = false;
	//true 图片显示界面接收到小头像界面传送过来的刷新通知
	public static boolean isUpload = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化ImageLoader 图片加载和缓存类
		initImageLoader(this);
		// getInstance returns null until this runs; the instance is assigned only after the image
		// loader has been initialised.
		mInstance = this;
		pre = PreferenceUtil.getInstance(this);
	}

	/**
	 * Ids are the list size plus one at registration time, so the first three activities get ids
	 * 1, 2 and 3.
	 */
	public static void addActivity(Activity act) {
		activities.add(act);
		ActivityFiled entry = new ActivityFiled();
		entry.setActivity(act);
		entry.setId(activityList.size() + 1);
		entry.setName(act.getLocalClassName());
		activityList.add(entry);
	}

	/**
	 * The size guard only checks activityList, and an empty list makes the call do nothing.
	 */
	public static void removeActivity(Activity act) {
		if (activityList.size() > 0) {
			activities.remove(act);
			// The newest entry is dropped whichever act was passed, so the entries stay matched
			// only when activities leave in reverse order of registration.
			activityList.remove(activityList.size() - 1);
		}
	}

	public static void exit() {

		// finish() is called on each entry, but nothing here removes it from the Vector; entries
		// leave only through removeActivity.
		for (Activity act : activities) {
			if (act != null) {
				act.finish();
			}
		}
	}

	/**
	 * This and the following instance getters dereference pre, so they need onCreate to have run;
	 * the two user getters also need pre.getUser() to be non-null.
	 */
	public String getServerIP() {
		return pre.getServerIP();
	}

	public String getSICode() {
		return pre.getSICode();
	}

	public String getLoginUserId() {
		return pre.getUser().getUserid();
	}

	public String getPhoneImei() {
		return pre.getPhoneImei();
	}

	public String getBusinessid() {
		return pre.getUser().getBusinessid();
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Registers the single tag value and the alias with JPush in one call, replacing whatever was
	 * set before.
	 */
	public void initJPushTag(String value, String alias) {
		Set<String> tags = new HashSet<String>();
		tags.add(value);
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags);
	}

	/**
	 * 清除推送的别名和标签，不再收到发给该用户的推送
	 */
	public void unRegisterJPust() {
		JPushInterface.setAliasAndTags(getApplicationContext(), "", new HashSet<String>());
	}

	/**
	 * Cached files go under the app's own cache directory in "imageloader/Cache" and are named by
	 * an MD5 of the image key. Three threads run at priority NORM_PRIORITY - 2, that is 5 - 2 = 3.
	 * LIFO order means the most recently requested images load first.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				// 自定义缓存路径
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 保存至手机/SD卡的文件名字转码方式
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

	}
}
