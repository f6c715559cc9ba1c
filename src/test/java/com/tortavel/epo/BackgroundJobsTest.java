package com.tortavel.epo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvabex.update.UpdateService;
import com.garvabex.update.UpdateSettings;
import com.garvabex.update.UpdateSettingsName;
import com.tortavel.epo.DataBase.ATMDAO;
import com.tortavel.epo.DataBase.SQLiteOpenHelper;
import com.tortavel.epo.adapter.CustomListAdapter;
import com.tortavel.epo.service.ForegroundService;
import com.tortavel.epo.service.UDPService;
import com.tortavel.epo.service.YateInterfaceService;
import com.tortavel.epo.ui.Activity_Loading;
import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.ui.Activity_More;
import com.tortavel.epo.ui.Activity_MsgCenter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The background jobs: the update check, push messages and the ATM
 * database. The host's part of a phone (started services run, alarms fire, broadcasts delivered)
 * is done here, as the system would.
 */
public class BackgroundJobsTest extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static byte[] get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Like waitFor, with time passing on the main looper too (the app's delayed steps). */
	private static void waitPassing(final Callable<Boolean> condition) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return condition.call();
			}
		});
	}

	/** The next start of a service of this class (and action, if given), or null; other starts are passed. */
	private static Intent nextStart(Class<?> cls, String action) {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			if (cls.getName().equals(i.getComponent().getClassName()) && (action == null || action.equals(i.getAction())))
				return i;
		return null;
	}

	// ---------------------------------------------------------------- update check

	private ServiceController<UpdateService> update;

	@After
	public void endUpdateService() {
		if (update != null)
			update.destroy();
	}

	/** The update server of this run: the stand-in on the epo.server address. */
	private static String standIn() {
		return "http://" + System.getProperty("epo.server") + ":8088/update/";
	}

	/**
	 * The host's part: delivers the broadcast, then creates and starts the update service that
	 * ControlReceiver started. Its settings come from the asset; the URL there names 127.0.0.1,
	 * so it is pointed at base, this run's address.
	 */
	private void runUpdateService(String base) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStart(UpdateService.class, null);
		assertNotNull("no update service started", intent);
		if (update != null)
			update.destroy(); // the one the module stopped
		update = Robolectric.buildService(UpdateService.class, intent).create();
		File copied = new File(app().getDataDir(), "shared_prefs/update.xml");
		assertTrue(new String(Files.readAllBytes(copied.toPath()), "UTF-8").contains(">http://127.0.0.1:8088/update/<"));
		UpdateSettings.setSetting(app(), UpdateSettingsName.UPDATE_VERSION_URL_GPRS, base);
		update.startCommand(0, 1);
	}

	/** The update prompt window (LayoutManager adds it to the application's window manager), or null. */
	private static View prompt() {
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View window : wm.getViews())
			if (find(window, Button.class, "开始更新") != null)
				return window;
		return null;
	}

	private static View find(View v, Class<?> cls, String text) {
		if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().contains(text)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps "check for update" in More, reached from home's navigation bar. */
	private static void checkFromMore() {
		Activity_MainMenu home = start(Activity_MainMenu.class, null);
		click(home, R.id.navigation_more_btn);
		Activity_More more = next(home, Activity_More.class);
		ListView list = (ListView) more.findViewById(R.id.content_list);
		assertEquals(more.getString(R.string.more5), ((CustomListAdapter.CustomListData) list.getAdapter().getItem(1)).mItemText);
		list.performItemClick(null, 1, 1);
		assertEquals("正在检查更新，请稍候...", latestToast());
	}

	@Test
	public void updateAtStartDownloadsAndInstalls() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
		File db = new File(app().getDataDir(), "databases/epo.db"); // the version asks for it to be backed up
		db.getParentFile().mkdirs();
		Files.write(db.toPath(), "accounts".getBytes("UTF-8"));
		server.setBackup(db.getParent(), "epo.db");
		Robolectric.buildActivity(Activity_Loading.class).setup();
		runUpdateService(standIn());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prompt() != null;
			}
		});
		View prompt = prompt();
		String text = ((TextView) find(prompt, TextView.class, "发现有可用更新")).getText().toString().replace('\u00a0', ' ');
		assertTrue(text, text.contains("当前版本:   1.0") && text.contains("更新版本:   2.0"));

		find(prompt, Button.class, "开始更新").performClick();
		final Intent[] install = new Intent[1];
		waitPassing(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i; install[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null;)
					if (Intent.ACTION_VIEW.equals(i.getAction()))
						install[0] = i;
				return install[0] != null;
			}
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "epo/download/epo-2.apk"), apk);
		assertArrayEquals(get(standIn() + "epo-2.apk"), Files.readAllBytes(apk.toPath()));
		assertEquals("accounts", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "databases/epo.db").toPath()), "UTF-8"));
		assertEquals(100, ((ProgressBar) find(prompt, ProgressBar.class, null)).getProgress());
		assertNull(prompt());
	}

	@Test
	public void newestPromptsNothingAndOnlyMoreSaysSo() throws IOException {
		server.setUpdateVersion(1);
		UpdateSettings.setSetting("update_backup", app(), UpdateSettingsName.EXTEND, "1"); // left by installing an update over 1.0
		Robolectric.buildActivity(Activity_Loading.class).setup();
		runUpdateService(standIn());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).getNextStoppedService() != null;
			}
		});
		assertNull(latestToast());
		assertNull(prompt());

		checkFromMore();
		runUpdateService(standIn());
		waitForToast("当前版本:1.0,已是最新版,无需更新!");
		assertNull(prompt());
	}

	@Test
	public void unreachableServerGivesTheModulesMessage() throws IOException {
		int closed;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("epo.server")))) {
			closed = s.getLocalPort();
		}
		checkFromMore();
		runUpdateService("http://" + System.getProperty("epo.server") + ":" + closed + "/update/");
		waitForToast("无法访问更新服务...");
		assertNull(prompt());
	}

	// ---------------------------------------------------------------- push messages

	/** The push stand-in in its network namespace (stubs/server/push-netns.sh). */
	private static final String PUSH = "10.231.7.2:12345", PUSH_CONTROL = "http://10.231.7.2:12346/";
	private static final String TOKEN = "PUSH_DEVICE_" + ShadowPhone.DEVICE_ID;
	private FileLock pushing; // the namespace is the machine's: one run at a time uses it

	private static void pushNamespace(String command) throws Exception {
		Process p = new ProcessBuilder("sh", "stubs/server/push-netns.sh", command, System.getProperty("java.class.path"))
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
	}

	/**
	 * The push stand-in up and the app pointed at it (epo.push); the app's start has bound the
	 * message service and asked for its FOREGROUND start, which runs here, and its push alarm fires.
	 */
	private void startPush() throws Exception {
		pushing = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "epopush.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
		pushNamespace("down");
		pushNamespace("up");
		System.setProperty("epo.push", PUSH);
		UDPService.bootService(); // a new process: the push client belongs to this application
		shadowOf(Looper.getMainLooper()).idle(); // the token reaches the bound service
		deliver(ForegroundService.ACTION_FOREGROUND);
		fireAlarm(ForegroundService.ACTION_PUSH_ALARM);
	}

	@After
	public void stopPush() throws Exception {
		if (pushing != null)
			try {
				UDPService.getInstance().closeService();
				System.clearProperty("epo.push");
				pushNamespace("down");
			} finally {
				pushing.channel().close();
			}
	}

	/** The host's part of an alarm: the next one the app set is due, its broadcast delivered. */
	private static void fireAlarm(String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull("no alarm set", alarm);
		assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the start of the message service that the app (or an alarm) asked for. */
	private static void deliver(String action) {
		Intent start = nextStart(YateInterfaceService.class, action);
		assertNotNull("no start " + action, start);
		HostApplication.messageService.onStartCommand(start, 0, 1);
	}

	private static void waitRegistered() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws IOException {
				return new String(get(PUSH_CONTROL + "clients"), "UTF-8").startsWith(TOKEN + " ");
			}
		});
	}

	@Test
	public void pushedMessageBecomesNotificationOpeningMessageCentre() throws Exception {
		startPush();
		deliver(ForegroundService.ACTION_PUSH_ALARM);
		waitRegistered();

		String text = "您的电费账单已出，请及时缴费";
		get(PUSH_CONTROL + "push?text=" + URLEncoder.encode(text, "UTF-8"));
		final Intent[] message = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (message[0] = nextStart(YateInterfaceService.class, ForegroundService.ACTION_PUSHNOFITY)) != null;
			}
		});
		HostApplication.messageService.onStartCommand(message[0], 0, 2);
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
		assertEquals(text, n.tickerText.toString());
		n.contentIntent.send();
		Intent tap = shadowOf(app()).getNextStartedActivity();
		assertEquals(Activity_MsgCenter.class.getName(), tap.getComponent().getClassName());
		assertEquals(app().getString(R.string.msg_center), Robolectric.buildActivity(Activity_MsgCenter.class, tap).setup().get().getTitle());
	}

	@Test
	public void heartbeatRestartsPushClientThatCouldNotStart() throws Exception {
		startPush();
		try (DatagramSocket taken = new DatagramSocket(12345)) { // the client's port is busy
			deliver(ForegroundService.ACTION_PUSH_ALARM);
		}
		fireAlarm(ForegroundService.ACTION_HEART_ALARM);
		deliver(ForegroundService.ACTION_HEART_ALARM);
		waitRegistered();
	}

	// ---------------------------------------------------------------- ATM database

	@After
	public void closeDatabase() {
		SQLiteOpenHelper.closeHelper();
		SQLiteOpenHelper.DB_DIR = null; // as in a new process
	}

	private static void insertAtm(int id, String name, double longitude, double latitude) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(SQLiteOpenHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try {
			db.execSQL("INSERT INTO ATM_INFO(ATMID, NAME, ADDRESS, LONGITUDE, LATITUDE) VALUES (?, ?, ?, ?, ?)",
					new Object[] {id, name, name + "路" + id + "号", longitude, latitude});
		} finally {
			db.close();
		}
	}

	private static List<String> names(List<ATMDAO.ATMInfo> atms) {
		List<String> names = new ArrayList<String>();
		for (ATMDAO.ATMInfo atm : atms)
			names.add(atm.atmid + " " + atm.name);
		return names;
	}

	@Test
	public void nearestAtmsComeFirstAtMostAsManyAsAsked() {
		ATMDAO dao = new ATMDAO(app());
		assertTrue(dao.getNearATM(114.06, 22.54).isEmpty()); // the table is made from DB_VERSION_1_CREATE
		insertAtm(7, "福田营业厅", 114.05, 22.53);
		insertAtm(8, "罗湖营业厅", 114.12, 22.55);
		insertAtm(9, "南山营业厅", 113.93, 22.52);
		insertAtm(10, "宝安营业厅", 113.88, 22.56);

		List<ATMDAO.ATMInfo> near = dao.getNearATM(114.10, 22.54, 3);
		assertEquals(List.of("8 罗湖营业厅", "7 福田营业厅", "9 南山营业厅"), names(near));
		assertEquals(114.12, near.get(0).longitude, 1e-9);
		assertEquals("罗湖营业厅路8号", near.get(0).address);
		assertEquals(4, dao.getNearATM(-1.5, -1.5).size());
	}
}
