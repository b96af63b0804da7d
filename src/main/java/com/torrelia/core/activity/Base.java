/*
 * Wraps an Activity to show a reusable loading dialog, toasts, a status-bar notification and
 * several custom AlertDialogs. The loading dialog and its text view are kept in fields.
 * showLoadingDialog must therefore run before setLoadingDialogText, and a call made while the
 * dialog is showing leaves it as it is. The notification manager is fetched on the first
 * showNotify, and every notification uses one fixed id, so each call replaces the previous
 * notification and cancelNotify removes it. The other dialogs are created on each call and report
 * button presses through the nested callback interfaces.
 */
package com.torrelia.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelia.core.adapter.ShareImageGridAdapter;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.core.utils.ToastUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.indergarten.core.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.util.List;

/**
 * Covers the deprecated Notification fields and setLatestEventInfo used in showNotify.
 */
@SuppressWarnings("deprecation")
public class Base {
	public Activity context;
	/**
	 * Single loading dialog shared by every showLoadingDialog overload and by hideLoadingDialog.
	 */
	private AlertDialog dialog;
	private TextView textView = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private int notifyId = 0x113;

	public Base(Activity context) {
		this.context = context;

	}

	/**
	 * 等待提示框
	 * 
	 * @param message
	 *            void
	 */
	public void showLoadingDialog(CharSequence message) {
		// Nothing is shown for a missing or finishing activity, so no dialog window is attached to
		// an activity that is going away.
		if (context != null && !context.isFinishing()) {
			// A dialog that is already showing is reused untouched, so its first message stays.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new AlertDialog.Builder(context).create();
				// The content view is set after show(), because an AlertDialog installs its own
				// layout when first shown and would replace one set earlier.
				dialog.show();
				dialog.setCancelable(false);
				dialog.setView(null, 0, 0, 0, 0);
				dialog.setContentView(R.layout.loading_dialog);
				textView = (TextView) dialog.findViewById(R.id.text);
				// A null message keeps the layout's default text; an empty string is still applied
				// by the second check and blanks the text.
				if (message != null && StringUtils.isNotEmpty(message + "")) {
					textView.setText(message);
				}
				if ("".equals(message + "")) {
					textView.setText(message);
				}
			}
		}
	}

	/**
	 * 等待提示框，可设置是否可取消
	 * @param message
	 * @param isShow
	 */
	public void showLoadingDialog(CharSequence message,boolean isShow) {
		if (context != null && !context.isFinishing()) {
			if (dialog == null || !dialog.isShowing()) {
				dialog = new AlertDialog.Builder(context).create();
				dialog.show();
				// Here isShow decides whether the back key can dismiss the dialog.
				dialog.setCancelable(isShow);
				dialog.setView(null, 0, 0, 0, 0);
				dialog.setContentView(R.layout.loading_dialog);
				textView = (TextView) dialog.findViewById(R.id.text);
				if (message != null && StringUtils.isNotEmpty(message + "")) {
					textView.setText(message);
				}
				if ("".equals(message + "")) {
					textView.setText(message);
				}
			}
		}
		
	}
	
	/**
	 * 等待提示框
	 */
	public void showLoadingDialog() {
		showLoadingDialog("正在加载数据中...");
	}

	/**
	 * 动态设置Loading文字信息
	 * 
	 * @param message
	 */
	public void setLoadingDialogText(CharSequence message) {
		// textView is set only by showLoadingDialog, so this call must come after it.
		textView.setText(message);
	}

	/**
	 * 取消等待提示框 void
	 */
	public void hideLoadingDialog() {

		// Dismissal is skipped once the activity is finishing.
		if (dialog != null && dialog.isShowing() && context != null
				&& !context.isFinishing())
			dialog.dismiss();

	}

	/**
	 * Every overload ends in ToastUtils.makeText; the defaults are a short duration and icon 1.
	 */
	public void toast(CharSequence message) {
		toast(message, Toast.LENGTH_SHORT, 1);
	}

	public void toast(CharSequence message, int duration) {
		toast(message, duration, 1);
	}

	public void toastIcon(CharSequence message, int icon) {
		toast(message, Toast.LENGTH_SHORT, icon);
	}

	public void toast(CharSequence message, int duration, int icon) {
		ToastUtils.makeText(context, message, duration, icon);
	}

	/**
	 * 隐藏键盘 setInputMode
	 */
	public void closeSoftInputMode(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 显示通知栏 showNotify
	 */
	public void showNotify(CharSequence title, CharSequence message) {
		// The manager and Notification are built on the first call only, so the ticker keeps the
		// first title while later calls change only the title and message.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);// 获得通知管理器
			notification = new Notification();
			notification.icon = R.drawable.ic_notify;
			notification.tickerText = title;
		}
		notification.setLatestEventInfo(context, title, message, null);
		notificationManager.notify(notifyId, notification);
	}

	/**
	 * 清除通知栏 cancelNotify
	 */
	public void cancelNotify() {
		if (notificationManager != null) {
			notificationManager.cancel(notifyId);
		}
	}
	
	/**
	 * 自定义Alertdialog
	 * @param title
	 * @param onDialogClick
	 */
	public void ShowAlertDialog(String title,final OnDialogClick onDialogClick) {
		// A new dialog is created on each call; it is not cancelable, so only its two buttons
		// close it.
		final android.app.AlertDialog builder = new AlertDialog.Builder(context)
				.create();
		if (!builder.isShowing()) {
			builder.show();
		}
		builder.setCancelable(false);
		builder.setView(null, 0, 0, 0, 0);
		builder.setContentView(R.layout.show_alert_dialog);
		builder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		final Button cancelButton = (Button) builder
				.findViewById(R.id.id_alter_cancel);
		Button okButton = (Button) builder.findViewById(R.id.id_alter_ok);
		TextView titleText = (TextView) builder
				.findViewById(R.id.id_alter_title);
		titleText.setText(title);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
					// The callback runs before dismiss, so it gets the dialog while it is still
					// showing.
					onDialogClick.cancel(builder);
					builder.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
					onDialogClick.ok(builder);
					builder.dismiss();
			}
		});
	}
	/**
	 * 图片选择器
	 * @param datelist
	 * @param onDialogClick
	 */
	public void showPicSelectDialog(List<Bitmap> datelist,final OnShareDialogClick onDialogClick){
		
		final android.app.AlertDialog builder = new AlertDialog.Builder(context)
		.create();
		if (!builder.isShowing()) {
			builder.show();
		}
		builder.setCancelable(false);
		builder.setView(null, 10, 0, 10, 0);
		builder.setContentView(R.layout.share_selectpic_dialog);
		builder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		final Button cancelButton = (Button) builder
				.findViewById(R.id.id_alter_cancel);
		Button okButton = (Button) builder.findViewById(R.id.id_alter_ok);
		GridView gridview = (GridView)builder.findViewById(R.id.share_pic_gridview);
		final ShareImageGridAdapter adapter=new ShareImageGridAdapter(context, datelist);
		adapter.setTextCallback(new ShareImageGridAdapter.TextCallback() {
			
			@Override
			public void onListen(int count) {
				
				// The adapter's count changes are passed straight on through listerCount.
				onDialogClick.listerCount(count);
			}
		});
		gridview.setAdapter(adapter);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					onDialogClick.cancel(builder);
					builder.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// OK does not dismiss this dialog: the callback receives it and must close it,
					// and the callback is skipped when the adapter has no bitmap list.
					if(adapter.getBitmapList()!=null)
					onDialogClick.ok(adapter.getBitmapList(),builder);
			}
		});
	}
	/**
	 * 分享
	 * @param bitmap
	 */
	public void showShareDialog(final Bitmap bitmap,final IWXAPI api){
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		if (!builder.isShowing()) {
			builder.show();
		}
		// Unlike the other dialogs, this one can be closed with the back key.
		builder.setCancelable(true);
		builder.setView(null,10,0,10,0);
		builder.setContentView(R.layout.blog_share_layout);
		builder.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		ImageView image=(ImageView)builder.findViewById(R.id.blog_share_layout_imageview);
		TextView send=(TextView)builder.findViewById(R.id.blog_share_layout_send);
		image.setImageBitmap(bitmap);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sendMessage="kdjfkl";
				if(!TextUtils.isEmpty(sendMessage)){
					WXImageObject imgObj = new WXImageObject(bitmap);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					msg.description = sendMessage;
					msg.title =sendMessage;
					// The 150x150 thumbnail is made before the source bitmap is recycled; in the
					// reverse order the scale would read a recycled bitmap.
					Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
					bitmap.recycle();
					msg.thumbData = Utils.bmpToByteArray(thumb, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Utils.buildTransaction("img");
					req.message = msg;
					// WXSceneTimeline posts the image to the WeChat timeline rather than to a
					// chat.
					req.scene =SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					// The dialog closes, since it shows the bitmap recycled above.
					builder.dismiss();

				}else{
					toast("请输入此刻的想法！");
				}
				
			}
		});
		
	}
	/**
	 * 领取奖励的结果框。type 1 领取成功：选择 1 回首页、2 看排行榜；type 2 领取失败：选择 1 重试、2 回首页；
	 * 其余选择只关闭。选择后框即关闭
	 */
	public void showGetRewardDialog(final OnGerRewardClick onGerRewardClick, int type, int totalReward) {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 按钮 POSITIVE(-1)、NEUTRAL(-3)、NEGATIVE(-2) 为选择 1、2、3
				onGerRewardClick.result(which == DialogInterface.BUTTON_POSITIVE ? 1
						: which == DialogInterface.BUTTON_NEUTRAL ? 2 : 3, builder);
			}
		};
		// Any type other than 1 gets the failure text and buttons.
		if (type == 1) {
			builder.setMessage("恭喜您，已成功领取奖励￥" + totalReward + "！");
			builder.setButton(DialogInterface.BUTTON_POSITIVE, "返回首页", listener);
			builder.setButton(DialogInterface.BUTTON_NEUTRAL, "查看排行榜", listener);
		} else {
			builder.setMessage("领取奖励￥" + totalReward + "失败！");
			builder.setButton(DialogInterface.BUTTON_POSITIVE, "重新领取", listener);
			builder.setButton(DialogInterface.BUTTON_NEUTRAL, "返回首页", listener);
		}
		// Both variants get a close button, reported as choice 3.
		builder.setButton(DialogInterface.BUTTON_NEGATIVE, "关闭", listener);
		// Not cancelable, so the dialog closes only through a button and the callback always
		// receives a choice.
		builder.setCancelable(false);
		builder.show();
	}
	public void showSelectTeacherDialog(){
		
	}
	/**
	 * Callbacks for the two buttons of ShowAlertDialog.
	 */
	public interface OnDialogClick{
		public void ok(AlertDialog builder);
		public void cancel(AlertDialog builder);
	}
	public interface OnGerRewardClick{
		/**
		 * type is 1, 2 or 3, following the button mapping in showGetRewardDialog.
		 */
		public void result(int type, Dialog builder);
	}
	public interface OnShareDialogClick{
		public void ok(List<Bitmap> list,AlertDialog builder);
		public void cancel(AlertDialog builder);
		public void listerCount(int count);
	}
}
