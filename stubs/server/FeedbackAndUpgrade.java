// Part of the stand-in for the kindergarten server that can't be had: feedback and the version check.
package server;

import static server.KindergartenServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback users send ({@code feedback}, with the school's reply once it has one) and the newest
 * version of the app ({@code version}: its number, notes and the file under files/ it downloads from).
 */
public final class FeedbackAndUpgrade {
	private final KindergartenServer server;

	private FeedbackAndUpgrade(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the feedback and version actions to the server. */
	public static void register(KindergartenServer server) {
		FeedbackAndUpgrade f = new FeedbackAndUpgrade(server);
		server.add("feedbackApp.action", f::feedback);
		server.add("feedbackListApp.action", f::feedbackList);
		server.add("proUpgradeApp.action", f::upgrade);
	}

	/** Keeps a user's feedback; an empty text is refused. */
	private Map<String, Object> feedback(Map<String, String> p, Map<String, String> files) {
		String text = p.getOrDefault("text", "").trim();
		if (text.isEmpty()) {
			return Endpoint.fail("反馈内容不能为空");
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("userid", p.getOrDefault("userid", ""));
		record.put("text", text);
		record.put("version", p.getOrDefault("version", ""));
		record.put("reply", "");
		server.list("feedback").add(record);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "提交成功，感谢您的反馈");
		return reply;
	}

	/** The user's feedback, newest first, with the reply. */
	private Map<String, Object> feedbackList(Map<String, String> p, Map<String, String> files) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> record : server.list("feedback")) {
			if (text(record, "userid").equals(p.getOrDefault("userid", ""))) {
				Map<String, Object> entry = new LinkedHashMap<>();
				for (String key : new String[] { "text", "reply" }) {
					entry.put(key, text(record, key));
				}
				out.add(0, entry);
			}
		}
		return Endpoint.ok(out);
	}

	/** Offers the newest version when it is newer than the posted one, else says there is none. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> upgrade(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> latest = (Map<String, Object>) server.data.get("version");
		Map<String, Object> reply = Endpoint.ok();
		if (latest == null || compare(text(latest, "version"), p.getOrDefault("version", "")) <= 0) {
			reply.put("describe", "当前已是最新版本");
			return reply;
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("version", text(latest, "version"));
		info.put("content", text(latest, "content"));
		info.put("url", server.fileUrl(text(latest, "file")));
		reply.put("describe", "发现新版本" + text(latest, "version") + "：" + text(latest, "content") + "，是否下载更新？");
		reply.put("info", info);
		return reply;
	}

	/** Compares dotted version numbers part by part; a part that is not a number counts as 0. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
