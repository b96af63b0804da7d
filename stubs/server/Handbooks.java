// Part of the stand-in for the kindergarten server that can't be had: the home-school contact book.
package server;

import static server.KindergartenServer.text;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each student's book: the data file's {@code handbooks} list of teacher entries ({@code id}, {@code student},
 * {@code teacher}, {@code time}, {@code date}, {@code text}, {@code rating}, {@code images}) with the parent's
 * {@code reply} ({@code date}, {@code text}, {@code images}, {@code read}) once there is one. A reply the
 * teacher has not read puts a red point on the student; reading the book clears it.
 */
public final class Handbooks {
	/** Entries per page of a book. */
	static final int PAGE = 5;

	private final KindergartenServer server;

	private Handbooks(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the contact book actions to the server. */
	public static void register(KindergartenServer server) {
		Handbooks h = new Handbooks(server);
		server.add("handbookStudentListApp.action", h::students);
		server.add("handbookReadApp.action", h::read);
		server.add("handbookWriteApp.action", h::write);
		server.add("handbookUploadApp.action", h::upload);
	}

	/** The students of the teacher's class with the last rating, the number of entries and the red point. */
	private Map<String, Object> students(Map<String, String> p, Map<String, String> files) {
		String classid = Albums.classOf(server, p);
		if (classid.isEmpty()) {
			return Endpoint.fail("未找到您的班级");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : server.list("students")) {
			if (!text(s, "class").equals(classid)) {
				continue;
			}
			List<Map<String, Object>> book = book(text(s, "id"));
			boolean unread = book.stream().anyMatch(e -> e.get("reply") != null && !Boolean.TRUE.equals(reply(e).get("read")));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("messageid", text(s, "id"));
			row.put("name", text(s, "name"));
			row.put("icon", server.fileUrl(text(s, "icon")));
			row.put("starts", book.isEmpty() ? "" : text(book.get(book.size() - 1), "rating"));
			row.put("haveComments", book.isEmpty() ? "暂无评语" : "已写" + book.size() + "条评语");
			row.put("isRedPoint", unread ? "0" : "1");
			out.add(row);
		}
		return Endpoint.ok(out);
	}

	/**
	 * One page of a student's book, newest first; sizetype "0" asks for the entries before the messageid given.
	 * The teacher's reading marks the parents' replies read.
	 */
	private Map<String, Object> read(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> student = server.find("students", "id", p.getOrDefault("studentid", ""));
		if (student == null) {
			return Endpoint.fail("该学生不存在");
		}
		Map<String, Object> parent = server.find("parents", "userid", text(student, "parentphone"));
		String cursor = p.getOrDefault("messageid", "0");
		boolean older = "0".equals(p.get("sizetype")) && !"0".equals(cursor);
		List<Map<String, Object>> book = book(text(student, "id"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = book.size() - 1; i >= 0 && out.size() < PAGE; i--) {
			Map<String, Object> e = book.get(i);
			if (older && Long.parseLong(text(e, "id")) >= Long.parseLong(cursor)) {
				continue;
			}
			Map<String, Object> teacher = server.find("teachers", "userid", text(e, "teacher"));
			Map<String, Object> item1 = item(teacher, text(teacher, "name"), e);
			item1.put("rating", text(e, "rating"));
			Map<String, Object> reply = reply(e);
			Map<String, Object> item2 = item(parent, text(student, "parentname"), reply);
			item2.put("isreply", reply.isEmpty() ? "0" : "1");
			if (!reply.isEmpty()) {
				reply.put("read", true);
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("messageid", text(e, "id"));
			row.put("time", text(e, "time"));
			row.put("item1", item1);
			row.put("item2", item2);
			out.add(row);
		}
		if (out.isEmpty()) {
			return Endpoint.fail(older ? "没有更多评语了" : "该学生没有任何评语！");
		}
		return Endpoint.ok(out);
	}

	private Map<String, Object> item(Map<String, Object> person, String name, Map<String, Object> entry) {
		Map<String, Object> item = new LinkedHashMap<>();
		List<String> images = new ArrayList<>();
		if (entry.get("images") instanceof List) {
			for (Object image : (List<?>) entry.get("images")) {
				images.add(server.fileUrl(String.valueOf(image)));
			}
		}
		item.put("icon", entry.isEmpty() ? "" : server.fileUrl(text(person, "icon")));
		item.put("name", entry.isEmpty() ? "" : name);
		item.put("date", text(entry, "date"));
		item.put("text", text(entry, "text"));
		item.put("image", images);
		item.put("miniature", images);
		return item;
	}

	/**
	 * A new entry for studentid, or, with messageid, a new text for that entry while no parent has replied; the
	 * entry is for the week of year and weeknum. The text must not be empty.
	 */
	private Map<String, Object> write(Map<String, String> p, Map<String, String> files) {
		String text = p.getOrDefault("text", "").trim();
		if (text.isEmpty()) {
			return Endpoint.fail("评语内容不能为空");
		}
		Map<String, Object> entry;
		String messageid = p.getOrDefault("messageid", "");
		if (!messageid.isEmpty()) {
			entry = server.find("handbooks", "id", messageid);
			if (entry == null) {
				return Endpoint.fail("该评语不存在");
			}
			if (entry.get("reply") != null) {
				return Endpoint.fail("家长已回复，不能再修改");
			}
		} else {
			Map<String, Object> student = server.find("students", "id", p.getOrDefault("studentid", ""));
			if (student == null) {
				return Endpoint.fail("该学生不存在");
			}
			entry = new LinkedHashMap<>();
			entry.put("id", server.newId());
			entry.put("student", text(student, "id"));
			entry.put("teacher", p.getOrDefault("userid", ""));
			entry.put("images", new ArrayList<Object>());
			server.list("handbooks").add(entry);
		}
		entry.put("time", p.getOrDefault("year", "") + "年第" + p.getOrDefault("weeknum", "") + "周");
		entry.put("date", LocalDate.now().toString());
		entry.put("text", text);
		entry.put("rating", p.getOrDefault("rating", "0"));
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "评语已保存");
		reply.put("messageid", text(entry, "id"));
		return reply;
	}

	/** Adds an uploaded picture to the entry of messageid. */
	private Map<String, Object> upload(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> entry = server.find("handbooks", "id", p.getOrDefault("messageid", ""));
		if (entry == null) {
			return Endpoint.fail("该评语不存在");
		}
		if (files.get("image") == null) {
			return Endpoint.fail("请选择要上传的图片");
		}
		images(entry).add(files.get("image"));
		return Endpoint.ok();
	}

	/** The entries of a student, oldest first. */
	private List<Map<String, Object>> book(String studentid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> e : server.list("handbooks")) {
			if (text(e, "student").equals(studentid)) {
				out.add(e);
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> reply(Map<String, Object> entry) {
		Object r = entry.get("reply");
		return r instanceof Map ? (Map<String, Object>) r : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> images(Map<String, Object> entry) {
		return (List<Object>) entry.computeIfAbsent("images", k -> new ArrayList<Object>());
	}
}
