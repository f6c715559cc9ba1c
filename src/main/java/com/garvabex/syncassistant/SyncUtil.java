/*
 * Helpers for a local database sync service: one checks the ActivityManager's running-service list
 * for the class named in SERVICES_NAME, the other rewrites a request URL to point at the local
 * sync address.
 */
package com.garvabex.syncassistant;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

/**
 * 数据库同步工具类
 * 
 *
 */
public class SyncUtil {
	
	public final static String SERVICES_NAME = "com.garvabex.mobile.terminalassistant.services.GarvabexAssistantService";

	// 数据库同步Url
	public final static String LOCAL_URL = "http://127.0.0.1:10083/";

	/**
	 * 判断数据库同步服务是否已启动
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAdbServiceConnect(Context context) {
		return isServiceRunning(context, SERVICES_NAME);
	}

	/**
	 * 将原有服务地址转换为本地同步服务地址
	 * 
	 * @param url
	 * @return
	 */
	public static String convertRequestUrl(String url) {
		if (url != null && url.indexOf("://") > 0) {
			url = LOCAL_URL
					+ url.substring(url.indexOf("://") + 3, url.length());
		}
		return url;
	}

	/**
	 * 判断服务是否已经启动
	 * 
	 * @param context
	 * @return true：启动 false：未启动
	 */
	private static boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager sAm = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are inspected; a service beyond that count reads as
		// not running.
		List<RunningServiceInfo> mList = sAm.getRunningServices(100);
		if (mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).service.getClassName().equals(serviceName)) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

}
