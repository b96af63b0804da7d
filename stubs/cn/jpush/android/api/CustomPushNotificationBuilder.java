/*
 * Stand-in for the push service's client SDK: the layout a pushed notification would use.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public final int iconViewId;
	public int statusBarDrawable;
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
		// Only iconViewId is kept; JPush also uses the layout, title and text ids.
		this.iconViewId = iconViewId;
	}
}
