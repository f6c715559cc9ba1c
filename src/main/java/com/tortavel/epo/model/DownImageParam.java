/*
 * Pairs a session id with a file name for an image download.
 */
package com.tortavel.epo.model;

/**
 * 下载图片参数
 */
public class DownImageParam {
	public String sessionId;
	public String fileName;
}
