// Stand-in for the author's unpublished utility library com.base: image helpers on javax.imageio.
package com.base.util;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageUtils {

	/**
	 * ImageIO能读取的图片文件
	 */
	public static boolean isImage(File file) {
		try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
			return input != null && ImageIO.getImageReaders(input).hasNext();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 图片宽高 {width, height}，不能读取时返回空数组
	 */
	public static int[] getResolution(String absolutePath) throws IOException {
		try (ImageInputStream input = ImageIO.createImageInputStream(new File(absolutePath))) {
			if (input == null) {
				return new int[0];
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) {
				return new int[0];
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(input);
				return new int[] { reader.getWidth(0), reader.getHeight(0) };
			} finally {
				reader.dispose();
			}
		}
	}
}
