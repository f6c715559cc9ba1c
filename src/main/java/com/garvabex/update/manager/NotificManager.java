/*
 * Posts and updates status-bar notifications for an update download through a lazily created
 * singleton. init must run before any other method, since each one uses the stored context and
 * notification manager. createNotification posts an ongoing progress notice at 0%, updateProgress
 * replaces it only when the percentage rises, cancelNotification removes it and resets the
 * counter, and createInstallNotification posts a separate notice that opens the downloaded
 * package. The synchronized methods serialize changes to the shared notification and progress.
 */
package com.garvabex.update.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class NotificManager {
	private static final String TAG = "NotificManager";
	private static final int UPDATE_NOTIFY = 11131;
	/**
	 * A separate id lets the install notice sit beside the progress notice, and cancelNotification
	 * removes only the progress notice.
	 */
	private static final int UPDATE_INSTALL = 11132;
	private static NotificManager manager = null;
	
	private Notification notification = null;
	private Context mContext = null;
	private NotificationManager mNotificationManager = null;

	/**
	 * Highest percentage shown so far; cancelNotification resets it to 0 for the next download.
	 */
	private int mProgress = 0;
	
	private NotificManager() { }
	
	public static NotificManager getInstance() {
		if (manager == null)
			manager = new NotificManager();
		return manager;
	}
	
	public void init(Context context) {
		// The given context is stored as it is, not converted to the application context.
		mContext = context;
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public synchronized void createNotification() {
		try {
			notification = new Notification(android.R.drawable.ic_dialog_info, "更新中", System.currentTimeMillis());
			Intent intent = new Intent("com.garvabex.update.SERVICE");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("PackageName", mContext.getPackageName());
			intent.putExtra("Action", "ShowProgressDialog");
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent; a tap sends the
			// ShowProgressDialog broadcast to this package.
			PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "更新", "0%", pIntent);
			// The ongoing flag keeps the user from swiping the notice away.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(UPDATE_NOTIFY, notification);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	@SuppressWarnings("deprecation")
	public synchronized void updateProgress(int i) {
		// Only a rising value is posted; e.g. 40 after 45, or a repeated 45, is ignored.
		if (i > mProgress) {
			mProgress = i;

			Intent intent = new Intent("com.garvabex.update.SERVICE");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("PackageName", mContext.getPackageName());
			intent.putExtra("Action", "ShowProgressDialog");
			PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Rebuilds the notification if cancelNotification cleared it or createNotification
			// never ran.
			if (notification == null) notification = new Notification(android.R.drawable.ic_dialog_info, "更新中", System.currentTimeMillis());
			notification.setLatestEventInfo(mContext, "更新", i + "%", pIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(UPDATE_NOTIFY, notification);
		}
	}
	
	public synchronized void cancelNotification() {
		mNotificationManager.cancel(UPDATE_NOTIFY);
		notification = null;
		mProgress = 0;
	}

	@SuppressWarnings("deprecation")
	public synchronized void createInstallNotification(String filePath) {
		try {
			notification = new Notification(android.R.drawable.ic_dialog_info, "下载完成", System.currentTimeMillis());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// File URI typed as an APK so an installer can open it; NEW_TASK is needed to start an
			// activity from a non-activity context.
			intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "安装", "下载已完成，请安装", pIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(UPDATE_INSTALL, notification);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}
}
