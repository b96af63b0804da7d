// Part of the stand-in for the kindergarten server that can't be had: one action and the reply envelope.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One {@code <name>.action} of the server. It gets the request's form fields and, for a multipart upload,
 * its files (part name to the saved file's path, {@code /files/<name>}), and returns the reply object.
 */
@FunctionalInterface
public interface Endpoint {
	/** Status of a successful reply. */
	String OK = "1";
	/** Status of a refused reply. */
	String FAIL = "0";

	/** Does the action on the server's state and answers it. */
	Map<String, Object> handle(Map<String, String> params, Map<String, String> files);

	/** A success reply without payload; callers may put more top-level fields in it. */
	static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", OK);
		reply.put("describe", "操作成功");
		return reply;
	}

	/** A success reply carrying {@code info} (left out when null). */
	static Map<String, Object> ok(Object info) {
		Map<String, Object> reply = ok();
		if (info != null) {
			reply.put("info", info);
		}
		return reply;
	}

	/** A refusal with the user-visible message. */
	static Map<String, Object> fail(String describe) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", FAIL);
		reply.put("describe", describe);
		return reply;
	}
}
