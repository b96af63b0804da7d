/*
 * Stand-in for the push service's client SDK, which can't be had here. It keeps what the app sets
 * (alias, tags, notification builders, stopped or not) in memory and receives no pushes.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
	private static boolean stopped = false;
	private static String alias;
	private static Set<String> tags;
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	/**
	 * Empty here; JPush's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// A null value overwrites here; JPush leaves a null alias or tags unchanged.
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	public static CustomPushNotificationBuilder getPushNotificationBuilder(Integer builderId) {
		return builders.get(builderId);
	}
}
