/*
 * Starts the system camera once and decodes the thumbnail bitmap it returns in the "data" extra
 * with ZXing's MultiFormatReader, then always finishes with either RESULT_OK or RESULT_CANCELED.
 * Capture starts only when there is no saved state, so an activity recreated while the camera is
 * open waits for onActivityResult instead of opening a second capture.
 */
package com.tortavel.epo.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 二维码扫描：由相机拍照，识别照片中的二维码，识别结果以"result"返回
 */
public class CaptureActivity extends Activity {

	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String result = null;
		// A cancelled capture, another request code or missing extras skip decoding silently; the
		// toast appears only when a real photo fails to decode.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			result = decode((Bitmap) data.getExtras().get("data"));
			if (result == null) {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			}
		}
		if (result != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", result));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 识别图片中的二维码，无法识别时返回null
	 */
	private static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Copies the pixels row by row with stride width into a width × height ARGB array, the
		// form RGBLuminanceSource reads; any decoding exception, including no code found, becomes
		// null.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
