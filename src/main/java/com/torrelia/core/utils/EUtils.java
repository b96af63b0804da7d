/*
 * Turns an exception's full printed stack trace, causes included, into one string for logging.
 */
package com.torrelia.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息
 */
public class EUtils {
	public static String printStackTrace(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
