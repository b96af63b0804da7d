/*
 * Asks the server whether a newer Android version exists for the given user, device and current
 * version, and returns its notes, url and version number in a ResultCheckVersion.
 */
package com.torrelia.core.service;

import com.google.gson.JsonObject;
import com.torrelia.core.entity.VersionInfo;
import com.torrelia.core.result.ResultCheckVersion;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;

import java.util.LinkedHashMap;

public class CheckVersionService {
	

	public CheckVersionService() {

	}

	/**
	 * 检查最新版本
	 */
	public ResultCheckVersion checkLastVersion(String userid, String imei,
			String version) {

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("version", version);
		params.put("system", "android");
		params.put("imei", imei);

		JsonObject json = CustomerHttpClient.execute(params,
				"proUpgradeApp.action");
		ResultCheckVersion result = new ResultCheckVersion();
		result.isSuccess = GUtils.getBoolean(json, "isSuccess");
		result.describe = GUtils.getString(json, "describe");
		result.status = GUtils.getString(json, "status", "-1");
		JsonObject jsonInfo = GUtils.getAsJsonObject(json, "info");
		
		VersionInfo versionInfo;
		if (result.isSuccess) {
			// info is filled only on reported success when an info object is present; after that a
			// status of "-1", which includes a missing status, turns the result into failure.
			if (jsonInfo != null) {
				versionInfo=new VersionInfo();
				versionInfo.content = GUtils.getString(jsonInfo, "content");
				versionInfo.url = GUtils.getString(jsonInfo, "url");
				versionInfo.version = GUtils.getString(jsonInfo, "version");
				result.info = versionInfo;
			}
			if ("-1".equals(result.status)) {
				result.isSuccess = false;
			}else{
				result.isSuccess = true;
			}
		}

		return result;
	}
}
