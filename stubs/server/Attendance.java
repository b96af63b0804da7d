// Part of the stand-in for the kindergarten server that can't be had: the attendance actions of the attendance tab.
package server;

import static server.KindergartenServer.text;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A teacher's students with their state today, and signing a student in or out on the parent's behalf.
 * Each sign-in or sign-out is a record of the list {@code attendance}: {@code student}, {@code date}
 * (yyyy-MM-dd), {@code time} and {@code type} ("1" in, "2" out). A student's state today is "0" without
 * a record of today, else the type of the last one.
 */
public final class Attendance {
	private final KindergartenServer server;

	private Attendance(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the attendance actions to the server. */
	public static void register(KindergartenServer server) {
		Attendance a = new Attendance(server);
		server.add("inSchoolApp.action", a::inSchool);
		server.add("allographApp.action", a::allograph);
	}

	/** The students of the teacher's class: absent ones first, then in the order they were signed. */
	private Map<String, Object> inSchool(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> teacher = server.find("teachers", "userid", p.getOrDefault("userid", ""));
		if (teacher == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		Map<String, Object> c = server.find("classes", "id", text(teacher, "class"));
		List<Map<String, Object>> students = new ArrayList<>();
		for (Map<String, Object> s : server.list("students")) {
			if (text(s, "class").equals(text(teacher, "class"))) {
				students.add(s);
			}
		}
		students.sort(Comparator.comparing((Map<String, Object> s) -> last(s) == null ? "" : text(last(s), "time")));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : students) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("classname", text(c, "name"));
			row.put("icon", server.fileUrl(text(s, "icon")));
			row.put("name", text(s, "name"));
			row.put("phone", text(s, "parentphone"));
			row.put("state", state(s));
			row.put("studentId", text(s, "id"));
			out.add(row);
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put("inschool", out);
		return reply;
	}

	/** Signs a student of the teacher's class in (type "1", absent students only) or out (type "2", present ones). */
	private Map<String, Object> allograph(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> teacher = server.find("teachers", "userid", p.getOrDefault("userid", ""));
		if (teacher == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		Map<String, Object> student = server.find("students", "id", p.getOrDefault("messageid", ""));
		if (student == null || !text(student, "class").equals(text(teacher, "class"))) {
			return Endpoint.fail("该学生不在您的班级");
		}
		String type = p.getOrDefault("type", "");
		String state = state(student);
		if ("1".equals(type)) {
			if (!"0".equals(state)) {
				return Endpoint.fail("该学生今天已签到");
			}
		} else if ("2".equals(type)) {
			if ("0".equals(state)) {
				return Endpoint.fail("该学生今天还未签到");
			}
			if ("2".equals(state)) {
				return Endpoint.fail("该学生今天已签退");
			}
		} else {
			return Endpoint.fail("签到类型错误");
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("student", text(student, "id"));
		record.put("date", LocalDate.now().toString());
		record.put("time", LocalDateTime.now().toString());
		record.put("type", type);
		server.list("attendance").add(record);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "1".equals(type) ? "代签到成功" : "代签退成功");
		return reply;
	}

	/** "0" absent, "1" signed in, "2" signed out, today. */
	private String state(Map<String, Object> student) {
		Map<String, Object> last = last(student);
		return last == null ? "0" : text(last, "type");
	}

	/** The student's last record of today, or null. */
	private Map<String, Object> last(Map<String, Object> student) {
		Map<String, Object> last = null;
		String today = LocalDate.now().toString();
		for (Map<String, Object> r : server.list("attendance")) {
			if (text(r, "student").equals(text(student, "id")) && text(r, "date").equals(today)) {
				last = r;
			}
		}
		return last;
	}
}
