// Part of the stand-in for the kindergarten server that can't be had: each class's daily schedule,
// weekly recipe and week plan.
package server;

import static server.KindergartenServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file's lists {@code schedules} and {@code recipes} hold blocks ({@code titledate} with rows
 * {@code timetables} of {@code time} and {@code content}) and {@code weekPlans} holds weeks
 * ({@code messageid}, {@code title}, days as such blocks), each record of one {@code class}. A request
 * gets those of the user's class (a teacher's, or a parent's first child's); {@code scheduleApp}'s
 * {@code messageid} picks another class when it names one.
 */
public final class Schedules {
	private final KindergartenServer server;

	private Schedules(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the schedule, recipe and week plan actions to the server. */
	public static void register(KindergartenServer server) {
		Schedules s = new Schedules(server);
		server.add("scheduleApp.action", s::schedule);
		server.add("recipeApp.action", s::recipe);
		server.add("weekScheduleApp.action", s::weekPlan);
	}

	private Map<String, Object> schedule(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> named = server.find("classes", "id", p.getOrDefault("messageid", ""));
		return blocks(named != null ? text(named, "id") : classOf(p), "schedules", "schedules");
	}

	private Map<String, Object> recipe(Map<String, String> p, Map<String, String> files) {
		return blocks(classOf(p), "recipes", "schedules");
	}

	private Map<String, Object> weekPlan(Map<String, String> p, Map<String, String> files) {
		return blocks(classOf(p), "weekPlans", "info");
	}

	/** The records of a data list that belong to the class, without their class field, under the reply key. */
	private Map<String, Object> blocks(String classId, String list, String key) {
		if (classId == null) {
			return Endpoint.fail("未找到所在班级");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> record : server.list(list)) {
			if (text(record, "class").equals(classId)) {
				Map<String, Object> r = new LinkedHashMap<>(record);
				r.remove("class");
				out.add(r);
			}
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put(key, out);
		return reply;
	}

	/** The class of a teacher, or of a parent's first child; null for anyone else. */
	private String classOf(Map<String, String> p) {
		String userid = p.getOrDefault("userid", "");
		Map<String, Object> teacher = server.find("teachers", "userid", userid);
		if (teacher != null) {
			return text(teacher, "class");
		}
		Map<String, Object> child = userid.isEmpty() ? null : server.find("students", "parentphone", userid);
		return child == null ? null : text(child, "class");
	}
}
