/*
 * Receives requests to restart the update service for this app. When the PackageName extra matches
 * the app's own package and no forced update is in progress, it stops any running UpdateService
 * and starts a new one, forwarding the layout, force-update, toast and click extras. Its service
 * scan also kills running processes whose name contains ":remote".
 */
package com.garvabex.update;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

/**
 * 升级服务开启广播
 * 
 *
 */
public class ControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("PackageName");
		// Broadcasts naming another package, or none, are ignored; the comparison ignores case.
		if (packageName != null && packageName.length() > 0 && packageName.equalsIgnoreCase(context.getPackageName())) {
			
			//判断升级类型，强制升级时不再处理本次请求
			if(UpdateService.getForceUpdate()==1) return;
			
			if (isServiceRunning(context, "com.garvabex.update.UpdateService"))
				this.closeService(context);
			Intent serviceIntent = new Intent();
			if (intent.getStringExtra("Action") != null)
				serviceIntent.putExtra("Action", intent.getStringExtra("Action"));
			serviceIntent.setClass(context, UpdateService.class);
			serviceIntent.setPackage(packageName);
			serviceIntent.putExtra("PackageName", packageName);
			// A missing extra is forwarded as -1, the same default UpdateService.onStart uses when
			// the extra is absent.
			serviceIntent.putExtra("IntLayoutId", intent.getIntExtra("IntLayoutId", -1));
			serviceIntent.putExtra("IntForceUpdate", intent.getIntExtra("IntForceUpdate", -1));
			//在升级服务里判断是否显示toast的消息提示框
			serviceIntent.putExtra("IgnoreNetToast", intent.getBooleanExtra("IgnoreNetToast", false));
			//是否为手动点击升级
			serviceIntent.putExtra("isClick", intent.getStringExtra("isClick"));
			context.startService(serviceIntent);
		}
	}

	/**
	 * 关闭服务
	 * 
	 * @param context
	 */
	private void closeService(Context context) {
		Intent mIntent = new Intent();
		ComponentName mComponentName = new ComponentName(context, UpdateService.class);
		mIntent.setComponent(mComponentName);
		context.stopService(mIntent);
	}

	/**
	 * 退出应用
	 * 
	 * @param context
	 */
	protected void quit(Context context) {
		/**
		 * 1.获取当前进程的PID 2.杀死该PID。
		 */
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 判断服务是否已经启动
	 * 
	 * @param context
	 * @return true：启动 false：未启动
	 */
	private boolean isServiceRunning(Context context, String servicename) {
		boolean isRunning = false;
		ActivityManager sAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first 30 running services are scanned.
		List<RunningServiceInfo> mList = sAm.getRunningServices(30);
		if (mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				// Any service process named with ":remote" is stopped and killed even when it is
				// not the service sought; the loop breaks at the first class-name match, so
				// entries after it are not checked.
				if (mList.get(i).process.contains(":remote")) {
					Log.i("", "PID:" + mList.get(i).pid + "," + mList.get(i).process);
					this.closeService(context);
					android.os.Process.killProcess(mList.get(i).pid);
				}
				if (mList.get(i).service.getClassName().equals(servicename)) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}
}
