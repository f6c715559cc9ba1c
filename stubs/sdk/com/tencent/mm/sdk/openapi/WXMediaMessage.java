// Stand-in for the WeChat SDK class of the same name (old package).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** The content of a message, e.g. WXTextObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
