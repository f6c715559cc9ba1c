package com.tortavel.epo.until;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 保存到SharedPreferences中的登录信息的编码与解码（UTF-8 + Base64，可逆）。
 */
public class EncodeDecode {

	/**
	 * null gives null, so a caller that stores the result must pass a non-null value.
	 */
	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * null, "" and text that is not valid Base64 all give "", never null: EpoApplication reads
	 * absent prefs through here and calls length() on the result.
	 */
	public static String decode(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		try {
			return new String(Base64.decode(str, Base64.NO_WRAP), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
