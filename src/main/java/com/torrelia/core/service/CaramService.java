/*
 * Fetches the video entries for a user and device from the server and maps each item of the info
 * array into a CaramData inside a ResultCaram.
 */
package com.torrelia.core.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.entity.CaramData;
import com.torrelia.core.result.ResultCaram;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;

import java.util.LinkedHashMap;
import java.util.Vector;

public class CaramService{
	
	public CaramService() {
	}
	/**
	 * 获取视频信息
	 * @param userid
	 * @param imei
	 * @return
	 */
	public ResultCaram getCaramData(String userid, String imei){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid",userid);
		params.put("imei", imei);
		
		JsonObject json = CustomerHttpClient.execute(params,
				"playVideoApp.action");
		ResultCaram result = new ResultCaram();
		result.isSuccess = GUtils.getBoolean(json, "isSuccess");
		result.describe = GUtils.getString(json, "describe");
		// A missing status reads as "-1".
		result.status = GUtils.getString(json, "status", "-1");
		
		JsonArray caramArray =GUtils.getAsJsonArray(json, "info");
		JsonObject jsonObject;
		CaramData caramData;
		// Entries are parsed only when the server reports success; with no info array, carams is
		// left unset.
		if (result.isSuccess) {
			if (caramArray != null) {
				Vector<CaramData> carams = new Vector<CaramData>();
				for (int i = 0; i < caramArray.size(); i++) {
					caramData=new CaramData();
					jsonObject = caramArray.get(i).getAsJsonObject();
					caramData.type = GUtils.getInt(jsonObject,"type");
					caramData.name = GUtils.getString(jsonObject,"name");
					caramData.remark = GUtils.getString(jsonObject,"remark");
					caramData.ydserverip = GUtils.getString(jsonObject,"ydserverip");
					caramData.ydserverport = GUtils.getInt(jsonObject,"ydserverport");
					caramData.username= GUtils.getString(jsonObject,"username");
					caramData.password = GUtils.getString(jsonObject,"password");
					caramData.channel = GUtils.getInt(jsonObject,"channel");
					caramData.ydtermid = GUtils.getString(jsonObject,"ydtermid");
					carams.add(caramData);
				}
				result.setCaramDatas(carams);
			}
			// Success is then decided by status alone: "-1", which includes a missing status,
			// turns it false even when isSuccess was true, and any other value keeps it true. A
			// failed response is never turned into success.
			if ("-1".equals(result.status)) {
				result.isSuccess = false;
			}else{
				result.isSuccess = true;
			}
		}

		return result;
	}
}
