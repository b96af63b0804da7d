/*
 * Base screen that sets up shared helpers and a broadcast hook for every activity built on it.
 * onCreate hides the title bar, fetches the properties, preference, Base, image loader and L
 * helpers, adds the activity to MyApplication's registry and registers a receiver whose broadcasts
 * reach the overridable loadSuccess. Later lifecycle steps log each transition; onStop and any key
 * press dismiss the loading dialog, and onDestroy leaves the registry, hides the keyboard and
 * unregisters the receiver. loadDateFromNet builds a NetRequest from the shared WebService
 * parameters, lets a ParamsListener extend it and then starts a WebService task.
 */
package com.torrelia.core.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.L;
import com.torrelia.core.utils.PreferenceUtil;
import com.torrelia.core.utils.PropertiesUtil;
import com.torrelia.core.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;

public class BaseActivity extends Activity {

	private static final String tag = "BaseActivity";

	/**
	 * Set by resigterReceiver during onCreate; a non-null value is what makes onDestroy unregister
	 * it.
	 */
	public Receiver receiver;

	// 共享文件
	protected PreferenceUtil pre = null;

	protected PropertiesUtil pro = null;

	/**
	 * Built around this activity; supplies the loading dialog and toasts used here and by
	 * subclasses.
	 */
	protected Base base = null;

	protected ImageLoader imageLoader = null;

	// handler
	public Handler handler;

	public L l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content view is set, so subclasses must
		// call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化数据
		pro = PropertiesUtil.getInstance(this);
		pre = PreferenceUtil.getInstance(this);
		base = new Base(this);
		imageLoader = ImageLoader.getInstance();
		// Paired with removeActivity in onDestroy, so the registry holds the activity only while
		// it is alive.
		MyApplication.addActivity(this);
		l = new L(this);
		Log.d(tag, "onCreate:" + getClass());
		// handler
		handler = new Handler();

		// The receiver registered here is unregistered in onDestroy, and the null check there
		// relies on receiver being set by this call.
		resigterReceiver();
	}

	public PreferenceUtil getPre() {
		return pre;
	}

	public void setPre(PreferenceUtil pre) {
		this.pre = pre;
	}

	public PropertiesUtil getPro() {
		return pro;
	}

	public void setPro(PropertiesUtil pro) {
		this.pro = pro;
	}

	public Base getBase() {
		return base;
	}

	public void setBase(Base base) {
		this.base = base;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(tag, "onActivityResult:" + getClass());
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Dismisses any loading dialog and the keyboard so neither is left over a screen that is
		// no longer visible.
		base.hideLoadingDialog();
		hideInputMethod();
		Log.d(tag, "onStop:" + getClass());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(tag, "onRestart:" + getClass());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(tag, "onStart:" + getClass());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(tag, "onPause:" + getClass());
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every resume, so each screen is put back into portrait;
		// the check skips the call when portrait is already requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		Log.d(tag, "onResume:" + getClass());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "onKeyDown:" + getClass());
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Only the first back event (repeat count 0) finishes with RESULT_CANCELED and returns
			// true; repeats from holding the key go to default handling.
			if (event.getRepeatCount() == 0) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key-down dismisses the loading dialog before normal dispatch; the null check covers
		// events arriving before onCreate assigns base.
		if (event.getAction() == KeyEvent.ACTION_DOWN && base != null) {
			base.hideLoadingDialog();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "onDestroy:" + getClass());
		MyApplication.removeActivity(this);
		hideInputMethod();
		// Unregisters before super.onDestroy so the receiver never outlives the activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * hide input method
	 */
	@SuppressWarnings("static-access")
	private void hideInputMethod() {
		// The window token comes from the focused view, so with nothing focused there is nothing
		// to hide and the call is skipped.
		InputMethodManager manger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			manger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void hideInputBoard() {
		InputMethodManager manger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			manger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 收到广播时的回调，子类重写
	 */
	public void loadSuccess(Intent data) {
	}

	/**
	 * 初始化广播
	 */
	public void resigterReceiver() {
		// A broadcast with either action, sent by any component, reaches loadSuccess.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("UPLOADSUCCESS");
		filter.addAction("submitPar");
		registerReceiver(receiver, filter);
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so loadSuccess overrides may update views directly.
			loadSuccess(intent);
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param context
	 * @param intent
	 */
	public void sendBroadCast(Context context, Intent intent) {
		// A null intent is ignored without sending anything.
		if (intent != null) {
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 以基本参数请求 url：listener 添加参数并调整请求设置
	 */
	public void loadDateFromNet(String url, ParamsListener listener, WebService.CallBack callBack) {
		// Order matters: base parameters go in first so the listener can add to or replace them
		// (replacing a key keeps its original position in the LinkedHashMap), and the settings
		// object is read only after the listener has filled it.
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.setUrl(url);
		WebServiceParams intercalate = new WebServiceParams();
		listener.onAddParamsListener(request.map);
		listener.onAddIntercalateListener(intercalate);
		request.isShowDialog = intercalate.isShowDialog;
		WebService task = new WebService(this, request, callBack);
		// A null message leaves WebService's own dialog text in place.
		if (intercalate.DialogMessage != null) {
			task.setDialogMessage(intercalate.DialogMessage);
		}
		task.setPullToRefreshView(intercalate.pullToRefreshView);
		task.startTask();
	}

	/**
	 * 请求参数与请求设置
	 */
	public interface ParamsListener {
		void onAddParamsListener(LinkedHashMap<String, String> params);

		void onAddIntercalateListener(WebServiceParams intercalate);
	}

	/**
	 * 请求设置：是否显示等待框、等待框文字、结束刷新的下拉控件
	 */
	public static class WebServiceParams {
		/**
		 * Defaults to showing the waiting dialog unless the listener turns it off.
		 */
		public boolean isShowDialog = true;
		public String DialogMessage;
		public PullToRefreshView pullToRefreshView;
	}
}
