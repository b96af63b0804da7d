/*
 * Base for the profile screen. It shows the user's name and avatar from local user data and routes
 * taps to the rank screen, the points screen and logout. Subclasses supply the login screen, the
 * push shutdown and the two target intents, while showLogoutDialog runs a fixed logout sequence.
 */
package com.torrelia.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.result.ResultUser;
import com.torrelia.core.service.UserService;
import com.torrelia.core.type.RoleType;
import com.torrelia.indergarten.core.R;

/**
 * "我的"页：头像、姓名，进入积分排行榜和我的积分，退出登录
 */
public abstract class MyBabyActivity extends BaseTitleActivity {

	public abstract void openLogin();

	public abstract RoleType roleType();

	public abstract void loginSuccessOpenAvtivity();

	/**
	 * 退出登录时停止接收该用户的推送
	 */
	public abstract void stopJPush();

	/**
	 * 积分排行榜
	 */
	public abstract Intent onIntentRank();

	/**
	 * 我的积分
	 */
	public abstract Intent onIntentJiFen();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_me);
		setTitleText(getString(R.string.baby_me_title));
		setTitleShow(true, false);
		// The user id comes from saved preferences and the profile from
		// UserService.queryLoaclUserinfo, so this screen makes no request to the server.
		ResultUser user = new UserService(this).queryLoaclUserinfo(pre.getUser().getUserid());
		((TextView) findViewById(R.id.activity_baby_me_name)).setText(user.name);
		ImageLoader.getInstance().displayImage(user.icon, (ImageView) findViewById(R.id.activity_baby_me_icon));
		findViewById(R.id.activity_baby_me_lin_rank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(onIntentRank());
			}
		});
		findViewById(R.id.activity_baby_me_lin_jifen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(onIntentJiFen());
			}
		});
		findViewById(R.id.activity_baby_me_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
	}

	/**
	 * 退出登录：清除保存的用户，可同时清除本地缓存，停止推送，回到登录界面
	 */
	private void showLogoutDialog() {
		View view = getLayoutInflater().inflate(R.layout.logout_dialog, null);
		final CheckBox clearCache = (CheckBox) view.findViewById(R.id.id_clear_cache);
		new AlertDialog.Builder(this).setTitle(R.string.logout_title).setView(view)
				.setPositiveButton(R.string.loginout, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored user data is cleared first, then the caches if the box is ticked.
						// Push is stopped and MyApplication.exit runs, and only then is openLogin
						// called.
						pre.clearUserIdInfo();
						if (clearCache.isChecked()) {
							// Both the memory and disk image caches are dropped, so images are
							// loaded again the next time they are shown.
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
						}
						stopJPush();
						MyApplication.exit();
						openLogin();
					}
				}).setNegativeButton(R.string.logincontinue, null).show();
	}
}
