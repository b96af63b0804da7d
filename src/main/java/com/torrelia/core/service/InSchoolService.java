/*
 * Queries class attendance for a user from the inSchoolApp action and maps each entry of the
 * reply's "inschool" array to an InSchool record. The list is filled only when the request
 * succeeds and the array is present. Success here does not check status.
 */
package com.torrelia.core.service;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.entity.InSchool;
import com.torrelia.core.result.ResultInSchool;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;

import java.util.LinkedHashMap;
import java.util.Vector;

public class InSchoolService {

	/**
	 * 班级考勤接口
	 */
	public ResultInSchool queryInSchool(String userid, String imei) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userid);
		map.put("imei", imei);

		JsonObject jsonObject = CustomerHttpClient.execute(map,
				"inSchoolApp.action");
		// Logs the whole reply, and calls toString on it directly.
		Log.i("DevTrace", "info:" + jsonObject.toString());
		ResultInSchool result = new ResultInSchool();
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");

		JsonArray array = GUtils.getAsJsonArray(jsonObject,
				"inschool");
		// If the request fails or the array is missing, result.inschool is never assigned.
		if (result.isSuccess && array != null) {
			Vector<InSchool> inschools = new Vector<InSchool>();

			for (int i = 0; i < array.size(); i++) {
				InSchool baby = new InSchool();
				JsonObject object = array.get(i).getAsJsonObject();
				baby.classname = GUtils.getString(object, "classname");
				baby.icon = GUtils.getString(object, "icon");
				baby.name = GUtils.getString(object, "name");
				baby.phone = GUtils.getString(object, "phone");
				baby.state = GUtils.getString(object, "state");
				// The reply's "studentId" key fills the record's id field.
				baby.id = GUtils.getString(object, "studentId");
				inschools.add(baby);
			}
			result.inschool = inschools;
			return result;
		} else {
			return result;
		}
	}

}
