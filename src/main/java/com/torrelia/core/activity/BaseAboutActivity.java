/*
 * Abstract about screen that shows the version name and SI code from pre, plus an icon and QR code
 * whose drawables subclasses supply. The check button runs CheckLastVersionAsyncTask, which calls
 * CheckVersionService off the main thread. When the result carries update info, it shows a dialog
 * whose OK starts the download service with that url. A failed check shows a toast and closes the
 * screen.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.result.ResultCheckVersion;
import com.torrelia.core.service.CheckVersionService;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.Utils;
import com.torrelia.indergarten.core.R;

/**
 * 关于
 */
public abstract class BaseAboutActivity extends BaseTitleActivity implements View.OnClickListener {

	private TextView verTextView = null;
	private TextView cvTextView = null;
	private Button updateButton = null;
	private ImageView version_icon,version_app_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_about);
		setTitleShow(true,false);
		setTitleText(getString(R.string.menu_about));
		verTextView = (TextView) findViewById(R.id.id_version_count);
		cvTextView = (TextView) findViewById(R.id.id_version_cv_count);
		updateButton = (Button) findViewById(R.id.id_version_app_check);
		
		verTextView.setText(pre.getVersionName());
		cvTextView.setText(pre.getSICode());
		updateButton = (Button) findViewById(R.id.id_version_app_check);
		// Only updateButton registers this activity as its listener, so that button is the one
		// that starts a check.
		updateButton.setOnClickListener(this);
		
		version_icon=(ImageView)findViewById(R.id.id_version_icon);
		version_app_qrcode=(ImageView)findViewById(R.id.id_version_app_qrcode);
		
		version_icon.setBackgroundResource(getResAppICON());
		version_app_qrcode.setBackgroundResource(getResQrCode());
	}

	@Override
	public void onClick(View v) {
		// Each click starts a new task.
		new CheckLastVersionAsyncTask().execute();
	}

	private class CheckLastVersionAsyncTask extends AsyncTask<String, String,ResultCheckVersion>{

		@Override
		protected ResultCheckVersion doInBackground(String... params) {
			// Runs off the main thread and sends the user id, the device IMEI and the current
			// version name.
			return new CheckVersionService().checkLastVersion(pre.getUser().getUserid(),
					PhoneUtil.getImei(getApplication()),
					pre.getVersionName());
		}
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts.
			base.showLoadingDialog("正在检测版本,请稍候......");
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ResultCheckVersion result) {
			base.hideLoadingDialog();
			if(result.isSuccess){
				if(null != result.info){
					// When info is present, its url is offered for download; otherwise describe is
					// only shown as a toast.
					MyAlerDialogtip(result.describe, result.info.url);
				}else{
					base.toast(result.describe, 1);
				}
			}else{
				base.toast(result.describe, 2);
				// A failed check closes the about screen as well.
				finish();
			}
		}
	}
	/**
	 * 版本提示
	 * @param describe
	 * @param url
	 */
	@SuppressLint("InflateParams")
	private void MyAlerDialogtip(String describe,final String url) {
		final android.app.AlertDialog builder = new AlertDialog.Builder(BaseAboutActivity.this).create();
		if (!builder.isShowing()) {
			// show() comes first so that the custom content view set after it is kept.
			builder.show();
		}
		builder.setCancelable(false);
		builder.setView(null,0,0,0,0);
		builder.setContentView(R.layout.popwindow_alerdialog);
		builder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		TextView titleTextView=(TextView)builder.findViewById(R.id.id_alter_title);
		Button cancelButton = (Button) builder.findViewById(R.id.id_alter_cancel);
		Button okButton = (Button) builder.findViewById(R.id.id_alter_ok);
		titleTextView.setText(describe);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					builder.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// The download needs an SD card; without one the dialog stays open.
					if(Utils.isHaveSDcard() ){
						builder.dismiss();
						Intent upgrade = new Intent();
						// The action is the package name plus ".checkVersion". Android 5.0 and
						// later reject implicit intents passed to startService, so the intent goes
						// through Utils.createExplicitFromImplicitIntent first.
						upgrade.setAction(getApplication().getPackageName() + ".checkVersion");
						upgrade.putExtra("url", url);
						startService(Utils.createExplicitFromImplicitIntent(getApplicationContext(),upgrade));
					}else{
						base.toast("请插入sdcard后尝试下载！");
					}
			}
		});
	}
	
	/**
	 * Drawable resource id set as the background of the icon view in onCreate.
	 */
	protected abstract int getResAppICON();
	/**
	 * Drawable resource id set as the background of the QR code view in onCreate.
	 */
	protected abstract int getResQrCode();
}
