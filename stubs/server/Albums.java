// Part of the stand-in for the kindergarten server that can't be had: the class photo album.
package server;

import static server.KindergartenServer.text;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The albums of the data file's {@code albums} list ({@code id}, {@code class}, {@code name}, {@code photos}
 * of {@code date} and {@code image}). An album's photos are read by date, newest first, a few dates a page;
 * an upload adds its picture under today's date.
 */
public final class Albums {
	/** Dates per page of an album. */
	static final int PAGE = 3;

	private final KindergartenServer server;

	private Albums(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the album actions to the server. */
	public static void register(KindergartenServer server) {
		Albums a = new Albums(server);
		server.add("photoAlbumListApp.action", a::list);
		server.add("photoAlbumReadApp.action", a::read);
		server.add("photoAlbumUploadApp.action", a::upload);
	}

	/** The class of the teacher who asks, or "" for another user. */
	static String classOf(KindergartenServer server, Map<String, String> p) {
		return text(server.find("teachers", "userid", p.getOrDefault("userid", "")), "class");
	}

	/** The albums of the teacher's class with cover, name and count; the class id goes along. */
	private Map<String, Object> list(Map<String, String> p, Map<String, String> files) {
		String classid = classOf(server, p);
		if (classid.isEmpty()) {
			return Endpoint.fail("未找到您的班级");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> album : server.list("albums")) {
			if (text(album, "class").equals(classid)) {
				List<Map<String, Object>> photos = photos(album);
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("messageid", text(album, "id"));
				row.put("name", text(album, "name"));
				row.put("img", photos.isEmpty() ? "" : server.fileUrl(text(photos.get(photos.size() - 1), "image")));
				row.put("num", String.valueOf(photos.size()));
				out.add(row);
			}
		}
		Map<String, Object> reply = Endpoint.ok(out);
		reply.put("classid", classid);
		return reply;
	}

	/**
	 * One page of an album's photos grouped by date, newest first. Each date's messageid is the date as digits;
	 * sizetype "0" asks for the dates before the messageid given, otherwise the newest.
	 */
	private Map<String, Object> read(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> album = server.find("albums", "id", p.getOrDefault("photoid", ""));
		if (album == null) {
			return Endpoint.fail("相册不存在");
		}
		TreeMap<String, Map<String, Object>> byDate = new TreeMap<>();
		for (Map<String, Object> photo : photos(album)) {
			String date = text(photo, "date");
			Map<String, Object> day = byDate.computeIfAbsent(date.replace("-", ""), k -> {
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("messageid", k);
				d.put("time", date);
				d.put("miniature_list", new ArrayList<String>());
				d.put("images_list", new ArrayList<String>());
				return d;
			});
			String image = server.fileUrl(text(photo, "image"));
			list(day, "images_list").add(image);
			list(day, "miniature_list").add(image);
		}
		String cursor = p.getOrDefault("messageid", "0");
		boolean older = "0".equals(p.get("sizetype")) && !"0".equals(cursor);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> day : (older ? byDate.headMap(cursor, false) : byDate).descendingMap().values()) {
			if (out.size() == PAGE) {
				break;
			}
			out.add(day);
		}
		if (out.isEmpty()) {
			return Endpoint.fail(older ? "没有更多照片了" : "相册里还没有照片");
		}
		return Endpoint.ok(out);
	}

	/** Adds the uploaded picture to the album under today's date. */
	private Map<String, Object> upload(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> album = server.find("albums", "id", p.getOrDefault("photoid", ""));
		if (album == null) {
			return Endpoint.fail("相册不存在");
		}
		String image = files.get("image");
		if (image == null) {
			return Endpoint.fail("请选择要上传的照片");
		}
		Map<String, Object> photo = new LinkedHashMap<>();
		photo.put("date", LocalDate.now().toString());
		photo.put("image", image);
		photos(album).add(photo);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "上传成功");
		return reply;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> photos(Map<String, Object> album) {
		return (List<Map<String, Object>>) album.computeIfAbsent("photos", k -> new ArrayList<Map<String, Object>>());
	}

	@SuppressWarnings("unchecked")
	private static List<String> list(Map<String, Object> record, String key) {
		return (List<String>) record.get(key);
	}
}
