// Stand-in for the author's unpublished utility library com.base: file helpers.
package com.base.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {

	/**
	 * 拆分文件名："a.jpg" -> {"a", ".jpg"}，无扩展名时 {"a", ""}
	 */
	public static String[] getFileNameInfo(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index <= 0) {
			return new String[] { fileName, "" };
		}
		return new String[] { fileName.substring(0, index), fileName.substring(index) };
	}

	/**
	 * 写入文本（默认字符集）
	 * @param append true追加，false覆盖
	 */
	public static void append(String path, String content, boolean append) throws IOException {
		write(path, content, append, Charset.defaultCharset());
	}

	/**
	 * 写入文本（UTF-8）
	 * @param append true追加，false覆盖
	 */
	public static void append2(String path, String content, boolean append) throws IOException {
		write(path, content, append, StandardCharsets.UTF_8);
	}

	/**
	 * 读取整个文件（UTF-8）
	 */
	public static String readAll2(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static void write(String path, String content, boolean append, Charset charset) throws IOException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), charset)) {
			writer.write(content);
		}
	}
}
