// Part of the stand-in for the kindergarten server that can't be had: the students' physical quality records.
package server;

import static server.KindergartenServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The measured items are the data file's {@code physicalitems} ({@code id}, {@code name}, {@code unit}); each
 * record of {@code physicalrecords} holds a student's {@code date} and one value per item ({@code values},
 * item id to value). Students carry {@code gender} and {@code age}.
 */
public final class Physicals {
	private final KindergartenServer server;

	private Physicals(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the physical quality actions to the server. */
	public static void register(KindergartenServer server) {
		Physicals ph = new Physicals(server);
		server.add("physicalStudentListApp.action", ph::students);
		server.add("physicalItemApp.action", ph::items);
		server.add("physicalWriteApp.action", ph::write);
		server.add("physicalReadApp.action", ph::read);
	}

	/** The students of the teacher's class; isWrite is "0" once a student has a record. */
	private Map<String, Object> students(Map<String, String> p, Map<String, String> files) {
		String classid = Albums.classOf(server, p);
		if (classid.isEmpty()) {
			return Endpoint.fail("未找到您的班级");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : server.list("students")) {
			if (text(s, "class").equals(classid)) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("messageid", text(s, "id"));
				row.put("name", text(s, "name"));
				row.put("icon", server.fileUrl(text(s, "icon")));
				row.put("gender", text(s, "gender"));
				row.put("age", text(s, "age"));
				row.put("isWrite", records(text(s, "id")).isEmpty() ? "1" : "0");
				out.add(row);
			}
		}
		return Endpoint.ok(out);
	}

	/** The items to measure, with the student's gender and age. */
	private Map<String, Object> items(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> student = server.find("students", "id", p.getOrDefault("studentid", ""));
		if (student == null) {
			return Endpoint.fail("该学生不存在");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> item : server.list("physicalitems")) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("messageid", text(item, "id"));
			row.put("name", text(item, "name"));
			row.put("unit", text(item, "unit"));
			out.add(row);
		}
		Map<String, Object> reply = Endpoint.ok(out);
		reply.put("gender", text(student, "gender"));
		reply.put("age", text(student, "age"));
		return reply;
	}

	/** Saves a record of date: itemids and values are comma lists in step, one value for every item. */
	private Map<String, Object> write(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> student = server.find("students", "id", p.getOrDefault("studentid", ""));
		if (student == null) {
			return Endpoint.fail("该学生不存在");
		}
		String date = p.getOrDefault("date", "").trim();
		if (date.isEmpty()) {
			return Endpoint.fail("请选择测评日期");
		}
		String[] ids = p.getOrDefault("itemids", "").split(",", -1);
		String[] values = p.getOrDefault("values", "").split(",", -1);
		Map<String, Object> byItem = new LinkedHashMap<>();
		for (int i = 0; i < ids.length && i < values.length; i++) {
			if (server.find("physicalitems", "id", ids[i]) != null && !values[i].trim().isEmpty()) {
				byItem.put(ids[i], values[i].trim());
			}
		}
		if (byItem.size() < server.list("physicalitems").size()) {
			return Endpoint.fail("请填写全部测评项目");
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("student", text(student, "id"));
		record.put("date", date);
		record.put("values", byItem);
		server.list("physicalrecords").add(record);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "保存成功");
		return reply;
	}

	/** A student's records, newest first, each with its items' names and values. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> read(Map<String, String> p, Map<String, String> files) {
		List<Map<String, Object>> records = records(p.getOrDefault("studentid", ""));
		if (records.isEmpty()) {
			return Endpoint.fail("该学生还没有测评记录");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = records.size() - 1; i >= 0; i--) {
			Map<String, Object> values = (Map<String, Object>) records.get(i).get("values");
			List<Map<String, Object>> items = new ArrayList<>();
			for (Map<String, Object> item : server.list("physicalitems")) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("name", text(item, "name"));
				row.put("value", text(values, text(item, "id")) + text(item, "unit"));
				items.add(row);
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("time", text(records.get(i), "date"));
			row.put("items", items);
			out.add(row);
		}
		return Endpoint.ok(out);
	}

	private List<Map<String, Object>> records(String studentid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : server.list("physicalrecords")) {
			if (text(r, "student").equals(studentid)) {
				out.add(r);
			}
		}
		return out;
	}
}
