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
 * ({@code title}, days as such blocks), each record of one {@code class}. A request gets those of the
 * teacher's class.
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
		return blocks(Albums.classOf(server, p), "schedules", "schedules");
	}

	private Map<String, Object> recipe(Map<String, String> p, Map<String, String> files) {
		return blocks(Albums.classOf(server, p), "recipes", "schedules");
	}

	private Map<String, Object> weekPlan(Map<String, String> p, Map<String, String> files) {
		return blocks(Albums.classOf(server, p), "weekPlans", "info");
	}

	/** The records of a data list that belong to the class, without their class field, under the reply key. */
	private Map<String, Object> blocks(String classId, String list, String key) {
		if (classId.isEmpty()) {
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
}
