/*
 * Posts a user's feedback text, app version and device identifiers to the server's feedback
 * action, tagged with the fixed system value "android", and returns the reply's describe and
 * status.
 */
package com.torrelia.core.service;

import com.google.gson.JsonObject;
import com.torrelia.core.result.Result;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;

import java.util.LinkedHashMap;

public class FeedbackService {
	
	public Result feedback(String version, String text, String userid,
			String imei) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("system", "android");
		params.put("version", version);
		params.put("text", text);
		params.put("userid", userid);
		params.put("imei", imei);

		JsonObject jsonObject = CustomerHttpClient.execute(params,
				"feedbackApp.action");
		Result result = new Result();
		// Success comes from GUtils.getIsSuccess alone; status is copied but not compared with
		// "1".
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");

		return result;
	}
}
