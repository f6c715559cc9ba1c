/*
 * Checked exception thrown by checkRspStatus; the no-argument constructor uses a fixed
 * data-parsing message.
 */
package com.tortavel.epo.until;

public class ResponseException extends Exception {
	private static final long serialVersionUID = -6535822937552153742L;

	protected ResponseException(String s) {
		super(s);
	}
	
	public ResponseException() {
		super("数据解析发生异常");
	}
}
