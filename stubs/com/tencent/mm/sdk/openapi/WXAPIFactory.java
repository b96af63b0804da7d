/*
 * Stand-in for the WeChat SDK, which can't be had here. WeChat itself is not on the device: a
 * request is kept in sentRequests, and the answer WeChat would give comes to the app's
 * <package>.wxapi entry activity as an Intent that handleIntent turns into a BaseResp.
 * WeChat pay is a billing service: a PayReq is answered at once, to <package>.wxapi.WXPayEntryActivity,
 * as not paid (ERR_USER_CANCEL); only a test's own call to payNext() makes the next answer paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Requests the app has sent to WeChat, oldest first. */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
	private static boolean paidNext;

	/** For tests only: the next pay request is answered paid. */
	public static synchronized void payNext() {
		paidNext = true;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored here; the SDK's handle checks the WeChat app's
		// signature when checkSignature is true.
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				if (req instanceof PayReq) {
					boolean paid;
					synchronized (WXAPIFactory.class) {
						paid = paidNext;
						paidNext = false;
					}
					Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("_wxapi_resp_type", req.getType())
							.putExtra("_wxapi_resp_errcode", paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
							.putExtra("_wxapi_payresp_extdata", ((PayReq) req).extData);
					context.startActivity(answer);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_resp_type")) {
					return false;
				}
				int type = intent.getIntExtra("_wxapi_resp_type", 0);
				BaseResp resp;
				if (type == 5) {
					PayResp pay = new PayResp();
					pay.extData = intent.getStringExtra("_wxapi_payresp_extdata");
					resp = pay;
				} else {
					resp = new BaseResp(type);
				}
				resp.errCode = intent.getIntExtra("_wxapi_resp_errcode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
