package com.tortavel.epo.until;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

	/**
	 * 圆角图片。Returns a new ARGB_8888 bitmap of the same size; null gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 把数据流保存到文件，并关闭数据流。Returns false for a null stream, a write error or an empty
	 * result; a partly written file is deleted.
	 */
	public static boolean saveBitmap(InputStream in, String path) {
		if (in == null) {
			return false;
		}
		File file = new File(path);
		long total = 0;
		boolean ok = false;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
				}
				ok = total > 0;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!ok) {
			file.delete();
		}
		return ok;
	}

	/**
	 * 压缩图片质量：把src重新编码为JPEG写到dst，质量从90起每次降10，直到不超过maxSize KB（最低10）。
	 * Returns false when src cannot be decoded.
	 */
	public static boolean reduceBmpQuality(String src, String dst, int maxSize) throws IOException {
		Bitmap bmp = BitmapFactory.decodeFile(src);
		if (bmp == null) {
			return false;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() / 1024 > maxSize && quality > 10) {
			quality -= 10;
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		bmp.recycle();
		OutputStream out = new FileOutputStream(dst);
		try {
			baos.writeTo(out);
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * 按最大宽高解码图片（保持比例）。A width or height of 0 or less means no limit on that side.
	 * The file is first decoded with a power-of-two sample size and then scaled down to fit.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap resizeBmp(File file, int maxW, int maxH, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while ((maxW > 0 && opts.outWidth / (sample * 2) >= maxW)
				|| (maxH > 0 && opts.outHeight / (sample * 2) >= maxH)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config;
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bmp == null) {
			return null;
		}
		float scale = 1.0f;
		if (maxW > 0 && bmp.getWidth() > maxW) {
			scale = (float) maxW / bmp.getWidth();
		}
		if (maxH > 0 && bmp.getHeight() * scale > maxH) {
			scale = (float) maxH / bmp.getHeight();
		}
		if (scale < 1.0f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
					Math.max(1, (int) (bmp.getHeight() * scale)), true);
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		return bmp;
	}
}
