/*
 * Delivers a token or push-enable flag to YateInterfaceService by binding to it, passing the value
 * through ITokenService once connected, and unbinding straight away. Each setter stores its value
 * in a static field and requests the bind; the matching connection reads that field when its
 * callback arrives, so a second call made before then sends only the later value.
 */
package com.tortavel.epo.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class PushBinderUtils {
	private static Object lock = new Object();

	private static String token = "";
	private static boolean enable = false;
	/**
	 * Application context, used for both bind and unbind so they pair on the same context and
	 * outlive a calling activity.
	 */
	private static Context appContext;

	private static final ServiceConnection mServiceConnToken = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			ITokenService tokenService = ITokenService.Stub.asInterface(service);
			synchronized (lock) {
				try {
					tokenService.setToken(token);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Unbinding ends this one-shot use; the service created by BIND_AUTO_CREATE may
				// stop once no other binding or start keeps it.
				appContext.unbindService(this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private static final ServiceConnection mServiceConnEnable = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			ITokenService tokenService = ITokenService.Stub.asInterface(service);
			synchronized (lock) {
				try {
					tokenService.setPushEnable(enable);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				appContext.unbindService(this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public static void setServiceToken(Context context, String token) {
		// The lock covers the field write and the bind request, and the later send and unbind.
		synchronized (lock) {
			PushBinderUtils.token = token;
			appContext = context.getApplicationContext();
			final Intent tokenServiceIntent = new Intent(context,
					YateInterfaceService.class);
			appContext.bindService(tokenServiceIntent, mServiceConnToken,
					Context.BIND_AUTO_CREATE);
		}
	}

	public static void setServicePushEnable(Context context, boolean pushEnable) {
		synchronized (lock) {
			PushBinderUtils.enable = pushEnable;
			appContext = context.getApplicationContext();
			final Intent tokenServiceIntent = new Intent(context,
					YateInterfaceService.class);
			appContext.bindService(tokenServiceIntent, mServiceConnEnable,
					Context.BIND_AUTO_CREATE);
		}
	}
}
