/*
 * Fetches timetable-style data from three server actions and parses nested JSON arrays into
 * vectors of ScheduleList titles, each holding ScheduleRow time/content pairs. scheduleApp and
 * recipeApp share the same parse of "schedules" then "timetables". weekScheduleApp adds an outer
 * "info" level of weeks. The methods handle empty data differently: the first two leave data
 * fields unset when an array is missing or empty, while weekScheduleApp always creates empty
 * vectors. Only weekScheduleApp also requires status "1" for success.
 */
package com.torrelia.core.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.entity.ScheduleList;
import com.torrelia.core.entity.ScheduleRow;
import com.torrelia.core.entity.WeekScheduleEntity;
import com.torrelia.core.result.ResultSchedule;
import com.torrelia.core.result.ResultWeekSchedule;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;

import java.util.LinkedHashMap;
import java.util.Vector;

public class ExpandService {

	/**
	 * 获取课表(周信息)
	 */
	public ResultSchedule scheduleApp(String userid, String imei,
			String messageid) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userid);
		map.put("imei", imei);
		// messageid is sent only by this method; recipeApp sends just userid and imei.
		map.put("messageid", messageid);

		JsonObject jsonObject = CustomerHttpClient.execute(map,
				"scheduleApp.action");
		ResultSchedule result = new ResultSchedule();
		// Success comes from GUtils.getIsSuccess alone; status is stored but not checked.
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");

		JsonArray schedules = GUtils
				.getAsJsonArray(jsonObject, "schedules");
		// A missing or empty "schedules" array leaves result.data unset rather than empty.
		if (schedules != null && schedules.size() > 0) {
			result.data = new Vector<ScheduleList>();
			for (int i = 0; i < schedules.size(); i++) {
				JsonObject weekJobject = schedules.get(i).getAsJsonObject();
				ScheduleList week = new ScheduleList();
				week.title = GUtils.getString(weekJobject, "titledate");
				JsonArray timetables = GUtils.getAsJsonArray(
						weekJobject, "timetables");
				// A group with no rows is still added with its title, but its data stays unset.
				if (timetables != null && timetables.size() > 0) {
					week.data = new Vector<ScheduleRow>();
					for (int j = 0; j < timetables.size(); j++) {
						JsonObject rowJobject = timetables.get(j)
								.getAsJsonObject();
						ScheduleRow row = new ScheduleRow();
						row.content = GUtils.getString(rowJobject, "content");
						row.time = GUtils.getString(rowJobject, "time");
						week.data.add(row);
					}
				}
				result.data.add(week);
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * 获取食谱
	 */
	public ResultSchedule recipeApp(String userid, String imei) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userid);
		map.put("imei", imei);

		// Parsing below matches scheduleApp line for line; only the action and parameters differ.
		JsonObject jsonObject = CustomerHttpClient.execute(map, "recipeApp.action");
		ResultSchedule result = new ResultSchedule();
		result.isSuccess = GUtils.getIsSuccess(jsonObject);
		result.describe = GUtils.getString(jsonObject, "describe");
		result.status = GUtils.getString(jsonObject, "status");

		JsonArray schedules = GUtils
				.getAsJsonArray(jsonObject, "schedules");
		if (schedules != null && schedules.size() > 0) {
			result.data = new Vector<ScheduleList>();
			for (int i = 0; i < schedules.size(); i++) {
				JsonObject weekJobject = schedules.get(i).getAsJsonObject();
				ScheduleList week = new ScheduleList();
				week.title = GUtils.getString(weekJobject, "titledate");
				JsonArray timetables = GUtils.getAsJsonArray(
						weekJobject, "timetables");
				if (timetables != null && timetables.size() > 0) {
					week.data = new Vector<ScheduleRow>();
					for (int j = 0; j < timetables.size(); j++) {
						JsonObject rowJobject = timetables.get(j)
								.getAsJsonObject();
						ScheduleRow row = new ScheduleRow();
						row.content = GUtils.getString(rowJobject, "content");
						row.time = GUtils.getString(rowJobject, "time");
						week.data.add(row);
					}
				}
				result.data.add(week);
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * 获取周计划(每周每天的安排)
	 */
	public ResultWeekSchedule weekScheduleApp(String userid, String imei) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userid);
		map.put("imei", imei);

		JsonObject jsonObject = CustomerHttpClient.execute(map, "weekScheduleApp.action");
		ResultWeekSchedule result = new ResultWeekSchedule();
		// status is read first because the success flag depends on it being "1".
		result.status = GUtils.getString(jsonObject, "status");
		result.isSuccess = GUtils.getIsSuccess(jsonObject) && "1".equals(result.status);
		result.describe = GUtils.getString(jsonObject, "describe");
		// data is always non-null, so an empty reply gives an empty vector rather than an unset
		// field.
		result.data = new Vector<WeekScheduleEntity>();
		JsonArray weeks = GUtils.getAsJsonArray(jsonObject, "info");
		// The null check is part of the loop condition, so a missing "info" array skips the loop
		// without a separate branch.
		for (int i = 0; weeks != null && i < weeks.size(); i++) {
			JsonObject weekJobject = weeks.get(i).getAsJsonObject();
			WeekScheduleEntity week = new WeekScheduleEntity();
			week.title = GUtils.getString(weekJobject, "title");
			// Three levels are built. For example, 2 weeks with 7 days each, and 3 rows per day,
			// give 2 WeekScheduleEntity objects holding 14 ScheduleList objects and 42 ScheduleRow
			// objects.
			week.data = new Vector<ScheduleList>();
			JsonArray days = GUtils.getAsJsonArray(weekJobject, "schedules");
			for (int j = 0; days != null && j < days.size(); j++) {
				JsonObject dayJobject = days.get(j).getAsJsonObject();
				ScheduleList day = new ScheduleList();
				day.title = GUtils.getString(dayJobject, "titledate");
				day.data = new Vector<ScheduleRow>();
				JsonArray timetables = GUtils.getAsJsonArray(dayJobject, "timetables");
				for (int k = 0; timetables != null && k < timetables.size(); k++) {
					JsonObject rowJobject = timetables.get(k).getAsJsonObject();
					ScheduleRow row = new ScheduleRow();
					row.content = GUtils.getString(rowJobject, "content");
					row.time = GUtils.getString(rowJobject, "time");
					day.data.add(row);
				}
				week.data.add(day);
			}
			result.data.add(week);
		}
		return result;
	}

}
