// Stand-in for the WeChat SDK class of the same name (old package). Its IWXAPI reaches no WeChat:
// registering succeeds and each sent request is kept (readable through getSentRequests).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				synchronized (sent) {
					sent.add(req);
				}
				return true;
			}
		};
	}

	/** A copy of the requests sent so far, in order. */
	public static List<BaseReq> getSentRequests() {
		synchronized (sent) {
			return new ArrayList<BaseReq>(sent);
		}
	}
}
