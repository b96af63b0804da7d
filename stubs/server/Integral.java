// Part of the stand-in for the kindergarten server that can't be had: points, the teachers' ranking,
// the month's tasks and the rewards.
package server;

import static server.KindergartenServer.text;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each report to {@code integralApp.action} earns points by its type (1 opening a blog list, 2 a share,
 * 3 a purchase): they are added to the account's {@code integral} and logged in {@code integrallog}
 * ({@code id}, {@code userid}, {@code type}, {@code score}, {@code time}). The log gives the points
 * detail, the school's teacher ranking per month and the month's tasks: days with points, blog lists
 * opened and weeks with points. Last month's finished tasks and a top-three place earn a reward, claimed
 * once with a mobile number ({@code rewardclaims}).
 */
public final class Integral {
	private static final int PAGE = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Points and the detail's text per report type. */
	private static final Map<String, Integer> POINTS = Map.of("1", 1, "2", 2, "3", 10);
	private static final Map<String, String> REASONS = Map.of("1", "浏览班级博客", "2", "分享", "3", "购买");
	/** The month's tasks: days with points, blog lists opened, weeks with points. */
	private static final int PLAN_DAYS = 20, PLAN_BLOGS = 10, PLAN_WEEKS = 4;
	private static final int TASK_REWARD = 20;
	private static final int[] RANK_REWARDS = { 100, 50, 30 };
	private static final String RULE_FILE = "integral_rule.html";

	private final KindergartenServer server;

	private Integral(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the points actions to the server. */
	public static void register(KindergartenServer server) {
		Integral i = new Integral(server);
		server.add("integralApp.action", i::report);
		server.add("integralDetailApp.action", i::detail);
		server.add("getTeacherRanklistBySchoolApp.action", i::rankList);
		server.add("getMyTaskApp.action", i::task);
		server.add("getMyRewardApp.action", i::reward);
		server.add("acceptRewardApp.action", i::accept);
	}

	/** Logs a report and adds its points to the account. */
	private Map<String, Object> report(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> account = account(p);
		Integer points = POINTS.get(p.getOrDefault("type", ""));
		if (account == null || points == null) {
			return Endpoint.fail("参数错误");
		}
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("id", server.newId());
		entry.put("userid", text(account, "userid"));
		entry.put("type", p.get("type"));
		entry.put("score", String.valueOf(points));
		entry.put("time", LocalDateTime.now().format(TIME));
		server.list("integrallog").add(entry);
		String total = text(account, "integral");
		account.put("integral", String.valueOf((total.isEmpty() ? 0 : Integer.parseInt(total)) + points));
		return Endpoint.ok();
	}

	/** The total, this month's place and the log newest first, a page after {@code messageid} for sizetype "0". */
	private Map<String, Object> detail(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> account = account(p);
		if (account == null) {
			return Endpoint.fail("该账号不存在");
		}
		String userid = text(account, "userid");
		boolean more = "0".equals(p.get("sizetype"));
		long after = more ? Long.parseLong(p.getOrDefault("messageid", "0")) : Long.MAX_VALUE;
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Map<String, Object>> log = server.list("integrallog");
		for (int i = log.size() - 1; i >= 0 && rows.size() < PAGE; i--) {
			Map<String, Object> e = log.get(i);
			if (text(e, "userid").equals(userid) && Long.parseLong(text(e, "id")) < after) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("type", REASONS.get(text(e, "type")));
				row.put("time", text(e, "time"));
				row.put("score", text(e, "score"));
				row.put("messageid", text(e, "id"));
				rows.add(row);
			}
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put("total", text(account, "integral").isEmpty() ? "0" : text(account, "integral"));
		reply.put("url", server.fileUrl(RULE_FILE));
		reply.put("ranking", String.valueOf(place(userid, YearMonth.now())));
		reply.put("detail", rows);
		return reply;
	}

	/** The school's teachers by points in last month (classify "0") or this month ("1"), a page after the place {@code messageid}. */
	private Map<String, Object> rankList(Map<String, String> p, Map<String, String> files) {
		YearMonth month = "0".equals(p.get("classify")) ? YearMonth.now().minusMonths(1) : YearMonth.now();
		int after = "0".equals(p.get("sizetype")) ? Integer.parseInt(p.getOrDefault("messageid", "0")) : 0;
		List<Map<String, Object>> ranked = ranking(month);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = after; i < ranked.size() && rows.size() < PAGE; i++) {
			Map<String, Object> t = ranked.get(i);
			int score = score(text(t, "userid"), month);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("messageid", String.valueOf(i + 1));
			row.put("icon", server.fileUrl(text(t, "icon")));
			row.put("name", text(t, "name"));
			row.put("score", String.valueOf(score));
			row.put("isTaskComplete", tasksDone(text(t, "userid"), month) ? "1" : "0");
			row.put("rankReward", String.valueOf(rankReward(i + 1, score)));
			rows.add(row);
		}
		return Endpoint.ok(rows);
	}

	/** This month's tasks and how far the user is with each. */
	private Map<String, Object> task(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> account = account(p);
		if (account == null) {
			return Endpoint.fail("该账号不存在");
		}
		int[] done = finished(text(account, "userid"), YearMonth.now());
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("planPer", String.valueOf(PLAN_DAYS));
		info.put("finishPer", String.valueOf(done[0]));
		info.put("planBlog", String.valueOf(PLAN_BLOGS));
		info.put("finishBlog", String.valueOf(done[1]));
		info.put("planJournal", String.valueOf(PLAN_WEEKS));
		info.put("finishJournal", String.valueOf(done[2]));
		info.put("isFinish", tasksDone(text(account, "userid"), YearMonth.now()) ? "本月任务已完成" : "本月任务未完成");
		info.put("describe", "完成本月全部任务可得任务奖励￥" + TASK_REWARD + "，积分排行前三名可得￥" + RANK_REWARDS[0] + "、￥"
				+ RANK_REWARDS[1] + "、￥" + RANK_REWARDS[2] + "，下月领取。");
		return Endpoint.ok(info);
	}

	/** Last month's reward: the task part, the ranking part and whether it can still be claimed. */
	private Map<String, Object> reward(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> account = account(p);
		if (account == null) {
			return Endpoint.fail("该账号不存在");
		}
		String userid = text(account, "userid");
		YearMonth month = YearMonth.now().minusMonths(1);
		boolean done = tasksDone(userid, month);
		int place = place(userid, month);
		int rankReward = place > 0 ? rankReward(place, score(userid, month)) : 0;
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("isTaskComplete", done ? "1" : "0");
		info.put("taskReward", String.valueOf(done ? TASK_REWARD : 0));
		info.put("taskDescribe", done ? month.getMonthValue() + "月任务全部完成" : "");
		info.put("rank", place > 0 ? String.valueOf(place) : "");
		info.put("rankReward", String.valueOf(rankReward));
		info.put("rankDescribe", place > 0 ? month.getMonthValue() + "月积分排行第" + place + "名" : "");
		info.put("status", claim(userid, month) != null ? "2" : (done || rankReward > 0) ? "1" : "0");
		info.put("rewardurl", server.fileUrl(RULE_FILE));
		return Endpoint.ok(info);
	}

	/** Claims last month's reward for the mobile number {@code usertel}. */
	private Map<String, Object> accept(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> account = account(p);
		String usertel = p.getOrDefault("usertel", "");
		if (account == null) {
			return Endpoint.fail("该账号不存在");
		}
		if (!usertel.matches("1\\d{10}")) {
			return Endpoint.fail("手机号码格式不正确");
		}
		String userid = text(account, "userid");
		YearMonth month = YearMonth.now().minusMonths(1);
		if (claim(userid, month) != null) {
			return Endpoint.fail("奖励已领取");
		}
		int place = place(userid, month);
		if (!tasksDone(userid, month) && (place <= 0 || rankReward(place, score(userid, month)) == 0)) {
			return Endpoint.fail("暂无可领取的奖励");
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("userid", userid);
		c.put("month", month.toString());
		c.put("usertel", usertel);
		server.list("rewardclaims").add(c);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "领取成功");
		return reply;
	}

	/** The teacher of the request's userid, or null. */
	private Map<String, Object> account(Map<String, String> p) {
		return server.find("teachers", "userid", p.getOrDefault("userid", ""));
	}

	/** The log entries of a user in a month. */
	private List<Map<String, Object>> entries(String userid, YearMonth month) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> e : server.list("integrallog")) {
			if (text(e, "userid").equals(userid) && text(e, "time").startsWith(month.toString())) {
				out.add(e);
			}
		}
		return out;
	}

	private int score(String userid, YearMonth month) {
		int sum = 0;
		for (Map<String, Object> e : entries(userid, month)) {
			sum += Integer.parseInt(text(e, "score"));
		}
		return sum;
	}

	/** The teachers by points in the month, most first. */
	private List<Map<String, Object>> ranking(YearMonth month) {
		List<Map<String, Object>> teachers = new ArrayList<>(server.list("teachers"));
		teachers.sort(Comparator.comparingInt((Map<String, Object> t) -> -score(text(t, "userid"), month))
				.thenComparing(t -> text(t, "userid")));
		return teachers;
	}

	/** The user's place in the month's ranking, -1 without points in it. */
	private int place(String userid, YearMonth month) {
		if (score(userid, month) == 0) {
			return -1;
		}
		List<Map<String, Object>> ranked = ranking(month);
		for (int i = 0; i < ranked.size(); i++) {
			if (text(ranked.get(i), "userid").equals(userid)) {
				return i + 1;
			}
		}
		return -1;
	}

	private static int rankReward(int place, int score) {
		return score > 0 && place <= RANK_REWARDS.length ? RANK_REWARDS[place - 1] : 0;
	}

	/** Days with points, blog lists opened and weeks with points in the month, each at most its plan. */
	private int[] finished(String userid, YearMonth month) {
		Set<String> days = new HashSet<>();
		Set<Integer> weeks = new HashSet<>();
		int blogs = 0;
		for (Map<String, Object> e : entries(userid, month)) {
			LocalDate day = LocalDate.parse(text(e, "time").substring(0, 10));
			days.add(day.toString());
			weeks.add(day.get(WeekFields.ISO.weekOfWeekBasedYear()));
			blogs += "1".equals(text(e, "type")) ? 1 : 0;
		}
		return new int[] { Math.min(days.size(), PLAN_DAYS), Math.min(blogs, PLAN_BLOGS), Math.min(weeks.size(), PLAN_WEEKS) };
	}

	private boolean tasksDone(String userid, YearMonth month) {
		int[] done = finished(userid, month);
		return done[0] == PLAN_DAYS && done[1] == PLAN_BLOGS && done[2] == PLAN_WEEKS;
	}

	private Map<String, Object> claim(String userid, YearMonth month) {
		for (Map<String, Object> c : server.list("rewardclaims")) {
			if (text(c, "userid").equals(userid) && text(c, "month").equals(month.toString())) {
				return c;
			}
		}
		return null;
	}
}
