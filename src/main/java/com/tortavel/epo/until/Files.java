/*
 * compare, saveImage and readImage all map a URL to the same file through getImageFile, so an
 * image saved under a URL string is found again by that same string. Until mkdir sets mImageDir,
 * compare reports nothing as cached.
 */
package com.tortavel.epo.until;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 账单详情图片的本地缓存。Each image is stored under the MD5 of its URL in the directory set by
 * mkdir, so call mkdir before the other methods.
 */
public class Files {

	/* 缓存目录，由mkdir设置 */
	private static String mImageDir;

	/**
	 * 创建缓存目录：<外部存储>/Android/data/<包名>/cache/BillImg/
	 */
	public static void mkdir(Context context) {
		// Recomputed on each call; mkdirs also creates any missing parent folders.
		mImageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + context.getPackageName() + "/cache/BillImg/";
		File dir = new File(mImageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private static File getImageFile(String url) {
		// Any difference in the URL string, even a trailing slash, gives a different hash and so a
		// separate cache file.
		return new File(mImageDir, Md5Util.strToMd5(url));
	}

	/**
	 * 判断该链接的图片是否已缓存（非空文件）
	 */
	public static boolean compare(String url) {
		if (mImageDir == null || url == null) {
			return false;
		}
		File file = getImageFile(url);
		// A zero-length file counts as not cached.
		return file.isFile() && file.length() > 0;
	}

	/**
	 * 保存图片，覆盖已有的缓存
	 */
	public static void saveImage(String url, byte[] data) throws IOException {
		// FileOutputStream truncates any existing file before writing.
		OutputStream out = new FileOutputStream(getImageFile(url));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 读取缓存的图片
	 */
	public static byte[] readImage(String url) throws IOException {
		// Throws FileNotFoundException when nothing is cached for the URL; the whole file is read
		// into memory.
		InputStream in = new FileInputStream(getImageFile(url));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
