/*
 * Null-tolerant readers over Gson trees. Each getter goes through value, which turns a null
 * object, a missing key and a JSON null into Java null, then either returns the caller's default
 * or converts the element. The services use getString and getInt to fill Result fields, so a reply
 * missing a field yields "" or 0 instead of an exception.
 */
package com.torrelia.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 读取 Gson 对象的字段，字段不存在或为 null 时返回默认值
 */
public class GUtils {
	/**
	 * One Gson instance serves every call, since Gson instances can be shared across threads.
	 */
	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static JsonElement getJsonElement(JsonObject json, String key) {
		return json == null ? null : json.get(key);
	}

	private static JsonElement value(JsonObject json, String key) {
		JsonElement element = getJsonElement(json, key);
		// Folding JSON null into Java null lets every getter treat a null value and a missing key
		// the same way.
		return element == null || element.isJsonNull() ? null : element;
	}

	public static boolean getIsSuccess(JsonObject json) {
		return getBoolean(json, "isSuccess");
	}

	public static boolean getBoolean(JsonObject json, String key) {
		JsonElement element = value(json, key);
		return element != null && element.getAsBoolean();
	}

	public static String getString(JsonObject json, String key) {
		return getString(json, key, "");
	}

	public static String getString(JsonObject json, String key, String defaultValue) {
		JsonElement element = value(json, key);
		if (element == null) {
			return defaultValue;
		}
		// Primitives give their text, so 5 becomes "5" and true becomes "true"; objects and arrays
		// give their serialized JSON, such as {"a":1}.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	/**
	 * 与 getString 相同，保留首尾空白
	 */
	public static String getStringNoTrim(JsonObject json, String key, String defaultValue) {
		// Delegates to getString unchanged, and neither method trims.
		return getString(json, key, defaultValue);
	}

	public static Integer getInt(JsonObject json, String key) {
		return getInt(json, key, 0);
	}

	public static Integer getInt(JsonObject json, String key, Integer defaultValue) {
		JsonElement element = value(json, key);
		// An empty string counts as missing, so "" gives the default. "12" and 12 both give 12,
		// while text such as "abc" makes getAsInt throw NumberFormatException.
		if (element == null || element.getAsString().length() == 0) {
			return defaultValue;
		}
		return element.getAsInt();
	}

	public static JsonArray getAsJsonArray(JsonObject json, String key) {
		JsonElement element = value(json, key);
		// A present value of the wrong kind also yields null, so callers must null-check before
		// iterating.
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
	}

	public static JsonObject getAsJsonObject(JsonObject json, String key) {
		JsonElement element = value(json, key);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}
}
