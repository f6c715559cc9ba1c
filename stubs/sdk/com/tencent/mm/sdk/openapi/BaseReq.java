// Stand-in for the WeChat SDK class of the same name (old package): a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** Caller-chosen id of the request. */
	public String transaction;

	public abstract int getType();
}
