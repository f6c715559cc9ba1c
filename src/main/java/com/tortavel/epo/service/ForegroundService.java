/*
 * Keeps a push client running: a one-shot push alarm, once a stored token exists, configures and
 * starts UDPService and then arms a heartbeat alarm that re-arms itself and sends a packet each
 * round. Both alarms are broadcast to AlarmReceiver, which starts YateInterfaceService with the
 * same action; handleCommand reacts to those actions when they reach this service. Bound clients
 * store the token and push-enable flag in private preferences through stub, and the alarm handlers
 * read them back. The static serviceForcegroud flag gates both alarm handlers, and
 * ACTION_PUSHNOFITY posts a notification that opens the message center.
 */
package com.tortavel.epo.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.tortavel.epo.R;
import com.tortavel.epo.receiver.AlarmReceiver;
import com.tortavel.epo.receiver.ScreenReceiver;
import com.tortavel.epo.ui.Activity_MsgCenter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map.Entry;

@SuppressLint("Wakelock")
public class ForegroundService extends Service {

	final public static String ACTION_BOOT = "cn.hiluo.boot";
	final public static String ACTION_BACKGROUND = "cn.hiluo.BACKGROUND";
	final public static String ACTION_FOREGROUND = "cn.hiluo.FOREGROUND";
	final public static String ACTION_HEART_ALARM = "cn.hiluo.heart.alarm";
	final public static String ACTION_PUSH_ALARM = "cn.hiluo.push.alarm";
	final public static String ACTION_PUSHNOFITY = "cn.hiluo.push.message";
	/**
	 * Set once the push alarm has started UDPService; this class never clears it.
	 */
	public static boolean isPushAlarm = false;

	/**
	 * Push retry delay in milliseconds: 10 * 1000 = 10000, added to elapsedRealtime.
	 */
	final private static int ALARM_PUSH_TIME = 10 * 1000;
	final private static int ALARM_HEART_TIME = 30 * 1000;

	private PendingIntent pushAlarm;
	private PendingIntent heartAlarm;
	private PowerManager.WakeLock wakeLock;

	/**
	 * First instance to reach onCreate or onStart, returned by getInstance; later instances leave
	 * it unchanged.
	 */
	private static Context context = null;
	public static Context getInstance() {
		return context;
	}

	private static String pushServer = "203.0.113.20";
	final private static String PUSH_INTERVAL = "60";

	public ForegroundService() {
	}

	private final String KEY_PREF_TOKEN = "TOKEN";
	private final String KEY_PREF_ENABLE = "PUSH_ENABLE";

	private static final String PREF_NAME = "push_service";

	/**
	 * One MODE_PRIVATE file holds both keys; commit writes synchronously, so a value is stored
	 * before the binder call returns.
	 */
	private SharedPreferences initPref() {
		return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private void setPrefToken(String token) {
		SharedPreferences sharedPre = initPref();
		Editor editor = sharedPre.edit();
		editor.putString(KEY_PREF_TOKEN, token);
		editor.commit();
	}

	private void setPrefPushEnable(boolean enable) {
		SharedPreferences sharedPre = initPref();
		Editor editor = sharedPre.edit();
		editor.putBoolean(KEY_PREF_ENABLE, enable);
		editor.commit();
	}

	/**
	 * Returned from onBind; each call stores its argument in preferences and echoes it back, and
	 * the alarm handlers read those values later.
	 */
	public final ITokenService.Stub stub = new ITokenService.Stub() {

		@Override
		public String setToken(String token) throws RemoteException {

			setPrefToken(token);

			return token;
		}

		@Override
		public boolean setPushEnable(boolean enable) throws RemoteException {

			setPrefPushEnable(enable);

			return enable;
		}
	};

	private String getPrefToken() {
		return initPref().getString(KEY_PREF_TOKEN, null);
	}

	private boolean getPrefPushEnable() {
		return initPref().getBoolean(KEY_PREF_ENABLE, true);
	}

	private void setWakeLock(boolean open) {

		if (open) {
			// The null check keeps a single lock held; acquire is reference counted by default, so
			// a second acquire would need a second release.
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"ForegroundService");
				wakeLock.acquire();
			}
		} else {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	private void setHeartAlarm(boolean open) {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		if (open) {
			Log.w("UDPService", "set Heart Alarm");

			// Request code 0 is also used by the push alarm, but the different actions keep the
			// two PendingIntents distinct.
			if (heartAlarm == null) {
				Intent intent = new Intent(this, AlarmReceiver.class);
				intent.setAction(ACTION_HEART_ALARM);
				heartAlarm = PendingIntent.getBroadcast(this, 0, intent, 0);
			} else {
				am.cancel(heartAlarm);
			}

			// One-shot alarm at wall-clock now plus UDPService's interval, re-armed by each
			// heartbeat; RTC is not a wakeup type, so it is delivered only once the device is
			// awake.
			int une = UDPService.getInstance().getTimerInterval();
			long curTime = SystemClock.elapsedRealtime() + 2000;
			am.set(AlarmManager.RTC, System.currentTimeMillis() + une,
					heartAlarm);
		} else {
			if (heartAlarm != null) {
				am.cancel(heartAlarm);
				heartAlarm = null;
				Log.w("UDPService", "cancel Heart Alarm");
			}
		}
	}

	private void setPushAlarm(boolean open) {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (open) {

			Log.w("UDPService", "set push Alarm");
			UDPService.writeLog("set push Alarm");
			if (pushAlarm == null) {
				Intent intent = new Intent(this, AlarmReceiver.class);
				intent.setAction(ACTION_PUSH_ALARM);
				pushAlarm = PendingIntent.getBroadcast(this, 0, intent, 0);
			} else {
				am.cancel(pushAlarm);
			}

			// ELAPSED_REALTIME_WAKEUP fires 10000 ms after arming even while the device sleeps,
			// and wall-clock changes do not move it.
			long triggerAtTime = SystemClock.elapsedRealtime()
					+ ALARM_PUSH_TIME;
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
					pushAlarm);

		} else {
			if (pushAlarm != null) {
				am.cancel(pushAlarm);
				pushAlarm = null;
				Log.w("UDPService", "cancel push Alarm");
			}
		}
	}

	private NotificationManager mNM;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	@SuppressWarnings("rawtypes")
	private static final Class[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	@SuppressWarnings("rawtypes")
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	void startForegroundCompat(int id, Notification notification) {

		mNM.notify(id, notification);
	}

	void stopForegroundCompat(int id) {

		mNM.cancel(id);
	}

	@Override
	public void onCreate() {

		if (context == null) {
			context = this;
		}
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			mStartForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			mStartForeground = mStopForeground = null;
		}

		// Screen on/off broadcasts reach only receivers registered at runtime, so it is registered
		// here and unregistered in onDestroy.
		screenReceiver = new ScreenReceiver();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenFilter);
	}

	@Override
	public void onDestroy() {

		// Undoes what the commands set up: notification, both alarms, wake lock, then the screen
		// receiver.
		stopForegroundCompat(R.string.app_name);
		setHeartAlarm(false);
		setPushAlarm(false);
		setWakeLock(false);
		Log.i("UDPService", "Service onDestroy()");
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Only platforms that call onStart themselves reach this; onStartCommand below does not
		// call super, so elsewhere each start runs handleCommand once.
		if (context == null) {
			context = this;
		}
		handleCommand(intent);
	}

	public static boolean serviceForcegroud = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		handleCommand(intent);
		// START_STICKY has the system restart the service after it is killed, with a null intent
		// that handleCommand ignores.
		return Service.START_STICKY;
	}

	ScreenReceiver screenReceiver;

	protected int disconnectErrorCode = -1;

	void handleCommand(Intent intent) {

		if (intent == null)
			return;

		if (ACTION_BOOT.equals(intent.getAction()))
			return;

		// Arms the push alarm and holds a partial wake lock until onDestroy.
		if (ACTION_FOREGROUND.equals(intent.getAction())) {

			stopForegroundCompat(R.string.app_name);
			serviceForcegroud = true;
			Log.i("UDPService", "ACTION_FOREGROUND");
			setPushAlarm(true);
			setWakeLock(true);
			UDPService.writeLog("app will switch to UDP push mode after 30s");
		} else if (ACTION_BACKGROUND.equals(intent.getAction())) {

			if (serviceForcegroud) {
				Log.i("UDPService", "ACTION_BACKGROUND");
				stopForegroundCompat(R.string.app_name);
			}
		} else if (ACTION_PUSHNOFITY.equals(intent.getAction())) {

			String alert = intent.getStringExtra("alert");
			String contact = intent.getStringExtra("number");

			// Tapping opens Activity_MsgCenter with CONTACT_DATA set to the number extra and
			// ENTRANCE set to "ENTRANCE"; FLAG_UPDATE_CURRENT refreshes the extras of an earlier
			// pending intent with request code 0.
			Intent i = new Intent(this, Activity_MsgCenter.class);
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("CONTACT_DATA", contact);
			maps.put("ENTRANCE", "ENTRANCE");
			for (Entry<String, String> entry : maps.entrySet()) {
				i.putExtra(entry.getKey(), entry.getValue());
			}
			i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification(R.drawable.ic_launcher,
					alert, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this, getText(R.string.app_name),
					alert, pi);
			notification.number = 0;
			// Posted under the app_name id, so a newer message replaces the previous notification,
			// and FLAG_AUTO_CANCEL removes it when tapped.
			startForegroundCompat(R.string.app_name, notification);
		} else if (ACTION_HEART_ALARM.equals(intent.getAction())) {

			if (serviceForcegroud == false) {
				Log.w("UDPService", "serviceBackgroud");
				return;
			}
			boolean isPushEnable = getPrefPushEnable();
			if (isPushEnable == true) {
				// Sends on a new thread because onStartCommand runs on the main thread; a "socket
				// 's null" reply starts UDPService again.
				new Thread() {
					public void run() {
						String message = UDPService.getInstance().sendPacket();
						if (message != null) {
							Log.w("UDPService", message);
							if (message.equals("socket 's null")) {
								UDPService.getInstance().startService();

							}
						}
					}
				}.start();
			}
			// Re-armed whether or not push is enabled, so the heartbeat keeps ticking and sends
			// again once the flag turns true.
			setHeartAlarm(true);

		} else if (ACTION_PUSH_ALARM.equals(intent.getAction())) {

			Log.w("UDPService", "ACTION_PUSH_ALARM");
			if (serviceForcegroud == false) {
				Log.w("UDPService", "serviceForcegroud = "
						+ serviceForcegroud);
				return;
			}

			// Example: with no stored token getPrefToken returns null, the else branch re-arms the
			// push alarm, and the check repeats every 10000 ms until a token is stored.
			String token = getPrefToken();
			if (token != null && token.length() > 0 && pushServer != null) {
				UDPService.getInstance().setTimerInterval(PUSH_INTERVAL);
				UDPService.getInstance().setToken(token);
				// The setting epo.push (host:port), when set, names the push server in its place.
				UDPService.getInstance().setUDPServer(System.getProperty("epo.push", pushServer));
				UDPService.getInstance().startService();
				setHeartAlarm(true);
				isPushAlarm = true;
			} else {
				Log.w("UDPService", "can't be start UDPServer  token = "
						+ token + "  pushServer = " + pushServer);
				UDPService.writeLog("can't be start UDPServer  token = "
						+ token + "  pushServer = " + pushServer);
				setPushAlarm(true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

}
