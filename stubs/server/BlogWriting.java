// Part of the stand-in for the kindergarten server that can't be had: writing blogs and the message board.
package server;

import static server.KindergartenServer.text;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Publishing a class or food blog (text alone as a form, files as multipart uploads of one file each,
 * {@code index} 0 starting the blog), and the message board between staff and parents. Blogs live in
 * {@code blogs} (type "ClassBlog"/"FoodBlog", author, class, text, files, praises, comments), messages in
 * {@code messages} (from, to, text, read); ids are numbers.
 */
public final class BlogWriting {
	/** Messages per page of the message board. */
	static final int PAGE = 10;

	private final KindergartenServer server;
	/** The blog each user's last upload with index 0 started, for the files that follow. */
	private final Map<String, Map<String, Object>> uploading = new HashMap<>();

	private BlogWriting(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the blog writing and message board actions to the server. */
	public static void register(KindergartenServer server) {
		BlogWriting w = new BlogWriting(server);
		server.add("publishClassBlogApp.action", (p, f) -> w.publish("ClassBlog", p, f));
		server.add("publishFoodApp.action", (p, f) -> w.publish("FoodBlog", p, f));
		server.add("messageBoardApp.action", w::board);
		server.add("messageBoardDetailApp.action", w::boardDetail);
		server.add("addMessageApp.action", w::addMessage);
	}

	/** The account of a userid among teachers, deans and parents, or null. */
	static Map<String, Object> person(KindergartenServer server, String userid) {
		for (String list : new String[] { "teachers", "deans", "parents" }) {
			Map<String, Object> p = server.find(list, "userid", userid);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/** "1" for staff (teachers and deans), "0" for parents. */
	static String role(KindergartenServer server, String userid) {
		return server.find("parents", "userid", userid) != null ? "0" : "1";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static long id(Map<String, Object> record) {
		return Long.parseLong(text(record, "id"));
	}

	/** Starts a blog, or adds an uploaded file to the blog the same user's upload started. */
	private Map<String, Object> publish(String type, Map<String, String> p, Map<String, String> files) {
		String userid = p.getOrDefault("userid", "");
		Map<String, Object> author = person(server, userid);
		if (author == null) {
			return Endpoint.fail("用户不存在");
		}
		String file = files.get("image");
		String text = p.getOrDefault("text", "").trim();
		if (file == null && text.isEmpty()) {
			return Endpoint.fail("博客内容不能为空");
		}
		Map<String, Object> blog = uploading.get(userid);
		if (file == null || "0".equals(p.getOrDefault("index", "0")) || blog == null) {
			blog = new LinkedHashMap<>();
			blog.put("id", server.newId());
			blog.put("type", type);
			blog.put("userid", userid);
			blog.put("class", text(author, "class"));
			blog.put("text", text);
			blog.put("date", now());
			blog.put("files", new ArrayList<Map<String, Object>>());
			blog.put("praises", new ArrayList<Object>());
			blog.put("comments", new ArrayList<Map<String, Object>>());
			server.list("blogs").add(blog);
			uploading.put(userid, blog);
		}
		if (file != null) {
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("url", file);
			entry.put("thumb", file.matches("(?i).*\\.(jpg|jpeg|png|gif|bmp)$") ? file : "");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) blog.get("files");
			list.add(entry);
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "发布成功");
		return reply;
	}

	/** Unread messages to the user. */
	static int unread(KindergartenServer server, String userid) {
		int n = 0;
		for (Map<String, Object> m : server.list("messages")) {
			if (text(m, "to").equals(userid) && !Boolean.TRUE.equals(m.get("read"))) {
				n++;
			}
		}
		return n;
	}

	/** Everyone the user exchanged messages with, latest first, with the last message and unread count. */
	private Map<String, Object> board(Map<String, String> p, Map<String, String> files) {
		String me = p.getOrDefault("userid", "");
		Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
		List<Map<String, Object>> messages = new ArrayList<>(server.list("messages"));
		messages.sort((a, b) -> Long.compare(id(b), id(a)));
		for (Map<String, Object> m : messages) {
			String other = text(m, "from").equals(me) ? text(m, "to") : text(m, "from");
			if (!text(m, "from").equals(me) && !text(m, "to").equals(me)) {
				continue;
			}
			Map<String, Object> row = rows.get(other);
			if (row == null) {
				Map<String, Object> person = person(server, other);
				row = new LinkedHashMap<>();
				row.put("messageid", other);
				row.put("name", text(person, "name"));
				row.put("icon", server.fileUrl(text(person, "icon")));
				row.put("text", text(m, "text"));
				row.put("num", 0);
				rows.put(other, row);
			}
			if (text(m, "to").equals(me) && !Boolean.TRUE.equals(m.get("read"))) {
				row.put("num", (Integer) row.get("num") + 1);
			}
		}
		return Endpoint.ok(new ArrayList<>(rows.values()));
	}

	/**
	 * The messages between the user and the people of {@code receivingid} (all when absent), oldest first:
	 * the last page for messageid -1, the page before messageid for sizetype "0", all after it for "1".
	 * Messages to the user in it become read.
	 */
	private Map<String, Object> boardDetail(Map<String, String> p, Map<String, String> files) {
		String me = p.getOrDefault("userid", "");
		String receiving = p.getOrDefault("receivingid", "");
		List<String> others = receiving.isEmpty() ? null : List.of(receiving.split(","));
		long from = Long.parseLong(p.getOrDefault("messageid", "-1"));
		boolean newer = "1".equals(p.get("sizetype"));
		List<Map<String, Object>> talk = new ArrayList<>();
		for (Map<String, Object> m : server.list("messages")) {
			boolean mine = text(m, "from").equals(me) && (others == null || others.contains(text(m, "to")));
			boolean theirs = text(m, "to").equals(me) && (others == null || others.contains(text(m, "from")));
			if ((mine || theirs) && (from == -1 || (newer ? id(m) > from : id(m) < from))) {
				talk.add(m);
			}
		}
		talk.sort((a, b) -> Long.compare(id(a), id(b)));
		if (!newer && talk.size() > PAGE) {
			talk = talk.subList(talk.size() - PAGE, talk.size());
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : talk) {
			if (text(m, "to").equals(me)) {
				m.put("read", true);
			}
			Map<String, Object> person = person(server, text(m, "from"));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("messageid", id(m));
			row.put("name", text(person, "name"));
			row.put("type", role(server, text(m, "from")));
			row.put("icon", server.fileUrl(text(person, "icon")));
			row.put("text", text(m, "text"));
			out.add(row);
		}
		return Endpoint.ok(out);
	}

	/** Leaves the text to each person of {@code messageid} (a comma list of userids). */
	private Map<String, Object> addMessage(Map<String, String> p, Map<String, String> files) {
		String me = p.getOrDefault("userid", "");
		String text = p.getOrDefault("text", "").trim();
		if (text.isEmpty()) {
			return Endpoint.fail("留言内容不能为空");
		}
		for (String other : p.getOrDefault("messageid", "").split(",")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", server.newId());
			m.put("from", me);
			m.put("to", other);
			m.put("text", text);
			m.put("read", false);
			server.list("messages").add(m);
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "留言成功");
		return reply;
	}
}
