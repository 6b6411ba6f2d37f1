// Stand-in for the author's unpublished utility library com.base: video helpers (video decoding is not rebuilt).
package com.base.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

public class VideoUtils {
	private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			"mp4", "m4v", "avi", "mov", "mkv", "flv", "wmv", "webm", "mpg", "mpeg", "3gp", "ts"));

	/**
	 * 按扩展名或内容类型（video/*）判断是否视频文件
	 */
	public static boolean isVideo(File file) throws IOException {
		String name = file.getName();
		int index = name.lastIndexOf('.');
		if (index > 0 && VIDEO_EXTENSIONS.contains(name.substring(index + 1).toLowerCase(Locale.ROOT))) {
			return true;
		}
		String contentType = Files.probeContentType(file.toPath());
		return contentType != null && contentType.startsWith("video/");
	}

	/**
	 * 截取视频帧保存为jpg。此替代实现不解码视频，只在imagePath写入一张空白占位图。
	 * @param second 截取的秒数
	 * @param size 图片尺寸
	 */
	public static void capture(int second, String videoPath, String imagePath, String size) throws IOException {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", new File(imagePath));
	}
}
