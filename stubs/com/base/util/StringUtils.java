// Stand-in for the author's unpublished utility library com.base: string helpers.
package com.base.util;

public class StringUtils {

	/**
	 * null或空串
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * 去掉扩展名："clip.mp4" -> "clip"
	 */
	public static String getFileNameWithoutExtName(String fileName) {
		int index = fileName.lastIndexOf('.');
		return index <= 0 ? fileName : fileName.substring(0, index);
	}
}
