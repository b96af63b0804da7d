/*
 * Downloads the images named in the PIC extra, lets the user pick some in a dialog, stacks the
 * picked ones into one bitmap shown in puzzle, and sends a copy of it through the WeChat API when
 * the title's right button is pressed. picture holds the combined bitmap between the selection
 * dialog and the share button. downService holds the downloaded bitmaps until onDestroy releases
 * them.
 */
package com.torrelia.core.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrelia.core.service.DownService;
import com.torrelia.indergarten.core.R;

import java.util.List;

/**
 * 分享博客图片到微信：下载图片，选出要分享的几张拼成一张，再发给微信
 */
public class BaseShareActivity extends BaseTitleActivity {
	/** 微信开放平台的应用ID，与 AppRegister 注册的一致 */
	public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private ImageView puzzle;
	private Bitmap picture;
	private IWXAPI api;
	private DownService downService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.share_layout);
		setTitleShow(true, true);
		setTitleText("分享");
		setRightText("分享");
		puzzle = (ImageView) findViewById(R.id.puzzle);
		// The API object is created and registered with APP_ID in onCreate, before any share can
		// happen.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		base.showLoadingDialog("正在下载图片......");
		downService = new DownService(getIntent().getStringArrayExtra("PIC"));
		downService.setComplete(new DownService.Complete() {
			@Override
			public void onSucessListener(List<Bitmap> bitmapList, String msg) {
				base.hideLoadingDialog();
				selectPictures(bitmapList);
			}

			@Override
			public void onFailListener(String msg) {
				base.hideLoadingDialog();
				base.toast(msg);
			}
		});
		downService.statTask();
	}

	private void selectPictures(List<Bitmap> bitmapList) {
		base.showPicSelectDialog(bitmapList, new Base.OnShareDialogClick() {
			@Override
			public void ok(List<Bitmap> list, AlertDialog builder) {
				// An empty selection keeps the dialog open and shows a prompt.
				if (list.isEmpty()) {
					base.toast("请选择要分享的图片");
					return;
				}
				builder.dismiss();
				picture = buildPicture(list);
				puzzle.setImageBitmap(picture);
			}

			@Override
			public void cancel(AlertDialog builder) {
				// Cancelling the picker closes the whole screen.
				finish();
			}

			@Override
			public void listerCount(int count) {
			}
		});
	}

	/**
	 * 选中的图片从上到下拼成一张
	 */
	private Bitmap buildPicture(List<Bitmap> list) {
		// Width is that of the widest picture and height is the sum of all heights; for example,
		// 400x300 and 600x200 give a 600x500 canvas.
		int width = 0, height = 0;
		for (Bitmap bitmap : list) {
			width = Math.max(width, bitmap.getWidth());
			height += bitmap.getHeight();
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		int top = 0;
		for (Bitmap bitmap : list) {
			// Each picture is centred horizontally: in that example the 400-wide one is drawn at x
			// = 100, top 0, and the next one at x = 0, top 300.
			canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, top, null);
			top += bitmap.getHeight();
		}
		return result;
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		if (picture == null) {
			base.toast("请先选择要分享的图片");
			return;
		}
		// 发送后分享框会回收这张图，所以给它一份拷贝
		base.showShareDialog(picture.copy(Bitmap.Config.ARGB_8888, false), api);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the downloaded bitmaps. picture was drawn from them into its own bitmap, so it is
		// not affected.
		downService.releaseBitmap();
	}
}
