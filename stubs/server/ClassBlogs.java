// Part of the stand-in for the kindergarten server that can't be had: the class and food blog lists.
package server;

import static server.BlogWriting.id;
import static server.BlogWriting.now;
import static server.BlogWriting.person;
import static server.KindergartenServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blog lists by page, comments, praise, deleting, and recording shares. A teacher sees the blogs of her
 * class, a dean all; food blogs are the whole school's. Paging
 * for more ({@code sizetype} "0") starts at the blog {@code messageid} names, itself included.
 */
public final class ClassBlogs {
	/** Blogs per page. */
	private static final int PAGE = 10;

	private final KindergartenServer server;

	private ClassBlogs(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the blog list actions to the server. */
	public static void register(KindergartenServer server) {
		ClassBlogs b = new ClassBlogs(server);
		server.add("classBlogApp.action", (p, f) -> b.list("ClassBlog", p));
		server.add("foodApp.action", (p, f) -> b.list("FoodBlog", p));
		server.add("commentClassBlogApp.action", (p, f) -> b.comments("ClassBlog", p));
		server.add("commentFoodApp.action", (p, f) -> b.comments("FoodBlog", p));
		server.add("publishClassBlogCommentApp.action", (p, f) -> b.comment("ClassBlog", p));
		server.add("publishFoodCommentApp.action", (p, f) -> b.comment("FoodBlog", p));
		server.add("pointChanApp.action", (p, f) -> b.praise(p));
		server.add("deleteBlogApp.action", (p, f) -> b.delete(p));
		server.add("shareRecordApp.action", b::share);
	}

	private boolean isDean(String userid) {
		return server.find("deans", "userid", userid) != null;
	}

	/** The classes whose blogs the user sees; null for all. */
	private List<String> classes(String userid) {
		if (isDean(userid)) {
			return null;
		}
		List<String> out = new ArrayList<>();
		Map<String, Object> teacher = server.find("teachers", "userid", userid);
		if (teacher != null) {
			out.add(text(teacher, "class"));
		}
		return out;
	}

	private Map<String, Object> blog(String type, String messageid) {
		for (Map<String, Object> b : server.list("blogs")) {
			if (text(b, "type").equals(type) && text(b, "id").equals(messageid)) {
				return b;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> praises(Map<String, Object> blog) {
		return (List<Object>) blog.get("praises");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> comments(Map<String, Object> blog) {
		return (List<Map<String, Object>>) blog.get("comments");
	}

	/** A page of blogs, newest first unless {@code order} is "0"; {@code type} "1" when unread messages wait. */
	private Map<String, Object> list(String type, Map<String, String> p) {
		String userid = p.getOrDefault("userid", "");
		if (person(server, userid) == null) {
			return Endpoint.fail("用户不存在");
		}
		List<String> classes = "ClassBlog".equals(type) ? classes(userid) : null;
		String findtype = p.getOrDefault("findtype", "");
		String parameter = p.getOrDefault("parameter", "");
		boolean oldestFirst = "0".equals(p.get("order"));
		long from = Long.parseLong(p.getOrDefault("messageid", "0"));
		boolean more = "0".equals(p.get("sizetype")) && from != 0;
		List<Map<String, Object>> blogs = new ArrayList<>();
		for (Map<String, Object> b : server.list("blogs")) {
			if (!text(b, "type").equals(type) || classes != null && !classes.contains(text(b, "class"))
					|| "1".equals(findtype) && !text(b, "userid").equals(parameter)
					|| "2".equals(findtype) && !text(b, "class").equals(parameter)
					|| more && (oldestFirst ? id(b) < from : id(b) > from)) {
				continue;
			}
			blogs.add(b);
		}
		blogs.sort((a, b) -> oldestFirst ? Long.compare(id(a), id(b)) : Long.compare(id(b), id(a)));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> b : blogs.subList(0, Math.min(PAGE, blogs.size()))) {
			out.add(toJson(b, userid));
		}
		Map<String, Object> reply = Endpoint.ok(out);
		reply.put("type", BlogWriting.unread(server, userid) > 0 ? "1" : "0");
		return reply;
	}

	private Map<String, Object> toJson(Map<String, Object> b, String viewer) {
		Map<String, Object> author = person(server, text(b, "userid"));
		Map<String, Object> c = server.find("classes", "id", text(b, "class"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("messageid", id(b));
		row.put("icon", server.fileUrl(text(author, "icon")));
		row.put("name", text(author, "name"));
		row.put("tel", text(b, "userid"));
		row.put("date", text(b, "date"));
		row.put("classname", text(c, "name"));
		row.put("text", text(b, "text"));
		row.put("zan", praises(b).size());
		row.put("praise", praises(b).contains(viewer) ? "1" : "0");
		row.put("isdelete", text(b, "userid").equals(viewer) || isDean(viewer) ? "1" : "0");
		List<Map<String, Object>> files = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> stored = (List<Map<String, Object>>) b.get("files");
		for (Map<String, Object> f : stored) {
			Map<String, Object> file = new LinkedHashMap<>();
			file.put("url", server.fileUrl(text(f, "url")));
			file.put("thumb", server.fileUrl(text(f, "thumb")));
			files.add(file);
		}
		row.put("images", files);
		return row;
	}

	private void putPraise(Map<String, Object> reply, Map<String, Object> blog) {
		List<String> names = new ArrayList<>();
		for (Object userid : praises(blog)) {
			names.add(text(person(server, String.valueOf(userid)), "name"));
		}
		reply.put("praisenames", String.join(",", names));
		reply.put("praisenumber", names.size());
	}

	/** The blog's comments, oldest first, with its praise names and count. */
	private Map<String, Object> comments(String type, Map<String, String> p) {
		Map<String, Object> blog = blog(type, p.getOrDefault("messageid", ""));
		if (blog == null) {
			return Endpoint.fail("博客不存在");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : comments(blog)) {
			Map<String, Object> author = person(server, text(c, "userid"));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("commentid", id(c));
			row.put("name", text(author, "name"));
			row.put("icon", server.fileUrl(text(author, "icon")));
			row.put("text", text(c, "text"));
			row.put("date", text(c, "date"));
			out.add(row);
		}
		Map<String, Object> reply = Endpoint.ok();
		putPraise(reply, blog);
		reply.put("commentsnumber", out.size());
		reply.put("comments", out);
		return reply;
	}

	private Map<String, Object> comment(String type, Map<String, String> p) {
		String text = p.getOrDefault("text", "").trim();
		if (text.isEmpty()) {
			return Endpoint.fail("评论内容不能为空");
		}
		String userid = p.getOrDefault("userid", "");
		if (person(server, userid) == null) {
			return Endpoint.fail("用户不存在");
		}
		Map<String, Object> blog = blog(type, p.getOrDefault("messageid", ""));
		if (blog == null) {
			return Endpoint.fail("博客不存在");
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", server.newId());
		c.put("userid", userid);
		c.put("text", text);
		c.put("date", now());
		comments(blog).add(c);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "评论成功");
		return reply;
	}

	/** Praises a blog once per user: type "1" class blog, "2" food blog. */
	private Map<String, Object> praise(Map<String, String> p) {
		String userid = p.getOrDefault("userid", "");
		Map<String, Object> blog = blog("2".equals(p.get("type")) ? "FoodBlog" : "ClassBlog",
				p.getOrDefault("messageid", ""));
		if (blog == null) {
			return Endpoint.fail("博客不存在");
		}
		if (person(server, userid) == null) {
			return Endpoint.fail("用户不存在");
		}
		if (praises(blog).contains(userid)) {
			return Endpoint.fail("您已经赞过了");
		}
		praises(blog).add(userid);
		Map<String, Object> reply = Endpoint.ok();
		putPraise(reply, blog);
		return reply;
	}

	/**
	 * Deletes a blog (type "1" class, "2" food) by its author or a dean, or a comment ("1.1", "2.1") by
	 * its author, the blog's author or a dean; {@code content} "1" when done.
	 */
	private Map<String, Object> delete(Map<String, String> p) {
		String userid = p.getOrDefault("userid", "");
		String type = p.getOrDefault("type", "");
		String id = p.getOrDefault("messageid", "");
		String blogType = type.startsWith("2") ? "FoodBlog" : "ClassBlog";
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "删除成功");
		reply.put("content", "1");
		if (type.equals("1") || type.equals("2")) {
			Map<String, Object> blog = blog(blogType, id);
			if (blog == null) {
				return Endpoint.fail("博客不存在");
			}
			if (!text(blog, "userid").equals(userid) && !isDean(userid)) {
				return Endpoint.fail("没有删除权限");
			}
			server.list("blogs").remove(blog);
			return reply;
		}
		for (Map<String, Object> blog : server.list("blogs")) {
			if (!text(blog, "type").equals(blogType)) {
				continue;
			}
			for (Map<String, Object> c : comments(blog)) {
				if (text(c, "id").equals(id)) {
					if (!text(c, "userid").equals(userid) && !text(blog, "userid").equals(userid)
							&& !isDean(userid)) {
						return Endpoint.fail("没有删除权限");
					}
					comments(blog).remove(c);
					return reply;
				}
			}
		}
		return Endpoint.fail("评论不存在");
	}

	/** Records a share to WeChat. */
	private Map<String, Object> share(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("userid", p.getOrDefault("userid", ""));
		server.list("shares").add(record);
		return Endpoint.ok();
	}
}
