/*
 * Stand-in for the WeChat SDK, which can't be had here. WeChat itself is not on the device: a
 * request is kept in sentRequests, and the answer WeChat would give comes to the app's
 * <package>.wxapi entry activity as an Intent that handleIntent turns into a BaseResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Requests the app has sent to WeChat, oldest first. */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_resp_type")) {
					return false;
				}
				BaseResp resp = new BaseResp(intent.getIntExtra("_wxapi_resp_type", 0));
				resp.errCode = intent.getIntExtra("_wxapi_resp_errcode", 0);
				resp.transaction = intent.getStringExtra("_wxapi_resp_transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
