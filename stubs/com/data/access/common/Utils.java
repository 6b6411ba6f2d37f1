// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.common;

import java.io.File;

public class Utils {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** Creates root/package/path (dots become folders) and returns it without a trailing separator. */
	public static String buildPackageOutputDir(String rootPath, String packageName) {
		File dir = new File(rootPath, packageName.replace('.', File.separatorChar));
		dir.mkdirs();
		return dir.getPath();
	}

	/** Drops the first beginIndex chars (the table prefix), then UpperCamelCase on '_': ("t_user_info",2) -> "UserInfo". */
	public static String getClassByTableName(String tableName, int beginIndex) {
		StringBuilder sb = new StringBuilder();
		for (String part : tableName.substring(beginIndex).split("_")) {
			sb.append(firstUpper(part));
		}
		return sb.toString();
	}

	public static String firstLower(String s) {
		return isEmpty(s) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	public static String firstUpper(String s) {
		return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
