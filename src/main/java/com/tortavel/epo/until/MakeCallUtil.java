/*
 * Dials Const.HOTLINE_NUMBER directly through ACTION_CALL, which requires the CALL_PHONE
 * permission when startActivity runs.
 */
package com.tortavel.epo.until;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 热线协处理方式
 */
public class MakeCallUtil {

	/**
	 * 热线协处理方式，拨打热线电话
	 */
	public static void makeHotLineCall(Context context) {

		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Const.HOTLINE_NUMBER));
		context.startActivity(intent);
	}
}
