/*
 * Base for the profile screen: shows the locally stored record for the saved user id and offers
 * password change and logout dialogs. A successful password change writes the new password into
 * the saved credentials, closes this screen and asks the subclass to open the main screen again.
 * Logout clears the saved credentials, optionally empties the image caches, calls
 * MyApplication.exit and then asks the subclass to open the login screen.
 */
package com.torrelia.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.UserIdAndPasswordInfo;
import com.torrelia.core.result.Result;
import com.torrelia.core.result.ResultUser;
import com.torrelia.core.service.UserService;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.indergarten.core.R;

/**
 * 个人资料：显示登录用户的信息，修改密码，退出登录
 */
public abstract class BasePersonActivity extends BaseTitleActivity {
	private UserService userService;

	public abstract void openLogin();

	public abstract RoleType roleType();

	/**
	 * 修改密码后以新密码重新进入主界面
	 */
	public abstract void loginSuccessOpenAvtivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_person);
		setTitleText(getString(R.string.menu_person));
		setTitleShow(true, false);
		userService = new UserService(this);
		String userid = pre.getUser().getUserid();
		// Read from the local store, not the server, so it shows whatever the last login saved.
		ResultUser user = userService.queryLoaclUserinfo(userid);
		((TextView) findViewById(R.id.id_person_name)).setText(user.name);
		((TextView) findViewById(R.id.id_person_account)).setText(userid);
		((TextView) findViewById(R.id.id_person_class)).setText(user.classname);
		((TextView) findViewById(R.id.id_person_school)).setText(user.schoolname);
		((TextView) findViewById(R.id.id_person_client_manager)).setText(user.khusertel);
		// The avatar is loaded through the ImageLoader singleton.
		ImageLoader.getInstance().displayImage(user.icon, (ImageView) findViewById(R.id.id_person_head));
		findViewById(R.id.id_person_pwd_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showModifyPwdDialog();
			}
		});
		findViewById(R.id.id_person_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
	}

	/**
	 * 修改密码：原密码、新密码、确认新密码
	 */
	private void showModifyPwdDialog() {
		View view = getLayoutInflater().inflate(R.layout.activity_modify_pwd, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modify_pwd).setView(view).show();
		final EditText oldpwd = (EditText) view.findViewById(R.id.id_modifypwd_oldpwd);
		final EditText newpwd = (EditText) view.findViewById(R.id.id_modifypwd_newpwd);
		final EditText newpwdOk = (EditText) view.findViewById(R.id.id_modifypwd_newpwd_ok);
		final TextView tip = (TextView) view.findViewById(R.id.id_modifypwd_tip);
		view.findViewById(R.id.id_modifypwd_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldValue = oldpwd.getText().toString().trim();
				final String newValue = newpwd.getText().toString().trim();
				// Both values are trimmed. The confirmation field is compared only after both are
				// non-blank, and it is trimmed the same way.
				if (StringUtils.isBlank(oldValue) || StringUtils.isBlank(newValue)) {
					tip.setText(R.string.modify_pwd_hint_name);
					return;
				}
				// Problems are written to the dialog's tip rather than a toast, and the dialog
				// stays open.
				if (!newValue.equals(newpwdOk.getText().toString().trim())) {
					tip.setText(R.string.modify_pwd_err_twice);
					return;
				}
				new AsyncTask<Void, Void, Result>() {
					@Override
					protected Result doInBackground(Void... params) {
						// The new password is passed before the old one.
						return userService.updatePwd(pre.getUser().getUserid(), PhoneUtil.getImei(BasePersonActivity.this),
								newValue, oldValue);
					}

					@Override
					protected void onPostExecute(Result result) {
						if (result.isSuccess && "1".equals(result.status)) {
							// The saved credentials take the new password so that later logins
							// from pre use it.
							UserIdAndPasswordInfo info = pre.getUser();
							info.setUserPassword(newValue);
							pre.setUserId(info);
							dialog.dismiss();
							base.toast(getString(R.string.modify_pwd_success));
							// This screen is finished before the main screen is requested, so it
							// does not stay behind it.
							finish();
							loginSuccessOpenAvtivity();
						} else {
							// The server's describe text goes into the tip, and the dialog stays
							// open for another try.
							tip.setText(result.describe);
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * 退出登录：清除保存的用户，可同时清除本地缓存，回到登录界面
	 */
	private void showLogoutDialog() {
		View view = getLayoutInflater().inflate(R.layout.logout_dialog, null);
		final CheckBox clearCache = (CheckBox) view.findViewById(R.id.id_clear_cache);
		new AlertDialog.Builder(this).setTitle(R.string.logout_title).setView(view)
				.setPositiveButton(R.string.loginout, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The credentials are cleared whether or not the cache box is ticked.
						pre.clearUserIdInfo();
						if (clearCache.isChecked()) {
							// The memory and disk image caches are emptied only when the box is
							// ticked.
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
						}
						// MyApplication.exit is called before openLogin, so the login screen is
						// opened last.
						MyApplication.exit();
						openLogin();
					}
				}).setNegativeButton(R.string.logincontinue, null).show();
	}
}
