package com.tortavel.epo.until;

import java.io.InputStream;

public class HttpUtils {

	/**
	 * Joins with exactly one "/" between the parts: ("http://a/b/", "/c.jpg") and
	 * ("http://a/b", "c.jpg") both give "http://a/b/c.jpg". An empty or null base returns the
	 * relative part unchanged.
	 */
	public static String concatUrl(String base, String relative) {
		if (base == null || base.length() == 0) {
			return relative;
		}
		if (relative == null || relative.length() == 0) {
			return base;
		}
		if (base.endsWith("/") && relative.startsWith("/")) {
			return base + relative.substring(1);
		}
		if (!base.endsWith("/") && !relative.startsWith("/")) {
			return base + "/" + relative;
		}
		return base + relative;
	}

	/**
	 * 从网络链接获取数据流。Same as AsyncBitmapLoader.getStreamFromURL: null on any failure, and
	 * the caller closes the stream.
	 */
	public static InputStream getStreamFromURL(String url) {
		return AsyncBitmapLoader.getStreamFromURL(url);
	}
}
