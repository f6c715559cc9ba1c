// Stand-in for the WeChat SDK class of the same name (old package): a message sent to a chat.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		/** The type number of a send-message request. */
		private static final int TYPE = 2;

		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
