/*
 * Base for the login screen. The login button first runs QueryTask to ask the server which
 * identities the account has, then runs LoginTask with the chosen identity's businessid. With one
 * identity, login continues straight away; with several, the user picks from a list of school,
 * class and student names. The loading dialog opened by QueryTask stays up into LoginTask and is
 * hidden by whichever step ends the flow. A forget-password dialog resets the password through the
 * same UserService.
 */
package com.torrelia.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrelia.core.entity.LoginQuery;
import com.torrelia.core.entity.UserIdAndPasswordInfo;
import com.torrelia.core.result.Result;
import com.torrelia.core.result.ResultLoginQuery;
import com.torrelia.core.service.UserService;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.indergarten.core.R;

/**
 * 登录界面：查询账号的身份，多个时先选择学校，登录成功后保存用户并交给子类打开主界面
 */
public abstract class BaseLoginActivity extends BaseActivity {
	private EditText username;
	private EditText userpwd;
	private UserService userService;

	public abstract RoleType roleType();

	/**
	 * 登录成功后打开的界面
	 */
	protected abstract void loginSuccessOpenAvtivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userService = new UserService(this);
		username = (EditText) findViewById(R.id.id_login_username);
		userpwd = (EditText) findViewById(R.id.id_login_userpwd);
		// Prefills the last saved user id.
		username.setText(pre.getUser().getUserid());
		Button login = (Button) findViewById(R.id.id_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userid = username.getText().toString().trim();
				String pwd = userpwd.getText().toString().trim();
				// Both fields are trimmed before the blank check, so whitespace-only input is
				// rejected and surrounding spaces are never sent.
				if (StringUtils.isBlank(userid) || StringUtils.isBlank(pwd)) {
					base.toast(getString(R.string.login_userphone_or_password_empty));
					return;
				}
				new QueryTask().execute(userid, pwd);
			}
		});
		TextView forget = (TextView) findViewById(R.id.id_login_forget_pwd);
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForgetPwdDialog();
			}
		});
	}

	/**
	 * 查询账号可登录的身份
	 */
	private class QueryTask extends AsyncTask<String, Void, ResultLoginQuery> {
		/**
		 * Saved in doInBackground so that onPostExecute can hand the same credentials to
		 * LoginTask.
		 */
		private String userid;
		private String pwd;

		@Override
		protected void onPreExecute() {
			base.showLoadingDialog("正在登录...");
		}

		@Override
		protected ResultLoginQuery doInBackground(String... params) {
			userid = params[0];
			pwd = params[1];
			return userService.loginQuery(userid, pwd, PhoneUtil.getImei(BaseLoginActivity.this));
		}

		@Override
		protected void onPostExecute(final ResultLoginQuery result) {
			// Counts as failure if the call failed, the status is not "1", or no identities came
			// back. The dialog is hidden only on the branches that do not go on to LoginTask.
			if (!result.isSuccess || !"1".equals(result.status) || result.info == null) {
				base.hideLoadingDialog();
				base.toast(result.describe);
			} else if (result.info.size() == 1) {
				// The loading dialog stays open here; LoginTask hides it when it finishes.
				new LoginTask().execute(userid, pwd, result.info.get(0).businessid);
			} else {
				base.hideLoadingDialog();
				String[] items = new String[result.info.size()];
				for (int i = 0; i < items.length; i++) {
					LoginQuery query = result.info.get(i);
					// Each choice reads as the school, then grade and class joined, then the
					// student. The index matches result.info, so which maps straight back to that
					// entry's businessid.
					items[i] = query.schoolname + " " + query.gradename + query.classname + " " + query.studentname;
				}
				new AlertDialog.Builder(BaseLoginActivity.this).setTitle(R.string.select_login)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog was hidden while the list was shown, so it is opened
								// again before logging in.
								base.showLoadingDialog("正在登录...");
								new LoginTask().execute(userid, pwd, result.info.get(which).businessid);
							}
						}).show();
			}
		}
	}

	/**
	 * 以选中的学校登录，成功后保存用户
	 */
	private class LoginTask extends AsyncTask<String, Void, Result> {
		@Override
		protected Result doInBackground(String... params) {
			String imei = PhoneUtil.getImei(BaseLoginActivity.this);
			// The device id and the credentials, including auto-login set to true, are written to
			// pre before the login request goes out.
			pre.setPhoneImei(imei);
			UserIdAndPasswordInfo info = new UserIdAndPasswordInfo();
			info.setUserid(params[0]);
			info.setUserPassword(params[1]);
			info.setBusinessid(params[2]);
			info.setAutoLogin(true);
			// 服务器根据保存的 businessid 确定学校，登录前先保存
			pre.setUserId(info);
			Result result = userService.login(params[0], params[1], imei, pre.getVersionName(), Build.MODEL);
			if (!result.isSuccess || !"1".equals(result.status)) {
				// A failed login removes the credentials written above, so they are kept only
				// after success.
				pre.clearUserIdInfo();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			base.hideLoadingDialog();
			if (result.isSuccess && "1".equals(result.status)) {
				// Reached only when the credentials written in doInBackground were kept.
				loginSuccessOpenAvtivity();
			} else {
				base.toast(result.describe);
			}
		}
	}

	/**
	 * 忘记密码：输入手机号和姓名，服务器重置密码
	 */
	private void showForgetPwdDialog() {
		View view = getLayoutInflater().inflate(R.layout.activity_forget_pwd, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
		TextView tip = (TextView) view.findViewById(R.id.id_forgetpwd_tip);
		final EditText phone = (EditText) view.findViewById(R.id.id_forgetpwd_phone);
		final EditText name = (EditText) view.findViewById(R.id.id_forgetpwd_name);
		// Parents and other roles get different instructions and a different hint for the name
		// field.
		boolean patriarch = roleType() == RoleType.PATRIARCH;
		tip.setText(patriarch ? R.string.forget_pwd_patriarch_tip : R.string.forget_pwd_other_tip);
		name.setHint(patriarch ? R.string.forget_pwd_patriarch_hint_name : R.string.forget_pwd_other_hint_name);
		// Starts with whatever is typed in the login account field.
		phone.setText(username.getText());
		view.findViewById(R.id.id_forgetpwd_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userid = phone.getText().toString().trim();
				final String studentname = name.getText().toString().trim();
				// Uses the same empty-field message as the login button.
				if (StringUtils.isBlank(userid) || StringUtils.isBlank(studentname)) {
					base.toast(getString(R.string.login_userphone_or_password_empty));
					return;
				}
				new AsyncTask<Void, Void, Result>() {
					@Override
					protected Result doInBackground(Void... params) {
						return userService.resetPassword(userid, PhoneUtil.getImei(BaseLoginActivity.this), studentname);
					}

					@Override
					protected void onPostExecute(Result result) {
						base.toast(result.describe);
						// The server's describe text is shown either way; on failure the dialog
						// stays open so the user can try again.
						if (result.isSuccess && "1".equals(result.status)) {
							dialog.dismiss();
						}
					}
				}.execute();
			}
		});
	}
}
