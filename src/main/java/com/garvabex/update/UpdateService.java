/*
 * Drives the update flow in the background. Each start loads extras into the shared LayoutManager
 * and a fresh UpdateHelper, then either runs a version check for data recovery or runs
 * CheckUpdateTask, whose result comes back through onCheckUpdateCompelete. Later steps chain
 * through broadcasts to its own ServiceReceiver: backup progress triggers DoUpdate, a download
 * reaching 100 triggers Setup, a restore reporting CLOSE triggers DatabaseUpdate, and
 * upgrade_db_success closes the service. FORCE_UPDATE and is_Click are static, so other classes
 * see the values from the latest start.
 */
package com.garvabex.update;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garvabex.update.manager.LayoutManager;
import com.garvabex.update.tasks.CheckUpdateTask;
import com.garvabex.update.util.AAjax;
import com.garvabex.update.util.FileService;
import com.garvabex.update.util.JSONUtils;

import org.json.JSONObject;

public class UpdateService extends Service {
	private UpdateHelper updateHelper;
	private ServiceReceiver receiver;
	public static Handler outHandler;
	/**
	 * Stays -1 until the first start; ControlReceiver ignores new requests while it is 1, and
	 * being static it outlives a single service instance.
	 */
	private static int FORCE_UPDATE = -1;
	/**
	 * Overwritten on every start with the isClick extra, which is null when the extra is absent.
	 */
	public static String is_Click = "0";
	private boolean ignoreNetErrorToast = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Publishes this instance's handler statically; each new instance replaces it.
		outHandler = handler;
		// 注册BroadcastReceiver
		receiver = new ServiceReceiver();
		IntentFilter mFilter = new IntentFilter("com.garvabex.update.SERVICE");
		mFilter.addAction("com.garvabex.update.DOWNLOAD_PROGRESS");
		mFilter.addAction("com.garvabex.update.INSTALL_PROGRESS");
		mFilter.addAction("com.garvabex.update.BACKUP_PROGRESS");
		mFilter.addAction("com.garvabex.update.RESTORE_PROGRESS");
		mFilter.addAction("com.garvabex.update.UPGRADE_DATABASE_PROGRESS");
		// Only senders that hold this app's signature permission reach the receiver.
		this.registerReceiver(receiver, mFilter, getPackageName() + ".permission.UPDATE", null);

		// update.xml is copied into shared_prefs so that UpdateSettings, whose default preference
		// file is named "update", reads it as SharedPreferences.
		String CONFIG_PATH = getApplicationInfo().dataDir + "/shared_prefs";
		FileService service = new FileService(this);
		// 拷贝assets中config目录下的update.xml文件到shared_prefs目录
		service.CopyFileFromAsset("config/update.xml", CONFIG_PATH, "update.xml");

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// -1 is used both when the intent is null and when an extra is missing.
		int layoutId = -1;
		int forcedUpdate = -1;
		if (intent != null) {
			this.is_Click = intent.getStringExtra("isClick");
			layoutId = intent.getIntExtra("IntLayoutId", -1);
			forcedUpdate = intent.getIntExtra("IntForceUpdate", -1);
		}
		// The LayoutManager singleton is reconfigured on every start, so a new start replaces the
		// previous layout and force settings.
		LayoutManager.getInstance().setContentView(layoutId);
		LayoutManager.getInstance().setForceUpdate(forcedUpdate);
		LayoutManager.getInstance().init(this);
		this.FORCE_UPDATE = forcedUpdate;
		// A new helper per start; the receiver branches and check() use whichever helper the
		// latest start created.
		updateHelper = new UpdateHelper(this);
		updateHelper.setForceUpdate(forcedUpdate);
		if (intent != null) {
			String packageName = intent.getStringExtra("PackageName");
			// Only a start naming this app's package runs a check; equalsIgnoreCase returns false
			// for a null packageName, so a missing extra skips it too.
			if (getPackageName().equalsIgnoreCase(packageName)) {
				ignoreNetErrorToast = intent.getBooleanExtra("IgnoreNetToast", false);
				String action = intent.getStringExtra("Action");
				// 恢复数据
				if ((action != null) && ("Recovery".equals(action))) {
					check();
				} else {
					new CheckUpdateTask(this, updateHelper, action).execute();
				}
			}
		}
	}

	public static int getForceUpdate() {
		return FORCE_UPDATE;
	}

	public static void setForceUpdate(int f) {
		FORCE_UPDATE = f;
	}

	/**
	 * Empty message closes quietly; ERROR toasts and closes; NETWORK_ERROR only toasts, unless
	 * IgnoreNetToast was set, and leaves the service running; NEWEST closes; any other text is
	 * treated as update details and sent out as a ShowDialog broadcast.
	 */
	public void onCheckUpdateCompelete(String message, String action) {
		if ("".equals(message)) {
			LayoutManager.getInstance().removeView();
			updateHelper.closeService();
		} else if ("ERROR".equals(message)) {
			LayoutManager.getInstance().removeView();
			Toast.makeText(this, "无法访问更新服务...", Toast.LENGTH_SHORT).show();
			updateHelper.closeService();
		} else if ("NETWORK_ERROR".equals(message)) {
			if(!this.ignoreNetErrorToast) Toast.makeText(this, "网络不可用，请检查网络连接...", Toast.LENGTH_SHORT).show();
		} else if ("NEWEST".equals(message)) {
			if ("MANUAL_UPDATE".equals(action)) {
			}
			updateHelper.closeService();
		} else {
			update(message);
		}
	}

	/**
	 * 恢复数据
	 */
	private void restoreFile() {
		updateHelper.restoreFile(UpdateSettings.getSetting("update_backup", this, UpdateSettingsName.BACKUP_PATH_DEST),
				UpdateSettings.getSetting("update_backup", this, UpdateSettingsName.BACKUP_PATH_SOURCE));

	}

	/**
	 * 检查版本新
	 */
	private void check() {
		// Fetches the version file and compares its verCode with the installed one: only a higher
		// remote code runs checkVersion and shows the prompt, otherwise the backup is restored.
		// Installed 5, remote 6 updates; installed 6, remote 6, or no KEY in the response,
		// restores.
		AAjax.execute(updateHelper.convertUrl(UpdateSettings.getSetting(this, UpdateSettingsName.UPDATE_VERSION_FILE)), new AAjax.TaskListener() {

			@Override
			public void callBack(Object obj) {
				// An exception, such as a non-numeric verCode, is only printed, and restoreFile is
				// then not reached.
				try {
					boolean isRecovery = true;
					if (obj != null) {
						Bundle bundle = (Bundle) obj;
						if (bundle.getSerializable("KEY") != null) {
							JSONObject newVerCodeJsonObj = JSONUtils.getJSONObject(bundle.getSerializable("KEY").toString());
							String newVerCode = JSONUtils.getJSONObjectValue(updateHelper.getUpgradeVersion(newVerCodeJsonObj), "verCode").toString();
							if (updateHelper != null) {
								int verCode = updateHelper.getVerCode(UpdateService.this);
								if (verCode < Integer.parseInt(newVerCode)) {
									isRecovery = false;
									Log.i("verCode < Integer.parseInt(newVerCode)", verCode + ":newVerCode" + "");
									// 检查版本新
									String message = updateHelper.checkVersion();
									update(message);
								}
							}
						}
					}
					if (isRecovery) {
						// 恢复数据
						restoreFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 检查更新
	 * 
	 * @param message
	 */
	private void update(String message) {
		// The prompt travels as a broadcast, reaching LayoutManager through ServiceReceiver's
		// ShowDialog branch.
		Intent intent = new Intent();
		intent.setAction("com.garvabex.update.SERVICE");
		intent.putExtra("PackageName", this.getPackageName());
		intent.putExtra("Action", "ShowDialog");
		intent.putExtra("Message", message);
		this.sendBroadcast(intent);
	}

	class ServiceReceiver extends BroadcastReceiver {
		public ServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra("PackageName");
			// Every branch first requires PackageName to match this app, ignoring case.
			if (packageName != null && packageName.length() > 0 && packageName.equalsIgnoreCase(getPackageName())) {
				String action = intent.getStringExtra("Action");
				if ("com.garvabex.update.DOWNLOAD_PROGRESS".equals(intent.getAction())) {
					downloadProgess(intent, context);
				} else if ("com.garvabex.update.BACKUP_PROGRESS".equals(intent.getAction())) {
					backupProgress(intent, context);
				} else if ("com.garvabex.update.UPGRADE_DATABASE_PROGRESS".equals(intent.getAction())) {
					// 升级完成，恢复表空间
					if ("upgrade_db_success".equals(action)) {
						UpdateSettings.setSetting("update_backup", context, UpdateSettingsName.EXTEND, "0");
						LayoutManager.getInstance().removeView();
						updateHelper.closeService();
					} else {
						// Any other database-upgrade report is handled as a restore report, so
						// CLOSE here triggers DatabaseUpdate again.
						restoreProgress(intent, context);
					}
				} else if ("com.garvabex.update.RESTORE_PROGRESS".equals(intent.getAction())) {
					restoreProgress(intent, context);
				} else if ("com.garvabex.update.SERVICE".equals(intent.getAction())) {
					if ("ShowDialog".equals(action)) {
						// An empty Message shows no prompt.
						if (!"".equals(intent.getStringExtra("Message"))) {
							LayoutManager.getInstance().promptGlobalWindow(intent.getStringExtra("Message"));
						}
					} else {
						// ShowProgressDialog only refreshes the layout and is not exclusive: the
						// actions below are still checked.
						if ("ShowProgressDialog".equals(action)) {
							LayoutManager.getInstance().refresh();
						}
						if ("DoUpdate".equals(action)) {
							updateHelper.download();
						} else if ("Setup".equals(action)) {
							LayoutManager.getInstance().removeView();
							updateHelper.setupThread();
						} else if ("DoBackUp".equals(action)) {
							LayoutManager.getInstance().onBackupExcetue();
							updateHelper.backupFileThread();
						} else if ("DatabaseUpdate".equals(action)) {
							updateHelper.upgradeDatabase();
						}
					}
				}
			}
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 shows the notifynew string from the message data as a toast; other codes are
			// ignored.
			case 0:
				Toast.makeText(UpdateService.this, msg.getData().getString("notifynew"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		Log.i("更新服务", "销毁更新服务");
		LayoutManager.getInstance().removeView();
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	public void promptConfigDialog() {
		final EditText input = new EditText(this);
		// The entered path is stored as UPDATE_VERSION_FILE in the default "update" preferences,
		// the value check() fetches; Cancel changes nothing.
		AlertDialog dialog = new AlertDialog.Builder(this.getApplicationContext()).setTitle("输入服务端控制文件路径").setIcon(android.R.drawable.ic_dialog_info).setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateSettings.setSetting(UpdateService.this.getApplicationContext(), UpdateSettingsName.UPDATE_VERSION_FILE, input.getText()
								.toString());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		// A service has no window token of its own, so the dialog is an overlay like the update prompt.
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		dialog.show();
	}

	/**
	 * 下载进度
	 * 
	 * @param intent
	 * @param context
	 */
	private void downloadProgess(Intent intent, Context context) {
		String message = intent.getStringExtra("Message");
		if (message != null && "ERROR".equals(message)) {
			String errorMessage = intent.getStringExtra("error_message");
			LayoutManager.getInstance().removeView();
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			// Progress defaults to 0; any value but exactly 100 only refreshes the bar, and 100
			// broadcasts Setup, which removes the layout and starts the install thread.
			int progress = intent.getIntExtra("Progress", 0);
			if (progress != 100) {
				LayoutManager.getInstance().refreshProgressBar();
			} else {
				Intent backupIntent = new Intent();
				backupIntent.setAction("com.garvabex.update.SERVICE");
				backupIntent.putExtra("PackageName", context.getPackageName());
				backupIntent.putExtra("Action", "Setup");
				sendBroadcast(backupIntent);
			}
		}
	}

	/**
	 * 备份进度
	 * 
	 * @param intent
	 * @param context
	 */
	private void backupProgress(Intent intent, Context context) {
		// With no Action extra the receiving thread blocks one second; every backup report,
		// whatever its action, then leads to a DoUpdate download.
		if (null == intent.getStringExtra("Action")) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		Intent doUpdateIntnt = new Intent();
		doUpdateIntnt.setAction("com.garvabex.update.SERVICE");
		doUpdateIntnt.putExtra("PackageName", context.getPackageName());
		doUpdateIntnt.putExtra("Action", "DoUpdate");
		sendBroadcast(doUpdateIntnt);
	}

	/**
	 * 恢复进度
	 * 
	 * @param intent
	 * @param context
	 */
	private void restoreProgress(Intent intent, Context context) {
		// With no Action it blocks two seconds; only Action CLOSE continues to DatabaseUpdate, and
		// other reports end here.
		if (null == intent.getStringExtra("Action")) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
		if ("CLOSE".equals(intent.getStringExtra("Action"))) {
			Log.i("", "*************************************UPGRADE DATABASE1");
			Intent doUpdateIntnt = new Intent();
			doUpdateIntnt.setAction("com.garvabex.update.SERVICE");
			doUpdateIntnt.putExtra("PackageName", context.getPackageName());
			doUpdateIntnt.putExtra("Action", "DatabaseUpdate");
			sendBroadcast(doUpdateIntnt);
		}
	}

}
