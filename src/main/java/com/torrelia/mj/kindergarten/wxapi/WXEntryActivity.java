/*
 * Handles WeChat SDK callbacks. onCreate creates and registers the API, passes the launching
 * intent to it with this activity as the handler, and then calls finish. onReq ignores requests.
 * In onResp, a successful response posts a share record and an integral request of type "2" to the
 * server, with no dialog and with empty callbacks. Every response shows a long toast naming the
 * outcome.
 */
package com.torrelia.mj.kindergarten.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.mj.kindergarten.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WXEntryActivity extends BaseTitleActivity implements IWXAPIEventHandler{
	
	 private IWXAPI api;
	 /**
	  * Holds only the share request; the integral request lives in a local variable.
	  */
	 private WebService task;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
		finish();
    }
	
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Holds a string resource id; every switch branch replaces the initial 0 before the toast
		// reads it.
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			// Both requests start before the toast, and their callbacks ignore replies and
			// failures.
			shareTask();
			addIntegral("2");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, getString(result), Toast.LENGTH_LONG).show();
		
	}
	
	private void shareTask() {
		NetRequest request = new NetRequest();
		// Starts from the shared base parameters from getParams; only the action URL
		// "shareRecordApp.action" is specific to this request.
		request.map = WebService.getParams(this);
		request.setUrl("shareRecordApp.action");
		request.setShowDialog(false);
		task = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
			}

			@Override
			public void success2(JSONObject result) {
				
			}

			@Override
			public void failure(String result) {
			}
		});
		task.startTask();

	}
	
	private void addIntegral(String type) {
		
		
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		// The type is added on top of the base parameters; "2" is the only value passed in, from a
		// successful share.
		map.put("type", type);
		
		request.map = map;
		request.isShowDialog = false;
		request.setUrl("integralApp.action");
		WebService service = new WebService(this,request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				
			}
			@Override
			public void success2(JSONObject result) {
				
			}
			@Override
			public void failure(String result) {
				
			}
		});
		service.startTask();
		
	}
}
