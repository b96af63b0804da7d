// Part of the stand-in for the kindergarten server that can't be had: the school notice actions.
package server;

import static server.KindergartenServer.text;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The people and classes a notice can go to, sending a notice and the list of a teacher's notices. A notice
 * is a record of the list {@code notices}: {@code messageid}, {@code from} (the sender's userid),
 * {@code sendname}, {@code text}, {@code date}, {@code receivename}, and its recipients: {@code type} (group
 * codes: "1" all teachers, "2" all parents, "3" all classes), {@code teacherids}, {@code parentids} (userids)
 * and {@code classids}. A teacher receives a notice to all teachers or all classes, to them or to their class.
 */
public final class Notices {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] GROUPS = { "1", "所有教师", "2", "所有家长", "3", "所有班级" };

	private final KindergartenServer server;

	private Notices(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the notice actions to the server. */
	public static void register(KindergartenServer server) {
		Notices n = new Notices(server);
		server.add("getClassesAndUsersBySchoolApp.action", n::recipients);
		server.add("publicInteractionToAllApp.action", n::send);
		server.add("interactionListApp.action", n::list);
	}

	/** The other teachers, the parents and the classes of the school. */
	private Map<String, Object> recipients(Map<String, String> p, Map<String, String> files) {
		String userid = p.getOrDefault("userid", "");
		if (staff(userid) == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		List<Map<String, Object>> teachers = new ArrayList<>();
		for (Map<String, Object> t : server.list("teachers")) {
			if (!text(t, "userid").equals(userid)) {
				teachers.add(person(t));
			}
		}
		List<Map<String, Object>> parents = new ArrayList<>();
		for (Map<String, Object> parent : server.list("parents")) {
			parents.add(person(parent));
		}
		List<Map<String, Object>> classes = new ArrayList<>();
		for (Map<String, Object> c : server.list("classes")) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("messageid", text(c, "id"));
			row.put("classname", text(c, "name"));
			classes.add(row);
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("teachers", teachers);
		info.put("parents", parents);
		info.put("classes", classes);
		return Endpoint.ok(info);
	}

	private Map<String, Object> person(Map<String, Object> record) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("messageid", text(record, "userid"));
		row.put("name", text(record, "name"));
		row.put("tel", text(record, "userid"));
		row.put("icon", server.fileUrl(text(record, "icon")));
		return row;
	}

	/** Stores a notice from a teacher to the groups and people named; it needs a text and a recipient. */
	private Map<String, Object> send(Map<String, String> p, Map<String, String> files) {
		String userid = p.getOrDefault("userid", "");
		Map<String, Object> sender = staff(userid);
		if (sender == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		String body = p.getOrDefault("text", "").trim();
		if (body.isEmpty()) {
			return Endpoint.fail("通知内容不能为空");
		}
		List<String> types = new ArrayList<>(split(p.get("type")));
		types.remove("0");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < GROUPS.length; i += 2) {
			if (types.contains(GROUPS[i])) {
				names.add(GROUPS[i + 1]);
			}
		}
		if (names.size() != types.size()) {
			return Endpoint.fail("通知对象类型错误");
		}
		List<String> teacherids = split(p.get("teacherids"));
		List<String> parentids = split(p.get("parentids"));
		List<String> classids = split(p.get("classids"));
		if (!addNames(names, "teachers", "userid", "name", teacherids)
				|| !addNames(names, "parents", "userid", "name", parentids)
				|| !addNames(names, "classes", "id", "name", classids)) {
			return Endpoint.fail("通知对象不存在");
		}
		if (names.isEmpty()) {
			return Endpoint.fail("请选择要通知的对象");
		}
		Map<String, Object> notice = new LinkedHashMap<>();
		notice.put("messageid", server.newId());
		notice.put("from", userid);
		notice.put("sendname", text(sender, "name"));
		notice.put("text", body);
		notice.put("date", LocalDateTime.now().format(DATE));
		notice.put("receivename", String.join("、", names));
		notice.put("type", types);
		notice.put("teacherids", teacherids);
		notice.put("parentids", parentids);
		notice.put("classids", classids);
		server.list("notices").add(notice);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "发送成功");
		return reply;
	}

	/** Adds the names of the records whose key is one of the ids; false when one is unknown. */
	private boolean addNames(List<String> names, String list, String key, String name, List<String> ids) {
		for (String id : ids) {
			Map<String, Object> record = server.find(list, key, id);
			if (record == null) {
				return false;
			}
			names.add(text(record, name));
		}
		return true;
	}

	/** The notices the teacher sent or received, newest first. */
	private Map<String, Object> list(Map<String, String> p, Map<String, String> files) {
		String userid = p.getOrDefault("userid", "");
		Map<String, Object> teacher = staff(userid);
		if (teacher == null) {
			return Endpoint.fail("该账号不是本园老师");
		}
		String classId = text(teacher, "class");
		List<Map<String, Object>> notices = new ArrayList<>();
		for (Map<String, Object> n : server.list("notices")) {
			List<String> types = strings(n.get("type"));
			if (text(n, "from").equals(userid) || strings(n.get("teacherids")).contains(userid)
					|| types.contains("1") || types.contains("3") || strings(n.get("classids")).contains(classId)) {
				notices.add(n);
			}
		}
		notices.sort(Comparator.comparing((Map<String, Object> n) -> Long.parseLong(text(n, "messageid"))).reversed());
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> n : notices) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (String key : new String[] { "text", "date", "sendname", "receivename" }) {
				row.put(key, text(n, key));
			}
			out.add(row);
		}
		return Endpoint.ok(out);
	}

	/** A teacher of the school, or null. */
	private Map<String, Object> staff(String userid) {
		return server.find("teachers", "userid", userid);
	}

	/** The entries of a comma list, without blanks and repeats. */
	private static List<String> split(String list) {
		List<String> out = new ArrayList<>();
		for (String s : list == null ? new String[0] : list.split(",")) {
			if (!s.trim().isEmpty() && !out.contains(s.trim())) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static List<String> strings(Object list) {
		List<String> out = new ArrayList<>();
		if (list instanceof List) {
			for (Object o : (List<?>) list) {
				out.add(String.valueOf(o));
			}
		}
		return out;
	}
}
