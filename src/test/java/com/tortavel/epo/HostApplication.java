package com.tortavel.epo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.tortavel.epo.service.YateInterfaceService;

import org.robolectric.Robolectric;

/**
 * The host's part of a phone for the tests: the message service that the app binds at start is
 * created and its binder handed to the connection, as the system does. Everything else is
 * EpoApplication's own start.
 */
public class HostApplication extends EpoApplication {

	public static YateInterfaceService messageService;

	@Override
	public void onCreate() {
		messageService = Robolectric.buildService(YateInterfaceService.class).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, YateInterfaceService.class), messageService.onBind(new Intent()));
		super.onCreate();
	}
}
