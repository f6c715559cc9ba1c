package com.tortavel.epo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvabex.update.UpdateService;
import com.tortavel.epo.service.YateInterfaceService;
import com.tortavel.epo.ui.Activity_Loading;
import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.ui.HomeTest;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The program's start (stubs/start.sh runs it; surefire's own run leaves it out): the app from its
 * launcher Activity_Loading to the home screen, against the stand-ins, printing what the home
 * screen shows. The host's part is what a phone gives: time passing, started services run,
 * alarms fired, broadcasts delivered.
 */
public class StartApp extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets time pass second by second, running the services started and the alarms due. */
	private static void host(int seconds) throws Exception {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (Intent start; (start = shadowOf(app()).getNextStartedService()) != null;) {
				if (YateInterfaceService.class.getName().equals(start.getComponent().getClassName())) {
					HostApplication.messageService.onStartCommand(start, 0, 1);
				} else if (UpdateService.class.getName().equals(start.getComponent().getClassName())) {
					Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
				}
			}
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
				if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
					alarms.fireAlarm(alarm);
				}
			}
			Thread.sleep(200); // server calls run on real threads
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().trim() + " ";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void run() throws Exception {
		// The push stand-in that stubs/start.sh started (host:port), handed to the app as epo.push.
		String push = System.getenv("EPO_PUSH");
		if (push != null) {
			System.setProperty("epo.push", push);
		}
		Activity_Loading loading = Robolectric.buildActivity(Activity_Loading.class).setup().get();
		host(3);
		Activity_MainMenu home = next(loading, Activity_MainMenu.class);
		System.out.println("[home] " + home.getTitle() + ": " + HomeTest.tiles(home));
		host(12);
		ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View window : windows.getViews()) {
			System.out.println("[window] " + text(window).replaceAll("\\s+", " ").trim());
		}
		if (push != null) {
			InputStream in = new URL("http://" + push.split(":")[0] + ":12346/clients").openStream();
			System.out.println("[push] registered: " + new String(in.readAllBytes(), "UTF-8").trim());
			in.close();
		}
	}
}
