// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.common;

import com.alibaba.fastjson.JSON;

public class Utils {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** "UserService" -> "userService". */
	public static String firstLower(String s) {
		return isEmpty(s) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	public static String toJson(Object o) {
		return JSON.toJSONString(o);
	}
}
