// Part of the stand-in for the kindergarten server that can't be had: leave requests and medicine reminders.
package server;

import static server.KindergartenServer.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The leave requests ({@code leaves}) and medicine reminders ({@code pills}) parents filed for their children,
 * as the teacher of the children's class sees them, newest first; the teacher marks a medicine as given.
 */
public final class LeaveAndPills {
	private final KindergartenServer server;

	private LeaveAndPills(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the leave and medicine actions to the server. */
	public static void register(KindergartenServer server) {
		LeaveAndPills l = new LeaveAndPills(server);
		server.add("leaveApp.action", l::leaves);
		server.add("pillsApp.action", l::pills);
		server.add("takePillApp.action", l::takePill);
	}

	/** The leave requests of the teacher's class: child, class, when filed, from and to, reason. */
	private Map<String, Object> leaves(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> teacher = server.find("teachers", "userid", p.getOrDefault("userid", ""));
		if (teacher == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> leave : ofClass("leaves", teacher)) {
			Map<String, Object> entry = child(leave);
			entry.put("time", text(leave, "time"));
			entry.put("start", text(leave, "start"));
			entry.put("end", text(leave, "end"));
			entry.put("reason", text(leave, "reason"));
			out.add(entry);
		}
		return Endpoint.ok(out);
	}

	/** The medicine reminders of the teacher's class: child, class, day and each medicine with its mark. */
	private Map<String, Object> pills(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> teacher = server.find("teachers", "userid", p.getOrDefault("userid", ""));
		if (teacher == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> pill : ofClass("pills", teacher)) {
			Map<String, Object> entry = child(pill);
			entry.put("date", text(pill, "date"));
			entry.put("medicines", pill.get("medicines"));
			out.add(entry);
		}
		return Endpoint.ok(out);
	}

	/** Marks the medicine {@code messageid} of a reminder of the teacher's class as given. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> takePill(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> teacher = server.find("teachers", "userid", p.getOrDefault("userid", ""));
		if (teacher == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		String id = p.getOrDefault("messageid", "");
		for (Map<String, Object> pill : ofClass("pills", teacher)) {
			for (Map<String, Object> medicine : (List<Map<String, Object>>) pill.get("medicines")) {
				if (text(medicine, "id").equals(id)) {
					medicine.put("taken", "1");
					Map<String, Object> reply = Endpoint.ok();
					reply.put("describe", "已确认服药");
					return reply;
				}
			}
		}
		return Endpoint.fail("没有找到该服药提醒");
	}

	/** The records of a list whose child is in the teacher's class, newest first by their time or date. */
	private List<Map<String, Object>> ofClass(String key, Map<String, Object> teacher) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : server.list(key)) {
			if (text(server.find("students", "id", text(r, "student")), "class").equals(text(teacher, "class"))) {
				out.add(r);
			}
		}
		out.sort(Comparator.comparing((Map<String, Object> r) -> text(r, "time") + text(r, "date")).reversed());
		return out;
	}

	/** A record's child's name, icon and class name. */
	private Map<String, Object> child(Map<String, Object> record) {
		Map<String, Object> student = server.find("students", "id", text(record, "student"));
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("name", text(student, "name"));
		entry.put("icon", server.fileUrl(text(student, "icon")));
		entry.put("classname", text(server.find("classes", "id", text(student, "class")), "name"));
		return entry;
	}
}
