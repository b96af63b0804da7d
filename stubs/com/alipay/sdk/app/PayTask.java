/*
 * Stand-in for the Alipay client SDK, which can't be had here. It is a billing service: with no Alipay
 * on the device, nothing is paid and every payment is answered unpaid. Only a test's own call to
 * payNext() makes the next payment answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paidNext;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next pay() is answered paid. */
	public static synchronized void payNext() {
		paidNext = true;
	}

	/** Answers "resultStatus={9000}..." when a test paid, otherwise the unpaid "resultStatus={6001}...". */
	public synchronized String pay(String orderInfo) {
		// Answers at once; Alipay's pay() blocks until its checkout closes.
		boolean paid = paidNext;
		paidNext = false;
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
