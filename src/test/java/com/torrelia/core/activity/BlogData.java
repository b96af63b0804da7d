/*
 * Builds blog records as insertion-ordered maps and appends them straight to the server's blogs
 * list, so tests can lay out blogs, pictures, praises and comments without going through the app.
 * Comments go into the blog's own list, so the next server read sees them.
 */
package com.torrelia.core.activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.KindergartenServer;

/** Blogs the tests put straight into the stand-in server's state. */
public final class BlogData {
	private BlogData() {
	}

	/** Adds a blog with the given files (names under files/) and returns it. */
	public static Map<String, Object> addBlog(KindergartenServer server, String type, String userid, String classId, String text,
			String... files) {
		Map<String, Object> blog = new LinkedHashMap<>();
		// Ids come from the server, so they follow its own numbering and never clash with blogs it
		// creates.
		blog.put("id", server.newId());
		blog.put("type", type);
		blog.put("userid", userid);
		blog.put("class", classId);
		blog.put("text", text);
		blog.put("date", "2024-10-01 09:00");
		List<Map<String, Object>> list = new ArrayList<>();
		for (String f : files) {
			// Each file name serves as both the picture and its thumbnail.
			list.add(Map.of("url", f, "thumb", f));
		}
		blog.put("files", list);
		// Praises and comments start as empty mutable lists, so tests can add to them later.
		blog.put("praises", new ArrayList<Object>());
		blog.put("comments", new ArrayList<Map<String, Object>>());
		server.list("blogs").add(blog);
		return blog;
	}

	/** Adds a comment to a blog and returns its id. */
	@SuppressWarnings("unchecked")
	public static String addComment(KindergartenServer server, Map<String, Object> blog, String userid, String text) {
		Map<String, Object> c = new LinkedHashMap<>();
		String id = server.newId();
		c.put("id", id);
		c.put("userid", userid);
		c.put("text", text);
		c.put("date", "2024-10-01 10:00");
		((List<Map<String, Object>>) blog.get("comments")).add(c);
		return id;
	}

}
