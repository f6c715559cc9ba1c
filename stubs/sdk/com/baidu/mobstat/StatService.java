// Stand-in for the Baidu statistics class of the same name: collects nothing and does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onEvent(Context context, String eventId, String label, int count) {
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}
}
