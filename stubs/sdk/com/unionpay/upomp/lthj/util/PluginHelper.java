// Stand-in for the UnionPay payment plugin's launcher class of the same name: opens the stand-in
// plugin screen PluginActivity, which answers "not paid" unless a test has called setPayResult(true).
package com.unionpay.upomp.lthj.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PluginHelper {

	/** The request code the plugin screen is started with. */
	public static final int REQUEST_CODE = 10;

	private static volatile boolean paid = false;

	/** Whether the plugin pays the orders it is given from now on (default false). For tests. */
	public static void setPayResult(boolean pay) {
		paid = pay;
	}

	static boolean getPayResult() {
		return paid;
	}

	/** Starts the plugin screen for a result; the bundle carries the request as byte[] "xml". */
	public static void LaunchPlugin(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, PluginActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
