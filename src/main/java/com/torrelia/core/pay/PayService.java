/*
 * Runs one Alipay payment by building the order string from a PayEntity and handing it to
 * PayTask.pay from doInBackground. onPostExecute then maps the returned text to exactly one of the
 * three CallBack methods. The entity, activity and callback are fixed at construction and are read
 * only when pay runs.
 */
package com.torrelia.core.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.torrelia.os.AsyncTask;

/**
 * 支付宝付款：把订单交给支付宝客户端，按返回的 resultStatus 回调
 */
public class PayService {
	private PayEntity entity;
	private Activity activity;
	private CallBack callBack;

	public PayService(PayEntity entity, Activity activity, CallBack callBack) {
		this.entity = entity;
		this.activity = activity;
		this.callBack = callBack;
	}

	/**
	 * 订单信息，字段值加双引号，以 & 连接
	 */
	private String getOrderInfo() {
		// Field order is fixed. For example, order A1, subject x, body y and fee 0.01 give
		// out_trade_no="A1"&subject="x"&body="y"&total_fee="0.01".
		return "out_trade_no=\"" + entity.getOut_trade_no() + "\"&subject=\"" + entity.getSubject() + "\"&body=\""
				+ entity.getBody() + "\"&total_fee=\"" + entity.getTotal_fee() + "\"";
	}

	/**
	 * 在后台调起支付，结果回到主线程：9000 成功，8000 确认中，其余失败
	 */
	public void pay() {
		final String orderInfo = getOrderInfo();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return new PayTask(activity).pay(orderInfo);
			}

			@Override
			protected void onPostExecute(String result) {
				// The regex keeps only the digits inside resultStatus={...}, so
				// resultStatus={9000};memo={} becomes 9000. Text with no match comes back whole,
				// equals neither code and goes to failure.
				String status = result.replaceAll(".*resultStatus=\\{(\\d*)\\}.*", "$1");
				if (status.equals("9000")) {
					callBack.success("支付成功");
				} else if (status.equals("8000")) {
					callBack.paying("支付结果确认中");
				} else {
					callBack.failure("支付失败");
				}
			}
		}.execute();
	}

	/**
	 * 付款结果回调
	 */
	public interface CallBack {
		void success(String msg);

		void paying(String msg);

		void failure(String msg);
	}
}
