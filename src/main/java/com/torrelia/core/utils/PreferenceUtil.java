/*
 * Stores app settings and the saved login across six separate SharedPreferences files. getInstance
 * opens these files once and keeps them in static fields shared by the single instance. Every
 * setter writes one key and commits synchronously, and every getter returns a fixed default when
 * its key is absent. getInstance must run with a Context before any other method, because until
 * then the preference fields and the stored context are null; the version getters also use that
 * stored context to query the package manager.
 */
package com.torrelia.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.torrelia.core.entity.UserIdAndPasswordInfo;

public class PreferenceUtil {
	private static SharedPreferences settings = null;
	private static SharedPreferences user = null;
	private static SharedPreferences FirstLaunch = null;
	private static SharedPreferences SICode = null;
	private static SharedPreferences Imei = null;
	private static SharedPreferences IsSwitch = null;
	private static Context context;
	private static final String TAG = "PreferenceUtil";
	/**
	 * Cleared on the first getInstance call, so only the first Context passed in is kept and later
	 * calls skip setup entirely.
	 */
	private static boolean isFirstStart = true;

	/**
	 * Holder class whose static field creates the single instance the first time getInstance
	 * returns it.
	 */
	public static class PreferenceUtilInstance {
		public static final PreferenceUtil instance = new PreferenceUtil();
	}

	public static PreferenceUtil getInstance(Context ctx) {
		if (isFirstStart) {
			isFirstStart = false;
			context = ctx;
			// The null checks keep any file already opened, and the isFirstStart guard means each
			// file is opened at most once per process.
			if (settings == null)
				settings = context.getSharedPreferences("settings",
						Context.MODE_PRIVATE);
			if (user == null)
				user = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
			if (SICode == null)
				SICode = context.getSharedPreferences("SICode",
						Context.MODE_PRIVATE);
			if (Imei == null)
				Imei = context.getSharedPreferences("Imei", Context.MODE_PRIVATE);
			if (FirstLaunch == null)
				FirstLaunch = context.getSharedPreferences("FirstLaunch",
						Context.MODE_PRIVATE);
			if (IsSwitch == null)
				IsSwitch = context.getSharedPreferences("IsSwitch",
						Context.MODE_PRIVATE);
		}
		return PreferenceUtil.PreferenceUtilInstance.instance;
	}

	/**
	 * 设置服务器ip
	 * 
	 * @param serverIp
	 */
	public void setServerIP(String serverIp) {
		Editor editor = settings.edit();
		editor.putString("ServerIP", serverIp);
		editor.commit();
	}

	/**
	 * 获取服务器ip
	 * 
	 * @return
	 */
	public String getServerIP() {
		// Returns an empty string until setServerIP has stored a value.
		return settings.getString("ServerIP", "");
	}

	/**
	 * 获取手机的软件版本名
	 * 
	 * @return
	 */
	public String getVersionName() {
		// Stays "0" if the package lookup throws, so a failed lookup is only logged and never
		// propagates to the caller.
		String versionName = "0";
		try {
			// ---get the package info---
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			Log.e(TAG, EUtils.printStackTrace(e));
		}
		return versionName;
	}

	/**
	 * 获取手机的软件版本号
	 * 
	 * @return
	 */
	public int getVersionCode() {
		// Falls back to 0 when the package lookup throws, in the same way getVersionName falls
		// back to "0".
		int versionCode = 0;
		try {
			// ---get the package info---
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			Log.e(TAG, EUtils.printStackTrace(e));
		}
		return versionCode;
	}

	/**
	 * 设置SI序列号
	 * 
	 * @param siCode
	 */
	public void setSICode(String siCode) {
		Editor editor = SICode.edit();
		editor.putString("SICode", siCode);
		editor.commit();
	}

	/**
	 * 获取SI序列号
	 * 
	 * @return
	 */
	public String getSICode() {
		return SICode.getString("SICode", "");
	}

	/**
	 * 设置手机imei
	 * 
	 * @param imei
	 */
	public void setPhoneImei(String imei) {
		Editor editor = Imei.edit();
		editor.putString("PhoneIMEI", imei);
		editor.commit();
	}

	/**
	 * 获取手机的imei
	 * 
	 * @return
	 */
	public String getPhoneImei() {
		return Imei.getString("PhoneIMEI", "");
	}

	/**
	 * 设置是否第一次启动
	 * 
	 * @param isFirst
	 */
	public void setFirstLaunch(boolean isFirst) {
		Editor editor = FirstLaunch.edit();
		editor.putBoolean("FirstLaunch", isFirst);
		editor.commit();
	}

	/**
	 * 获取是否第一次启动
	 * 
	 * @return
	 */
	public boolean getFirstLaunch() {
		// Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
		// has been stored.
		return FirstLaunch.getBoolean("FirstLaunch", true);
	}

	public void setIsSwitch(boolean is_switch) {
		Editor editor = IsSwitch.edit();
		editor.putBoolean("ISSWITCH", is_switch);
		editor.commit();
	}

	/**
	 * 获取是否切换
	 * 
	 * @return
	 */
	public boolean getIsSwitc() {
		// Reads the key written by setIsSwitch, and returns false when it was never set.
		return IsSwitch.getBoolean("ISSWITCH", false);
	}

	/**
	 * 记下排行榜已看过
	 */
	public void setRankRead(boolean isRead) {
		Editor editor = settings.edit();
		editor.putBoolean("RankRead", isRead);
		editor.commit();
	}

	/**
	 * 获取成长入口是否显示照片网页
	 */
	public boolean getisPhotoShow() {
		return settings.getBoolean("isPhotoShow", false);
	}

	/**
	 * 保存登录用户；密码不写入本地，并清除以前保存的密码
	 */
	public void setUserId(UserIdAndPasswordInfo info) {
		Editor editor = user.edit();
		editor.putBoolean("LoginAuto", info.isAutoLogin());
		editor.putString("LoginUserId", info.getUserid());
		// Drops any password saved earlier, so getUser afterwards returns an empty password along
		// with the new user id.
		editor.remove("LoginPassword");
		editor.putString("login_user_businessid", info.getBusinessid());
		editor.commit();
	}

	/**
	 * Writes empty values instead of removing the keys, so getUser then returns the same values it
	 * would for a user who was never saved.
	 */
	public void clearUserIdInfo() {
		Editor editor = user.edit();
		editor.putBoolean("LoginAuto", false);
		editor.putString("LoginUserId", "");
		editor.putString("LoginPassword", "");
		editor.putString("login_user_businessid", "");
		editor.commit();
	}

	/**
	 * Builds a new object on every call from the user file, using false or empty strings for any
	 * missing key.
	 */
	public UserIdAndPasswordInfo getUser() {
		UserIdAndPasswordInfo item = new UserIdAndPasswordInfo();
		item.setAutoLogin(user.getBoolean("LoginAuto", false));
		item.setUserid(user.getString("LoginUserId", ""));
		item.setUserPassword(user.getString("LoginPassword", ""));
		item.setBusinessid(user.getString("login_user_businessid", ""));
		return item;
	}

}
