/*
 * Stand-in for the WeChat SDK: a pay request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	/**
	 * Only appId and extData here; the SDK's PayReq also carries partnerId, prepayId, nonceStr,
	 * timeStamp, packageValue and sign.
	 */
	public String appId;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
