/*
 * Receives WeChat callbacks for payments and other requests. onCreate hands the launching intent
 * to the WeChat SDK, which reports back through onResp. A successful pay response has its extData
 * split into an order code and message id, which are sent to the server and may also open the pay
 * result screen. Any other response shows a toast, and on success it also records a share and may
 * add points. Network calls go through WebService with the progress dialog turned off.
 */
package com.torrelia.mj.kindergarten.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.activity.PayResultActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.mj.kindergarten.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseTitleActivity implements
		IWXAPIEventHandler {

	/**
	 * Set up in onCreate and reused by onNewIntent, so the SDK handle must exist before a new
	 * intent arrives.
	 */
	private IWXAPI api;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
		// The activity closes right after handing the intent over, so it never stays on screen.
		// Toasts and activities started from the callbacks go on showing after it closes.
		finish();
	}

	public void onReq(BaseReq req) {
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the one the
		// activity was first launched with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void onResp(BaseResp resp) {
		// 5: response to a WeChat pay request
		if (resp.getType() == 5) {
			PayResp res = (PayResp) resp;
			if (res.errCode == 0) {
				// Example: extData "A1:M7:9" splits into three parts, so isPayTask("A1","M7") runs
				// and the result screen opens for order A1. "A1:M7" only runs isPayTask. "A1:"
				// splits to one part, because split drops trailing empty strings, so nothing
				// happens.
				if(res.extData.contains(":")){
					String[] s = res.extData.split(":");
					if (s.length>1){
						isPayTask(s[0],s[1]);
					}
					// The third part must be exactly "9"; any other value, or a missing third
					// part, skips the result screen.
					if (s.length==3&&s[2].equals("9")){
						Intent intent = new Intent(this,PayResultActivity.class);
						intent.putExtra("pay",1);
						intent.putExtra("ordercode",s[0]);
						startActivity(intent);
					}
				}
			}
		} else {
			int result;

			// Maps the SDK error code to a string resource for the toast; codes not listed fall
			// back to the unknown message.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = R.string.errcode_success;
					shareTask();
					// A share is always reported on success, but points are only requested when a
					// message id is stored in MyApplication.
					if(!TextUtils.isEmpty(MyApplication.messageid)){
						addIntegral("2");
					}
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
	}


	/**
	 * Posts the default WebService parameters to shareRecordApp.action without a dialog; the
	 * server reply is not used.
	 */
	private void shareTask() {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		request.map = map;
		request.setUrl("shareRecordApp.action");
		request.setShowDialog(false);
		WebService task = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void success(JsonObject result) {

			}

			@Override
			public void failure(String result) {

			}
		});
		task.startTask();
	}

	/**
	 * Adds the given type and MyApplication.messageid to the default parameters and posts them to
	 * integralApp.action; every reply is ignored.
	 */
	private void addIntegral(String type) {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("type",type);
		map.put("messageid", MyApplication.messageid);
		request.map = map;
		request.isShowDialog = false;
		request.setUrl("integralApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void success(JsonObject result) {
			}

			@Override
			public void failure(String result) {
			}
		});
		service.startTask();
	}

    /**
     * Sends the order code and message id parsed from extData to getWeixinOrderDetailApp.action
     * without a dialog.
     */
    private void isPayTask(String ordercode,String messageid){
        NetRequest request = new NetRequest();
        LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("ordercode",ordercode);
		map.put("messageid",messageid);
        request.map = map;
        request.isShowDialog = false;
        request.setUrl("getWeixinOrderDetailApp.action");
        WebService service = new WebService(this, request, new WebService.CallBack() {

            @Override
            public void success2(JSONObject result) {
                // Only the success2 path gives the user feedback; a failure stays silent.
                base.toast("支付成功！");
            }

            @Override
            public void success(JsonObject result) {

            }

            @Override
            public void failure(String result) {
            }
        });
        service.startTask();
    }


	/**
	 * Queries the same order detail action through the base class loadDateFromNet, adding the
	 * order code and system=android with the dialog off; all callbacks are empty.
	 */
	public void getWeixinOrderDetailApp(final String ordercode){
		loadDateFromNet("getWeixinOrderDetailApp.action", new BaseActivity.ParamsListener() {
			@Override
			public void onAddParamsListener(LinkedHashMap<String, String> params) {
				params.put("ordercode",ordercode);
				params.put("system","android");
			}
			@Override
			public void onAddIntercalateListener(BaseActivity.WebServiceParams intercalate) {
				intercalate.isShowDialog = false;
			}
		}, new WebService.CallBack() {
			@Override
			public void success2(JSONObject result) {

			}
			@Override
			public void success(JsonObject result) {
			}
			@Override
			public void failure(String result) {

			}
		});
	}

}
