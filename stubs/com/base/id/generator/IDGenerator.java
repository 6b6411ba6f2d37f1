// Stand-in for the author's unpublished utility library com.base: time-based id generator.
package com.base.id.generator;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 时间递增主键：yyMMddHHmmssSSS + 4位序号（19位，可放入long，至2092年）
 */
public class IDGenerator {
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyMMddHHmmssSSS");
	private static final long SEQUENCE_SIZE = 10000L;
	private static long lastId;

	/**
	 * 生成新主键；本进程内严格递增、不重复（所有表共用一个序列）
	 * @param tableName 表名
	 */
	public static synchronized long newId(String tableName) {
		long id = Long.parseLong(LocalDateTime.now().format(TIME_FORMAT)) * SEQUENCE_SIZE;
		if (id <= lastId) {
			id = lastId + 1;
		}
		lastId = id;
		return id;
	}
}
